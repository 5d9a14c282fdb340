package app.identity.callback;

/**
 * 收款相关回调
 */
public interface DigitalIdReceiveCallback { }
