package com.meldavik.callback;

import android.content.Context;

/**
 * Result of the liveness screen: decision is -1 (RESULT_OK, data is the jpg path) or one of the
 * codes 1001-1010 with an empty path.
 */
public interface IMeldaVikFaceCallback {
    boolean onMeldaVikLiveFaceSuccess(Context context, String data, int decision);
}
