/*
 * Stores strings and booleans in one private preferences file, which is fetched through
 * XaidApplication.getContext() on every call, so that context must be set up before first use.
 * Absent keys read as "" or false unless a default is given. putString and putBoolean forward to
 * the matching put overloads.
 */
package app.logging;

import android.content.Context;
import android.content.SharedPreferences;

import com.lorriren.xaid.common.XaidApplication;

/**
 * App-wide settings in one SharedPreferences file, reached through the SDK's application context.
 */
public class PreferenceHelper {

    public static final String FILE_NAME = "xaid_preferences";
    private static final PreferenceHelper INSTANCE = new PreferenceHelper();

    public static PreferenceHelper getInstance() {
        return INSTANCE;
    }

    private SharedPreferences prefs() {
        // The file is looked up on every call rather than cached here; Android returns the same
        // cached object for the same name.
        return XaidApplication.getContext().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public void put(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }

    /**
     * now = true writes synchronously (commit) instead of in the background.
     */
    public void put(String key, String value, boolean now) {
        SharedPreferences.Editor editor = prefs().edit().putString(key, value);
        if (now) {
            // commit blocks until the data is written and returns a success flag, which is dropped
            // here; apply returns at once.
            editor.commit();
        } else {
            editor.apply();
        }
    }

    public void put(String key, boolean value) {
        prefs().edit().putBoolean(key, value).apply();
    }

    public void putString(String key, String value) {
        // Same as put(key, value), an asynchronous write through apply.
        put(key, value);
    }

    public void putBoolean(String key, boolean value) {
        put(key, value);
    }

    public String getString(String key) {
        return prefs().getString(key, "");
    }

    public boolean getBoolean(String key) {
        return prefs().getBoolean(key, false);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return prefs().getBoolean(key, defValue);
    }

    /**
     * Same as getBoolean(key): false when the key is missing.
     */
    public boolean getFlag(String key) {
        return prefs().getBoolean(key, false);
    }
}
