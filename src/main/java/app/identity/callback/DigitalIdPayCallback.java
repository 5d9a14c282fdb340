package app.identity.callback;

/**
 * 支付页面回调
 */
public interface DigitalIdPayCallback { }
