/*
 * MVP view callbacks for a tagged status message or a plain message.
 */
package app.identity.callback;

import app.ui.mvp.MvpView;

public interface ResultCallback extends MvpView {

    void onStatus(String tag, String msg);

    void onMessage(String msg);


}
