package app.identity.callback;

/**
 * 钱包管理回调
 */
public interface DigitalIdWalletCallback { }
