package app.identity.callback;

/**
 * 数字身份设置回调
 */
public interface DigitalIdSettingCallback { }
