package app.identity.callback;

/**
 * 卡列表回调
 */
public interface DigitalIdCardListCallback { }
