package app.identity.callback;

/**
 * 数字身份基础View回调
 */
public interface DigitalIdBaseView { }
