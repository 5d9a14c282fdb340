package sdk.core.lib.net.http;

import sdk.core.lib.net.http.client.HttpClient;

/**
 * Holds the client that AppConfig configures; app.http.HttpClient sends through it.
 */
public class HttpManager {

    private static HttpClient client;

    public static void init(HttpClient httpClient) {
        client = httpClient;
    }

    /**
     * A plain client is built when init has not run yet.
     */
    public static synchronized HttpClient getClient() {
        if (client == null) {
            client = new HttpClient.Builder().build();
        }
        return client;
    }
}
