/*
 * An empty MVP view interface that adds no methods to MvpView.
 */
package app.identity.callback;

import app.ui.mvp.MvpView;

public interface DigitalCallback extends MvpView {

}
