package app.identity.callback;

/**
 * 数字身份白名单回调
 */
public interface DigitalIdWhiteListCallback { }
