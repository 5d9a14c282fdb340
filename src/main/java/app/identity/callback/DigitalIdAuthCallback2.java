package app.identity.callback;

/**
 * 授权卡回调
 */
public interface DigitalIdAuthCallback2 { }
