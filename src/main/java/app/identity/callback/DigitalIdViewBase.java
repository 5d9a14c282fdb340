package app.identity.callback;

/**
 * 数字身份View基础回调
 */
public interface DigitalIdViewBase { }
