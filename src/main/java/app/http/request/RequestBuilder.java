/*
 * Collects a URL and a JSON body and hands them to a RequestCall; a body that was never set is
 * sent as "".
 */
package app.http.request;

/**
 * A JSON POST to one URL.
 */
public class RequestBuilder {

    private final String url;
    private String body = "";

    public RequestBuilder(String url) {
        this.url = url;
    }

    /**
     * Returns this so that calls chain as url(...).body(...).build().
     */
    public RequestBuilder body(String json) {
        this.body = json;
        return this;
    }

    public RequestCall build() {
        return new RequestCall(url, body);
    }
}
