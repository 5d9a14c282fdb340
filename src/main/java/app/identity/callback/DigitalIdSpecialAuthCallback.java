package app.identity.callback;

/**
 * 数字身份特殊授权操作回调
 */
public interface DigitalIdSpecialAuthCallback { }
