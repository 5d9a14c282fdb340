package app.identity.callback;

/**
 * 数字身份账号View
 */
public interface DigitalIdAccountView { }
