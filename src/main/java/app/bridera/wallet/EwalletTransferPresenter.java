/*
 * Asks the server for an e-wallet transfer status and passes the outcome to a DigitalIdFaceView,
 * keeping no state beyond the view held by BasePresenter.
 */
package app.bridera.wallet;

import android.content.Context;

import org.json.JSONObject;

import app.api.endpoints.PathConfig;
import app.identity.auth.SignVerifier;
import app.identity.callback.DigitalIdFaceView;
import app.identity.callback.DigitalIdReceiveCallback;
import app.ui.mvp.BasePresenter;

/**
 * 描述:电子钱包转账状态查询
 */
public class EwalletTransferPresenter extends BasePresenter<DigitalIdFaceView> implements DigitalIdReceiveCallback {
        /**
         * Queries the transfer status. On success, only the return code and tactics type go to
         * onFaceResult, and errors go to onFaceError. Neither response body is read.
         */
        public void queryTransferStatus(Context context, JSONObject jsonObject) {
                SignVerifier signUtils = SignVerifier.getInstance();
                String url = PathConfig.tempPath + "api/payment/wallet/ewallet/transferStatus";
                // Uses the JsonCallback form because the return code and tactics type are what the
                // view receives. Both boolean arguments are fixed at true, and no file object is
                // sent.
                signUtils.requestSignWithJsonCallback(context, true, true, url, jsonObject, null, new SignVerifier.JsonCallback() {

                        @Override
                        public void onSuccess(String mReturnCode, String mTacticsType, JSONObject mResponse, JSONObject mOriginal) {
                                if (null != getView()) getView().onFaceResult(mReturnCode, mTacticsType);
                        }

                        @Override
                        public void onError(String code, String message) {
                                if (null != getView()) getView().onFaceError(code,message);
                        }
                });
        }
}
