/*
 * A callback told when a view's focus changes, with the boolean z as the new state.
 */
package app.wheel.listener;

import android.view.View;

public interface ViewFocusListener {
    void onFocusChanged(View view, boolean z);
}
