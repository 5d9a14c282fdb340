package sdk.core.lib.net.http.cookie;

import java.util.List;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;
import sdk.core.lib.net.http.cookie.store.PersistentCookieStore;

/**
 * Keeps the cookies of each response in the store and sends them with later requests.
 */
public class HttpCookieJar implements CookieJar {

    private final PersistentCookieStore store;

    public HttpCookieJar(PersistentCookieStore store) {
        this.store = store;
    }

    @Override
    public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
        store.add(url, cookies);
    }

    @Override
    public List<Cookie> loadForRequest(HttpUrl url) {
        return store.get(url);
    }
}
