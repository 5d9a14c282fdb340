package app.identity.callback;

import app.ui.mvp.MvpView;

/**
 * Cancellation only: onCancelWith adds a tag and message to plain onCancel.
 */
public interface ContinueCallback extends MvpView {

    void onCancel();

    void onCancelWith(String tag, String msg);

}
