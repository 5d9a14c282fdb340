package app.http.callback;

import app.http.response.HttpResponse;

/**
 * Result of a request, delivered on the main thread.
 */
public abstract class HttpCallback {

    public abstract void onResponse(String response, int id);

    /**
     * response is null when no response arrived (no connection, timeout).
     */
    public abstract void onFailure(HttpResponse response, Exception e, int id);
}
