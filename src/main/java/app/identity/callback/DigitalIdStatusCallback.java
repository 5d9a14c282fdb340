package app.identity.callback;

/**
 * 状态检查回调
 */
public interface DigitalIdStatusCallback { }
