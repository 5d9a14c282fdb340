package app.identity.callback;

/**
 * 数字身份Presenter View回调
 */
public interface DigitalIdPresenterView { }
