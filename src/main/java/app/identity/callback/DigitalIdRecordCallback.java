package app.identity.callback;

/**
 * 数字身份记录列表回调
 */
public interface DigitalIdRecordCallback { }
