package app.identity.callback;

/**
 * 数字身份加密票据操作回调
 */
public interface DigitalIdNoteCallback { }
