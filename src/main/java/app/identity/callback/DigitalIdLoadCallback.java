package app.identity.callback;

/**
 * 加载状态回调
 */
public interface DigitalIdLoadCallback { }
