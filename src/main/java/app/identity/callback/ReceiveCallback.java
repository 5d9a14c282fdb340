/*
 * MVP view callbacks for a received message code, a toggle flag, completion and errors.
 */
package app.identity.callback;

import app.ui.mvp.MvpView;

public interface ReceiveCallback extends MvpView {

    void onReceived(String msgCode, String msg);

    void onToggled(boolean flag);

    void onFinished();

    void onError(String tag, String id);

}
