/*
 * Sends three signed queries, for wallet-opening status, the currency note and white-list status,
 * each forwarding the caller's JSON unchanged. Successes go to showNoteMessage, onEncyNoteLoaded
 * and onWhiteListStatusLoaded. Errors from the open-wallet and white-list queries both go to
 * onNoteActionResult, while note errors go to onNoteUpdate. The white-list query uses the same
 * endpoint and field mapping as CurrencyWhiteListPresenter.queryWhiteListStatus, except that its
 * loading flag comes from the caller.
 */
package app.bridera.wallet;

import android.content.Context;

import com.lorriren.xaid.module.receive.bean.BrideRaCurrencyWhiteListStatusEntity;
import com.lorriren.xaid.module.receive.bean.BrideRaEncyNoteEntity;

import org.json.JSONObject;

import app.api.endpoints.ApiEndpoints;
import app.api.endpoints.PathConfig;
import app.identity.auth.SignVerifier;
import app.identity.callback.DigitalIdNoteView;
import app.identity.callback.DigitalIdWalletView;
import app.ui.mvp.BasePresenter;

/**
 * Wallet-open status, note and white-list queries for a DigitalIdNoteView. Results are dropped
 * while getView() is null.
 */
public class WalletStatusPresenter2 extends BasePresenter<DigitalIdNoteView> implements DigitalIdWalletView {
    /**
     * status is passed on as a string, so a missing field arrives as an empty string. Loading is
     * requested, but false is passed as the second flag, unlike the white-list query.
     */
    @Override
    public void queryOpenWallet(Context context, JSONObject jsonObjectRequest) {
        String url = PathConfig.tempPath+"api/payment/wallet/ewallet/account/isOpenWallet";
        SignVerifier.getInstance().requestSignAndDismiss(context, true, false, url, jsonObjectRequest,null, new SignVerifier.ObjectCallback() {
            @Override
            public void onSuccess(JSONObject jsonSubData, JSONObject jsonOriginalRes) {
                if (getView() != null) {
                    getView().showNoteMessage(jsonSubData.optString("status"));
                }
            }

            @Override
            public void onError(String errorCode, String poMsg) {
                if (getView() != null) {
                    getView().onNoteActionResult(errorCode, poMsg);
                }
            }
        });
    }

    /**
     * applyLinkIsShow and noteContentIsShow are read with optInt, so a missing field gives 0. The
     * entity is built before getView() is checked and is discarded when the view is gone. This
     * query also passes false as the second flag.
     */
    @Override
    public void queryEncyNote(Context context, JSONObject jsonObjectRequest) {
        String url = ApiEndpoints.ecnyNote;
        SignVerifier.getInstance().requestSignAndDismiss(context, true, false, url, jsonObjectRequest, null, new SignVerifier.ObjectCallback() {
            @Override
            public void onSuccess(JSONObject jsonSubData, JSONObject jsonOriginalRes) {
                BrideRaEncyNoteEntity brideRaEncyNote = new BrideRaEncyNoteEntity();
                brideRaEncyNote.applyLinkIsShow = jsonSubData.optInt("applyLinkIsShow");
                brideRaEncyNote.noteContent = jsonSubData.optString("noteContent");
                brideRaEncyNote.noteContentIsShow = jsonSubData.optInt("noteContentIsShow");
                if (getView() != null) {
                    getView().onEncyNoteLoaded(brideRaEncyNote);
                }
            }

            @Override
            public void onError(String errorCode, String poMsg) {
                if (getView() != null) {
                    getView().onNoteUpdate(errorCode, poMsg);
                }
            }
        });
    }

    /**
     * loadingReason takes the showLoading position, and the second flag is fixed at true. The four
     * fields are copied as strings, so absent ones arrive as empty strings.
     */
    @Override
    public void queryWhiteListStatusWithRefresh(Context context, JSONObject jsonObjectRequest, boolean loadingReason) {
        SignVerifier.getInstance().requestSignAndDismiss(context, loadingReason, true, ApiEndpoints.digiPhoneNoCheck, jsonObjectRequest, null, new SignVerifier.ObjectCallback() {
            @Override
            public void onSuccess(JSONObject jsonSubData, JSONObject jsonOriginalRes) {
                if (getView() != null) {
                    BrideRaCurrencyWhiteListStatusEntity entity = new BrideRaCurrencyWhiteListStatusEntity();
                    entity.isWhiteUser = jsonSubData.optString("isWhiteUser");
                    entity.isRegister = jsonSubData.optString("isRegister");
                    entity.maskedWalletId = jsonSubData.optString("maskedWalletId");
                    entity.decpWalletId = jsonSubData.optString("decpWalletId");
                    getView().onWhiteListStatusLoaded(entity);
                }
            }

            @Override
            public void onError(String errorCode, String poMsg) {
                if (getView() != null) {
                    getView().onNoteActionResult(errorCode, poMsg);
                }
            }
        });
    }
}
