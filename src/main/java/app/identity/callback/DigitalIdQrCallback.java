package app.identity.callback;

/**
 * 二维码场景回调
 */
public interface DigitalIdQrCallback { }
