package app.identity.callback;

import app.ui.mvp.MvpView;

/**
 * The freeze request reports success through onFrozen and failure, with its code and message, through onFreezeFailed.
 */
public interface ContinueCallback extends MvpView {

    void onFrozen();

    void onFreezeFailed(String code, String msg);

}
