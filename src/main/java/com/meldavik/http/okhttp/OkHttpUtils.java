/*
 * Static helper for POSTing a JSON string. postString returns a builder that collects the URL,
 * headers and body; build wraps that in a RequestCall, and execute sends it asynchronously on a
 * shared OkHttpClient. Every outcome ends in one callback posted to the main-thread handler with
 * id 0: a request that cannot be built, a network failure, a non-2xx status or a body read error.
 */
package com.meldavik.http.okhttp;

import android.os.Handler;
import android.os.Looper;

import com.meldavik.http.okhttp.callback.XaidStringMeldavikCallback;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * JSON POSTs on the client given to initClient; callbacks arrive on the main thread.
 */
public class OkHttpUtils {
    private static final MediaType JSON = MediaType.parse("application/json;charset=UTF-8");
    private static OkHttpClient client;
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    /**
     * Replaces the shared client. Before this is called, a plain default client is created on
     * demand and used instead.
     */
    public static void initClient(OkHttpClient okHttpClient) {
        client = okHttpClient;
    }

    private static synchronized OkHttpClient client() {
        if (client == null) {
            client = new OkHttpClient();
        }
        return client;
    }

    public static PostStringBuilder postString() {
        return new PostStringBuilder();
    }

    public static class PostStringBuilder {
        private final Map<String, String> headers = new LinkedHashMap<>();
        private String url;
        /**
         * Empty by default, so a request without content posts an empty JSON body.
         */
        private String content = "";

        /**
         * Values go through String.valueOf, so a null value becomes the text "null". Insertion
         * order is kept, and a repeated key keeps its last value.
         */
        public PostStringBuilder headers(Map<String, ?> map) {
            for (Map.Entry<String, ?> e : map.entrySet()) {
                headers.put(e.getKey(), String.valueOf(e.getValue()));
            }
            return this;
        }

        public PostStringBuilder url(String url) {
            this.url = url;
            return this;
        }

        public PostStringBuilder content(String content) {
            this.content = content;
            return this;
        }

        public RequestCall build() {
            return new RequestCall(this);
        }
    }

    public static class RequestCall {
        private final PostStringBuilder b;

        RequestCall(PostStringBuilder b) {
            this.b = b;
        }

        public void execute(final XaidStringMeldavikCallback callback) {
            final Call call;
            try {
                // A missing URL throws NullPointerException here, and a malformed one throws
                // IllegalArgumentException. header() replaces any earlier value with the same
                // name.
                Request.Builder rb = new Request.Builder().url(b.url).post(RequestBody.create(JSON, b.content));
                for (Map.Entry<String, String> e : b.headers.entrySet()) {
                    rb.header(e.getKey(), e.getValue());
                }
                call = client().newCall(rb.build());
            } catch (IllegalArgumentException | NullPointerException e) {
                // A build failure has no Call, so onError receives null.
                MAIN.post(() -> callback.onError(null, e, 0));
                return;
            }
            call.enqueue(new Callback() {
                @Override
                public void onFailure(Call c, IOException e) {
                    MAIN.post(() -> callback.onError(c, e, 0));
                }

                @Override
                public void onResponse(Call c, Response response) {
                    try {
                        // A non-2xx reply becomes an HttpException carrying the code and status
                        // message, and its body is not read.
                        if (!response.isSuccessful()) {
                            HttpException e = new HttpException(response.code(), response.message());
                            MAIN.post(() -> callback.onError(c, e, 0));
                            return;
                        }
                        // The body is read on OkHttp's thread before posting, because it cannot be
                        // read once the response is closed.
                        String body = response.body() == null ? "" : response.body().string();
                        MAIN.post(() -> callback.onResponse(body, 0));
                    } catch (IOException e) {
                        MAIN.post(() -> callback.onError(c, e, 0));
                    } finally {
                        // Closing in finally releases the response on every path, the error paths
                        // included.
                        response.close();
                    }
                }
            });
        }
    }
}
