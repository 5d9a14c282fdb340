/*
 * Builds an OkHttp interceptor that logs the method and URL before each call, and the status and
 * URL after it, through Logs.d.
 */
package com.meldavik.http.okhttp.utils;

import com.meldavik.utils.Logs;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class InterceptorUtils {
    /** Logs each request line and reply status when isLog is set. */
    public static Interceptor getHttpLoggingInterceptor(final boolean isLog) {
        // With isLog false, the request is simply passed on and the response returned unchanged.
        return chain -> {
            Request request = chain.request();
            if (isLog) {
                Logs.d("OkHttp", "--> " + request.method() + " " + request.url());
            }
            Response response = chain.proceed(request);
            if (isLog) {
                Logs.d("OkHttp", "<-- " + response.code() + " " + request.url());
            }
            return response;
        };
    }
}
