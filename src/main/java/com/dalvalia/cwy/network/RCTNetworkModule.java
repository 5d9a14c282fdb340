/*
 * Exposes to JavaScript, as NetworkModule, a reachability check that opens a TCP connection to a
 * host and port within a timeout and then closes it at once. Success resolves with a JSON Response
 * string, and failures reject with code "400" and a message.
 */
package com.dalvalia.cwy.network;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.google.gson.Gson;
import com.dalvalia.cwy.network.common.Constant;
import com.dalvalia.cwy.intent.handler.common.Response;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

public class RCTNetworkModule extends ReactContextBaseJavaModule {

    private final Gson json = new Gson();

    public RCTNetworkModule(ReactApplicationContext reactContext) {
    }

    @ReactMethod
    public void telnet(String host, int port, int timeout, Promise promise) {
        try (Socket socket = new Socket()) {
            // The timeout is in milliseconds, and 0 waits without limit; a refused connection, a
            // timeout or an unresolved host all throw IOException and reach the catch below.
            socket.connect(new InetSocketAddress(host, port), timeout);
            if (socket.isConnected()) {
                promise.resolve(json.toJson(Response.success("连接可通")));
            } else {
                promise.reject(String.valueOf(Constant.COMMON_FAILURE_CODE), "连接不可达");
            }
        } catch (IOException ex) {
            promise.reject(String.valueOf(Constant.COMMON_FAILURE_CODE), ex.getMessage());
        }
    }

    @Override
    public String getName() {
        return "NetworkModule";
    }
}
