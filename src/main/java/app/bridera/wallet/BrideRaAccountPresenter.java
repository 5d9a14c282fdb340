/*
 * Sends wallet account requests through the SignVerifier singleton and turns each reply into a
 * call on the DigitalIdUserView. Each public method builds a URL from PathConfig.tempPath or an
 * ApiEndpoints constant and passes the caller's JSON body, plus a second JSON object for the OCR,
 * code-sending and ID-saving requests. It then copies fields of the first success object, and for
 * the user-info query also the second, onto an entity for the view. The presenter keeps no fields
 * of its own. The only shared state is the view held by BasePresenter, which is null-checked
 * before every view call, and each request picks its own view method for failures.
 */
package app.bridera.wallet;

import android.content.Context;

import com.lorriren.xaid.module.receive.bean.BrideRaBankCardEntity;
import com.lorriren.xaid.module.receive.bean.BrideRaIdCardMsgEntity;
import com.lorriren.xaid.module.receive.bean.BrideRaUserEntity;
import com.lorriren.xaid.module.receive.bean.BrideRaWalletSendCodeEntity;

import org.json.JSONObject;

import app.api.endpoints.ApiEndpoints;
import app.api.endpoints.PathConfig;
import app.identity.auth.SignVerifier;
import app.identity.callback.DigitalIdAppListCallback;
import app.identity.callback.DigitalIdUserView;
import app.ui.mvp.BasePresenter;

/**
 * 描述:钱包账户
 */
public class BrideRaAccountPresenter extends BasePresenter<DigitalIdUserView> implements DigitalIdAppListCallback {

        /**
         * Posts the caller's body to the ewallet account open path with no file object. Of the
         * requests here, only this one forwards a caller-supplied flag; the others pass fixed
         * booleans.
         */
        public void openAccount(Context context, JSONObject jsonObject, boolean isLoadingShow){
                SignVerifier signUtils = SignVerifier.getInstance();
                String url = PathConfig.tempPath + "api/payment/wallet/ewallet/account/open";
                signUtils.requestSignAndDismiss(context, true, isLoadingShow, url, jsonObject, null, new SignVerifier.ObjectCallback() {
                        @Override
                        public void onSuccess(JSONObject jsonObject1, JSONObject jsonObject2) {
                                try {
                                        // optInt gives 0 when successFlag is missing or not
                                        // numeric, and optString gives an empty string for a
                                        // missing cardNo or reversePhone, so the view receives
                                        // three defined values even from a sparse reply. An
                                        // IllegalStateException raised by the view call is printed
                                        // and swallowed, so it never escapes the callback.
                                        if (null != getView()) getView().onUserBankCardAdded(jsonObject1.optInt("successFlag"), jsonObject1.optString("cardNo"), jsonObject1.optString("reversePhone"));
                                } catch (IllegalStateException e) {
                                        e.printStackTrace();
                                }
                        }

                        @Override
                        public void onError(String code, String message) {
                                // A failed open goes to onUserRefresh with the server's code and
                                // message; no other request here uses that view method.
                                if (null != getView()) getView().onUserRefresh(code,message);

                        }

                });


        }

        public void queryOcrInfo(Context context, JSONObject jsonObject, JSONObject file){
                SignVerifier signUtils = SignVerifier.getInstance();
                // Sends both the body and the file object to the OCR info path, with both boolean
                // arguments fixed at true.
                signUtils.requestSignAndDismiss(context, true, true, PathConfig.tempPath + "api/payment/wallet/account/OCRinfo", jsonObject, file, new SignVerifier.ObjectCallback() {
                        @Override
                        public void onSuccess(JSONObject jsonObject1, JSONObject jsonObject2) {
                                // Copies eight ID card fields from the first reply object;
                                // optString yields an empty string for any missing key rather than
                                // null.
                                BrideRaIdCardMsgEntity brideRaIdCardMsgEntity = new BrideRaIdCardMsgEntity();
                                brideRaIdCardMsgEntity.setAddress(jsonObject1.optString("address"));
                                brideRaIdCardMsgEntity.setBirthday(jsonObject1.optString("birthday"));
                                brideRaIdCardMsgEntity.setCertNo(jsonObject1.optString("certNo"));
                                brideRaIdCardMsgEntity.setCustName(jsonObject1.optString("custName"));
                                brideRaIdCardMsgEntity.setGender(jsonObject1.optString("gender"));
                                brideRaIdCardMsgEntity.setNation(jsonObject1.optString("nation"));
                                brideRaIdCardMsgEntity.setPoliceOffice(jsonObject1.optString("policeOffice"));
                                brideRaIdCardMsgEntity.setValidityDate(jsonObject1.optString("validityDate"));
                                if (null != getView()) getView().onIdCardMessage(brideRaIdCardMsgEntity);
                        }

                        @Override
                        public void onError(String code, String message) {
                                // OCR failures share onUserStatusCode with both code-sending
                                // requests.
                                if (null != getView()) getView().onUserStatusCode(code,message);
                        }
                });
        }

