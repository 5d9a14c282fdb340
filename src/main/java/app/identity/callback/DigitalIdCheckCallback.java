package app.identity.callback;

/**
 * 检查相关回调
 */
public interface DigitalIdCheckCallback { }
