/*
 * Thin wrapper over a built OkHttpClient. Its Builder forwards each setting to one
 * OkHttpClient.Builder and returns itself for chaining, and build() wraps the result. The
 * constructor is package-private, so clients come only from the Builder.
 */
package sdk.core.lib.net.http.client;

import java.net.Proxy;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;

import okhttp3.CookieJar;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

/**
 * The configured OkHttp client.
 */
public class HttpClient {

    /**
     * Exposed directly, so callers make requests on the OkHttp client itself.
     */
    public final OkHttpClient okHttpClient;

    HttpClient(OkHttpClient okHttpClient) {
        this.okHttpClient = okHttpClient;
    }

    public static class Builder {
        private final OkHttpClient.Builder builder = new OkHttpClient.Builder();

        public Builder connectTimeout(long timeout, TimeUnit unit) {
            builder.connectTimeout(timeout, unit);
            return this;
        }

        public Builder readTimeout(long timeout, TimeUnit unit) {
            builder.readTimeout(timeout, unit);
            return this;
        }

        public Builder writeTimeout(long timeout, TimeUnit unit) {
            builder.writeTimeout(timeout, unit);
            return this;
        }

        public Builder addInterceptor(Interceptor interceptor) {
            builder.addInterceptor(interceptor);
            return this;
        }

        public Builder cookieJar(CookieJar cookieJar) {
            builder.cookieJar(cookieJar);
            return this;
        }

        public Builder cache(HttpCache cache) {
            // Unwraps the OkHttp Cache that HttpCache holds.
            builder.cache(cache.cache);
            return this;
        }

        public Builder hostnameVerifier(HostnameVerifier verifier) {
            builder.hostnameVerifier(verifier);
            return this;
        }

        public Builder proxy(Proxy proxy) {
            builder.proxy(proxy);
            return this;
        }

        public HttpClient build() {
            // Each build creates a new OkHttpClient from the current settings. Setters called
            // afterwards do not change clients already built.
            return new HttpClient(builder.build());
        }
    }
}
