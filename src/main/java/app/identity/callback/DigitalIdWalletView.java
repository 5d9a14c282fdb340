package app.identity.callback;

/**
 * 数字身份钱包View
 */
public interface DigitalIdWalletView { }
