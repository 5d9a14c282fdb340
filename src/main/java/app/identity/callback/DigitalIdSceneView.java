package app.identity.callback;

/**
 * 数字身份场景处理View回调
 */
public interface DigitalIdSceneView { }