        public void sendOpenVerifyCode(Context context, JSONObject jsonObject, JSONObject file){
                SignVerifier signUtils = SignVerifier.getInstance();
                signUtils.requestSignAndDismiss(context, true, true, PathConfig.tempPath + "api/payment/wallet/ewallet/account/openVerifyCode", jsonObject, file, new SignVerifier.ObjectCallback() {

                        @Override
                        public void onSuccess(JSONObject jsonObject1, JSONObject jsonObject2) {
                                // Of the requests here, only this one reads corpSerno.
                                // resendVerifyCode fills only smsSendNo, so corpSerno is available
                                // only from this first send.
                                BrideRaWalletSendCodeEntity brideRaWalletSendCodeEntity = new BrideRaWalletSendCodeEntity();
                                try {
                                        brideRaWalletSendCodeEntity.setCorpSerno(jsonObject1.optString("corpSerno"));
                                        brideRaWalletSendCodeEntity.setSmsSendNo(jsonObject1.optString("smsSendNo"));

                                        if (null != getView()) getView().onUserCodeSent(brideRaWalletSendCodeEntity);
                                } catch (IllegalStateException e) {
                                        e.printStackTrace();
                                }
                        }

                        @Override
                        public void onError(String code, String message) {
                                if (null != getView()) getView().onUserStatusCode(code,message);

                        }
                });
        }

        public void queryCardType(Context context, JSONObject jsonObject){
                SignVerifier signUtils = SignVerifier.getInstance();
                // Runs with both boolean arguments false. Unlike the other success paths here, it
                // reports through a view method that also takes a code and a message.
                signUtils.requestSignAndDismiss(context, false, false, PathConfig.tempPath + "api/payment/wallet/cardType/query", jsonObject, null, new SignVerifier.ObjectCallback() {
                        @Override
                        public void onSuccess(JSONObject jsonObject1, JSONObject jsonObject2) {
                                // The entity stays null when the reply object is null, and the
                                // view is still called, so a null reply gives
                                // onCardTypeQueried("0", "", null). A reply without isEwalletCard
                                // gives an entity whose ewallet flag is false, because optBoolean
                                // defaults to false.
                                BrideRaBankCardEntity brideRaBankCardEntity = null;
                                if(jsonObject1 != null) {
                                        brideRaBankCardEntity = new BrideRaBankCardEntity();
                                        brideRaBankCardEntity.setBankName(jsonObject1.optString("bankName"));
                                        brideRaBankCardEntity.setBankNo(jsonObject1.optString("bankNo"));
                                        brideRaBankCardEntity.setCardType(jsonObject1.optString("cardType"));
                                        brideRaBankCardEntity.setEwalletCard(jsonObject1.optBoolean("isEwalletCard"));
                                }

                                // The code "0" and the empty message are fixed here; only real
                                // failures reach onUserError, and those carry the server's code.
                                if (null != getView()) getView().onCardTypeQueried("0", "", brideRaBankCardEntity);

                        }

                        @Override
                        public void onError(String code, String message) {
                                if (null != getView()) getView().onUserError(code,message);

                        }
                });
        }

