package app.identity.callback;

/**
 * 数字身份应用列表回调
 */
public interface DigitalIdAppListCallback { }
