/*
 * Declares a single balance query that takes a Context and a JSONObject request.
 */
package app.identity.callback;

import android.content.Context;

import org.json.JSONObject;

/**
 * Requests of its presenter.
 */
public interface DictQueryTag {

    void queryBalance(Context context, JSONObject jsonObjectRequest);
}
