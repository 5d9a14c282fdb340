/*
 * Single-method reply channel, passed to JsMessageHandler.onMessage as its function argument.
 */
package sdk.lib.core.web.bridge;

/**
 * 把对一条页面消息的应答送回页面。
 */
public interface JsResponseCallback {
    void onCallBack(String data);
}
