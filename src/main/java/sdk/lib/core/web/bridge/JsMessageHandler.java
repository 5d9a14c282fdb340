package sdk.lib.core.web.bridge;

/**
 * 接收页面经 JS 桥发来的消息；function 把应答送回页面的回调。
 */
public interface JsMessageHandler {
    void onMessage(String data, JsResponseCallback function);
}
