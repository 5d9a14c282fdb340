package app.bridera.wallet;

import app.identity.callback.DigitalCallback;
import app.ui.mvp.BasePresenter;

/**
 * Presenter of the pay-amount screen, which sends no request of its own.
 */
public class PayInputAmountPresenter extends BasePresenter<DigitalCallback> {
}
