package app.identity.callback;

/**
 * 登录回调
 */
public interface DigitalIdLoginCallback { }
