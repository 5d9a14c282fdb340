/*
 * Builds an OkHttp interceptor that logs the method and URL before the call and the status, URL
 * and elapsed time after it. When debug is false, it passes requests straight through.
 */
package sdk.core.lib.net.http.interceptor;

import java.io.IOException;

import app.logging.LogUtils2;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Logs each request line and the response code and time; logs nothing unless debug.
 */
public class HttpLogInterceptor {

    public static Interceptor create(final boolean debug) {
        return new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Request request = chain.request();
                if (!debug) {
                    return chain.proceed(request);
                }
                // nanoTime measures elapsed time regardless of clock changes.
                long start = System.nanoTime();
                LogUtils2.d("HttpLog", "--> " + request.method() + " " + request.url());
                // If proceed throws, the exception passes up with no response line logged.
                Response response = chain.proceed(request);
                // Integer division truncates, so 2,500,000 ns is shown as 2ms.
                LogUtils2.d("HttpLog", "<-- " + response.code() + " " + request.url() + " (" + (System.nanoTime() - start) / 1000000 + "ms)");
                return response;
            }
        };
    }
}
