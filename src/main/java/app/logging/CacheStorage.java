/*
 * Wraps one private SharedPreferences file of string values. Writes use apply, so they take effect
 * in memory at once and reach disk in the background, and clear removes every key in the file.
 */
package app.logging;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

/**
 * Key/value cache in its own SharedPreferences file. A missing key reads as "".
 */
public class CacheStorage {

    public static final String FILE_NAME = "xaid_cache";
    private final SharedPreferences prefs;

    /**
     * Android returns the same cached SharedPreferences object for the same file name, so all
     * instances share the same data.
     */
    public CacheStorage(Application application) {
        prefs = application.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public void putString(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    public String getString(String key) {
        // A stored "" also reads as "", so an empty value cannot be told apart from a missing key.
        return prefs.getString(key, "");
    }

    public void remove(String key) {
        prefs.edit().remove(key).apply();
    }

    public void clear() {
        prefs.edit().clear().apply();
    }
}
