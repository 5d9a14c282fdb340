/*
 * Builds an OkHttp POST from the stored URL and JSON text, sends it through the shared HttpManager
 * client, reads the whole body on the OkHttp thread and posts the outcome to the main looper. A
 * URL that OkHttp rejects, a transport error, a body read error and a received response each end
 * in one callback. The id handed to the callback is always 0.
 */
package app.http.request;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;

import app.http.callback.HttpCallback;
import app.http.response.HttpResponse;
import com.meldavik.http.okhttp.HttpException;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import sdk.core.lib.net.http.HttpManager;

/**
 * Sends the POST on OkHttp's threads and hands the result to the callback on the main thread.
 * A response other than 2xx reaches onFailure with an HttpException.
 */
public class RequestCall {

    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    /**
     * One Handler on the main looper, shared by all calls, so callbacks run on the UI thread and
     * may update views.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private final String url;
    private final String body;

    RequestCall(String url, String body) {
        this.url = url;
        this.body = body;
    }

    public void enqueue(final HttpCallback callback) {
        // The id is fixed at 0 for every request, so callers cannot use it to tell requests apart.
        final int id = 0;
        final Request request;
        try {
            // Request.Builder.url throws IllegalArgumentException for a malformed URL; catching it
            // makes the caller get onFailure instead of an exception from enqueue.
            request = new Request.Builder().url(url).post(RequestBody.create(JSON, body)).build();
        } catch (final IllegalArgumentException e) {
            MAIN.post(new Runnable() {
                @Override
                public void run() {
                    // The response is null here, as for a connection failure, because nothing was
                    // sent.
                    callback.onFailure(null, e, id);
                }
            });
            return;
        }
        HttpManager.getClient().okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onFailure(null, e, id);
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final HttpResponse httpResponse;
                try {
                    // The body is read in full on this background thread; a missing body becomes
                    // "".
                    httpResponse = new HttpResponse(response.code(), response.body() != null ? response.body().string() : "");
                } catch (IOException e) {
                    // A read error goes down the same failure path as a connection error, with no
                    // response object.
                    onFailure(call, e);
                    return;
                } finally {
                    // The finally block closes the response on both the success and the error
                    // path, which releases the connection.
                    response.close();
                }
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        // For example, a 404 reply reaches onFailure with the HttpResponse (code
                        // 404 and its body) and an HttpException carrying 404; only codes 200 to
                        // 299 reach onResponse.
                        if (httpResponse.code >= 200 && httpResponse.code < 300) {
                            callback.onResponse(httpResponse.body, id);
                        } else {
                            callback.onFailure(httpResponse, new HttpException(httpResponse.code, "服务器异常(" + httpResponse.code + ")"), id);
                        }
                    }
                });
            }
        });
    }
}