        public void queryUserInfo(Context context, JSONObject jsonObject){
                SignVerifier signUtils = SignVerifier.getInstance();
                // Uses the ApiEndpoints.personBaseMsg constant rather than a path relative to
                // PathConfig.tempPath.
                signUtils.requestSignAndDismiss(context, true, true, ApiEndpoints.personBaseMsg, jsonObject, null, new SignVerifier.ObjectCallback() {
                        @Override
                        public void onSuccess(JSONObject jsonObject1, JSONObject jsonObject2) {
                                BrideRaUserEntity brideRaUserInfoEntity = new BrideRaUserEntity();
                                brideRaUserInfoEntity.userName = jsonObject1.optString("userName");
                                brideRaUserInfoEntity.gender = jsonObject1.optString("gender");
                                brideRaUserInfoEntity.nation = jsonObject1.optString("nation");
                                brideRaUserInfoEntity.birthDate = jsonObject1.optString("birthDate");
                                brideRaUserInfoEntity.userCertType = jsonObject1.optString("userCertType");
                                // The reply key userCertNo is stored in cerNo, while
                                // queryUserByMobile fills the same field from certNo;
                                // starUserCertNo is kept in its own field.
                                brideRaUserInfoEntity.cerNo = jsonObject1.optString("userCertNo");
                                brideRaUserInfoEntity.starUserCertNo = jsonObject1.optString("starUserCertNo");
                                brideRaUserInfoEntity.permanentAddress = jsonObject1.optString("permanentAddress");
                                brideRaUserInfoEntity.isChooseAddress = jsonObject1.optString("isChooseAddress");
                                brideRaUserInfoEntity.nationality = jsonObject1.optString("nationality");
                                brideRaUserInfoEntity.expiryDate = jsonObject1.optString("expiryDate");
                                brideRaUserInfoEntity.certificateAuthority = jsonObject1.optString("certificateAuthority");

                                // The two ID card image fields come from the second reply object,
                                // not the first, so this callback relies on SignVerifier supplying
                                // a non-null second object.
                                brideRaUserInfoEntity.idcardPortraitFace = jsonObject2.optString("idcardPortraitFace");
                                brideRaUserInfoEntity.idcardNationalEmblem = jsonObject2.optString("idcardNationalEmblem");

                                if (null != getView()) getView().onUserUpdated(brideRaUserInfoEntity);
                        }

                        @Override
                        public void onError(String code, String message) {


                        }

                });
        }

        public void queryUserByMobile(Context context, JSONObject jsonObject){
                SignVerifier signUtils = SignVerifier.getInstance();
                // Looks up a user from the caller's body with both boolean arguments false, and
                // keeps only the name, mobile phone and certificate number.
                signUtils.requestSignAndDismiss(context, false, false, ApiEndpoints.digitalUserInfoQuery, jsonObject, null, new SignVerifier.ObjectCallback() {
                        @Override
                        public void onSuccess(JSONObject jsonObject1, JSONObject jsonObject2) {
                                // The outer check skips building the entity when no view is
                                // attached; the inner check repeats it just before delivery.
                                if (getView() != null) {
                                        BrideRaUserEntity brideRaUserEntity = new BrideRaUserEntity();
                                        brideRaUserEntity.userName = jsonObject1.optString("userName");
                                        brideRaUserEntity.mobilePhone = jsonObject1.optString("mobilePhone");
                                        brideRaUserEntity.cerNo = jsonObject1.optString("certNo");
                                        if (null != getView()) getView().onUserLoaded(brideRaUserEntity);
                                }
                        }

                        @Override
                        public void onError(String code, String message) {

                        }

                });
        }

        /**
         * 再次获取短信验证码
         */
        public void resendVerifyCode(Context context, JSONObject jsonObject){
                SignVerifier signUtils = SignVerifier.getInstance();
                String url = PathConfig.tempPath + "api/payment/wallet/verifyCode/resend";
                // Requests a new SMS code. The resulting entity carries only smsSendNo and goes to
                // onUserCodeVerified rather than onUserCodeSent.
                signUtils.requestSignAndDismiss(context, true, true, url, jsonObject, null, new SignVerifier.ObjectCallback() {
                        @Override
                        public void onSuccess(JSONObject jsonObject1, JSONObject jsonObject2) {
                                BrideRaWalletSendCodeEntity brideRaWalletSendCodeEntity = new BrideRaWalletSendCodeEntity();
                                try {
                                        brideRaWalletSendCodeEntity.setSmsSendNo(jsonObject1.optString("smsSendNo"));
                                        if (null != getView()) getView().onUserCodeVerified(brideRaWalletSendCodeEntity);
                                } catch (IllegalStateException e) {
                                        e.printStackTrace();
                                }
                        }

                        @Override
                        public void onError(String code, String message) {
                                if (null != getView()) getView().onUserStatusCode(code,message);

                        }
                });
        }

        public void saveIdCardInfo(Context context, JSONObject jsonObject, JSONObject facefile){
                SignVerifier signUtils = SignVerifier.getInstance();
                // Saves the ID information together with the face file object, passing false then
                // true as the boolean arguments. Both reply objects are ignored: success only
                // triggers onOpenSuccess, and failures go to onUserNotice.
                signUtils.requestSignAndDismiss(context, false, true, ApiEndpoints.personBaseMsgSave, jsonObject, facefile, new SignVerifier.ObjectCallback() {
                        @Override
                        public void onSuccess(JSONObject jsonObject1, JSONObject jsonObject2) {
                                if (null != getView()) getView().onOpenSuccess();
                        }

                        @Override
                        public void onError(String code, String message) {
                                if (null != getView()) getView().onUserNotice(code,message);
                        }
                });
        }
}
