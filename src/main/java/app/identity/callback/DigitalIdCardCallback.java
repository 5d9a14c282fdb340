package app.identity.callback;

/**
 * 银行卡选择回调
 */
public interface DigitalIdCardCallback { }
