package app.http;

import app.http.request.RequestBuilder;

/**
 * Entry for JSON POSTs; they go out through the client that HttpManager holds.
 */
public class HttpClient {

    private static final HttpClient INSTANCE = new HttpClient();

    public static HttpClient getInstance() {
        return INSTANCE;
    }

    public RequestBuilder url(String url) {
        return new RequestBuilder(url);
    }
}
