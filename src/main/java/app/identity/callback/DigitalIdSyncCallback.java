package app.identity.callback;

/**
 * 数字身份同步回调
 */
public interface DigitalIdSyncCallback { }
