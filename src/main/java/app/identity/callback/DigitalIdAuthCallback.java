package app.identity.callback;

/**
 * 数字身份授权回调
 */
public interface DigitalIdAuthCallback { }
