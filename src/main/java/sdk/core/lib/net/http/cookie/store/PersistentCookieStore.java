/*
 * Persists cookies in a private SharedPreferences file named "http_cookies". Each request host has
 * one entry holding newline-separated Set-Cookie lines, so cookies survive process restarts. add
 * merges a response's cookies into what is stored, and get parses them back, dropping expired or
 * non-matching ones. Both are synchronized, so a merge never interleaves with a read on the same
 * store.
 */
package sdk.core.lib.net.http.cookie.store;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

/**
 * Cookies per host in SharedPreferences, one Set-Cookie line per cookie, so they outlive the
 * process. Expired cookies are dropped when read.
 */
public class PersistentCookieStore {

    private final SharedPreferences prefs;

    public PersistentCookieStore(Context context) {
        prefs = context.getSharedPreferences("http_cookies", Context.MODE_PRIVATE);
    }

    public synchronized void add(HttpUrl url, List<Cookie> cookies) {
        Map<String, Cookie> byName = new LinkedHashMap<>();
        // Stored text is parsed against the current URL. An empty entry gives one empty line,
        // which the isEmpty check skips.
        for (String line : prefs.getString(url.host(), "").split("\n")) {
            Cookie cookie = line.isEmpty() ? null : Cookie.parse(url, line);
            if (cookie != null) {
                // A cookie is identified by name, domain and path together, so "a" on path / and
                // "a" on /api are kept as separate cookies.
                byName.put(cookie.name() + ';' + cookie.domain() + ';' + cookie.path(), cookie);
            }
        }
        for (Cookie cookie : cookies) {
            // A new cookie with the same key replaces the stored one but keeps its original
            // position in the map's order.
            byName.put(cookie.name() + ';' + cookie.domain() + ';' + cookie.path(), cookie);
        }
        StringBuilder lines = new StringBuilder();
        for (Cookie cookie : byName.values()) {
            // An expiry already in the past removes the cookie. This is how a server's delete
            // instruction takes effect.
            if (cookie.expiresAt() > System.currentTimeMillis()) {
                lines.append(cookie.toString()).append('\n');
            }
        }
        // Stored under the request host only, so a cookie for a parent domain received through one
        // host is not found for a sibling host.
        prefs.edit().putString(url.host(), lines.toString()).apply();
    }

    public synchronized List<Cookie> get(HttpUrl url) {
        List<Cookie> cookies = new ArrayList<>();
        for (String line : prefs.getString(url.host(), "").split("\n")) {
            Cookie cookie = line.isEmpty() ? null : Cookie.parse(url, line);
            // matches checks domain, path and the secure flag against this request.
            if (cookie != null && cookie.expiresAt() > System.currentTimeMillis() && cookie.matches(url)) {
                cookies.add(cookie);
            }
        }
        return cookies;
    }
}
