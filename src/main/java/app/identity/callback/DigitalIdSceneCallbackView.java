package app.identity.callback;

/**
 * 数字身份场景回调View
 */
public interface DigitalIdSceneCallbackView { }
