package app.identity.callback;

/**
 * 历史查询回调
 */
public interface DigitalIdQueryCallback { }
