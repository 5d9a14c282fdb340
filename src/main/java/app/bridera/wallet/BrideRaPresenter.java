/*
 * Sends signed requests for the wallet's QR codes, payments, card lists, identity updates and
 * scene authorisation, then turns each response into entities or plain values for the attached
 * view. Each public method either builds its JSON body from AppConfig2.userInfo and device details
 * or takes a ready body from the caller. It then hands the body to the SignVerifier singleton with
 * one anonymous callback, which calls exactly one view method per matched outcome.
 * AppConfig2.verifyEnabled is read while the request is built, and in some callbacks again when
 * the response arrives. Where it is set, it changes the endpoint, the body keys or how result
 * codes are handled. queryPayOrderStatus routes by result code, while the other methods only tell
 * success from error.
 */
package app.bridera.wallet;

import android.content.Context;
import android.text.TextUtils;

import app.api.endpoints.ApiEndpoints;
import app.api.endpoints.AppConfig2;
import app.api.endpoints.PathConfig;
import app.identity.auth.SignVerifier;
import app.identity.callback.DigitalIdMainView;
import app.identity.callback.DigitalIdQrCallback;
import app.logging.DeviceUtils;
import app.logging.LogUtils2;
import app.ui.mvp.BasePresenter;

import com.lorriren.xaid.module.receive.bean.BrideRaAuthStatusEntity;
import com.lorriren.xaid.module.receive.bean.BrideRaPayDeskCardListEntity;
import com.lorriren.xaid.module.receive.bean.BrideRaPayQrcodeOrderResultEntity;
import com.lorriren.xaid.module.receive.bean.BrideRaReceiveQrcodeEntity;
import com.lorriren.xaid.module.receive.bean.BrideRaReceiveResultEntity;
import com.lorriren.xaid.module.receive.bean.BrideRaSceneAuthEntity;
import com.lorriren.xaid.module.receive.bean.BrideRaTrafficRecordListEntity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Presenter that sends signed requests through SignVerifier and copies the response fields into
 * entities for the attached view. Every callback fetches the view through getView() and does
 * nothing when it is null, so a response that arrives after the view is gone is dropped.
 */
public class BrideRaPresenter extends BasePresenter<DigitalIdMainView> implements DigitalIdQrCallback {
    /**
     * Builds the whole body itself, so the caller supplies only bsn, checkData and the card-open
     * flag. AppConfig2.userInfo must already be set, since both branches read openIds from it.
     */
    public void requestQrcode(Context mContext, boolean isCardOpen, final String bsn, final String checkData) {
        JSONObject body = new JSONObject();
        try {
            String url;
            // verifyEnabled is checked before isCardOpen, so isCardOpen has no effect when
            // verification is on; the body then carries both the main and related openIds instead
            // of a single openId.
            if (AppConfig2.verifyEnabled) {
                url = ApiEndpoints.otherQrcodeGenerateV1;
                body.put("openIdMain", AppConfig2.userInfo.getOpenId());
                body.put("openIdRel", AppConfig2.userInfo.getOtherPersonOpenId());
            } else {
                // Example: with verifyEnabled false and isCardOpen false, the url becomes
                // PathConfig.tempPath followed by "api/basic/qrcode/generate"; with isCardOpen
                // true it is ApiEndpoints.qrcodeGenerateV1.
                url = isCardOpen ? ApiEndpoints.qrcodeGenerateV1 : PathConfig.tempPath + "api/basic/qrcode/generate";
                body.put("openId", AppConfig2.userInfo.getOpenId());
            }
            // These fields are added in both branches after the openId keys, so every QR request
            // carries bsn, checkData, device id and name, and carrierTypeId.
            body.put("bsn", bsn);
            body.put("checkData", checkData);
            body.put("deviceId", DeviceUtils.getDeviceId(mContext));
            body.put("deviceName", DeviceUtils.getDeviceName());
            // The same constant carrierTypeId of 1 is also sent by updateIdentity.
            body.put("carrierTypeId", 1);
            // Three false flags and a null extra object are passed; the response is split across
            // two objects, which are read separately below.
            SignVerifier.getInstance().requestSignWithDismissFlagAndObjectCallback(mContext, false, false, false, url, body,
                    null, new SignVerifier.ObjectCallback() {
                        @Override
                        public void onSuccess(JSONObject dataObject, JSONObject bodyValue) {
                            BrideRaReceiveQrcodeEntity entity = new BrideRaReceiveQrcodeEntity();
                            // optString returns an empty string for a missing key, so the entity
                            // gets "" rather than null for width and roundId.
                            String width = dataObject.optString("width");
                            String roundId = dataObject.optString("roundId");
                            entity.setWidth(width);
                            entity.setRoundId(roundId);

                            // imgStream is taken from bodyValue, not dataObject like the other two
                            // fields, so moving it in the response means changing this line.
                            String imgStream = bodyValue.optString("imgStream");
                            // The full image stream text is written to the log on every successful
                            // request.
                            LogUtils2.log("imgStream==", "imgStream==" + imgStream);
                            entity.setImgStream(imgStream);
                            if (BrideRaPresenter.this.getView() != null) {
                                BrideRaPresenter.this.getView().onQrcodeSuccess(entity);
                            }
                        }

                        @Override
                        public void onError(String errCode, String errMsg) {
                            if (BrideRaPresenter.this.getView() != null) {
                                // onQrcodeFailed takes the message first and the code second, the
                                // reverse of most other view error callbacks here.
                                BrideRaPresenter.this.getView().onQrcodeFailed(errMsg, errCode);
                            }
                        }
                    });
        } catch (JSONException e) {
            // Only the body puts above can throw. If one does, no request is sent and neither
            // onQrcodeSuccess nor onQrcodeFailed is called.
            e.printStackTrace();
        }
    }

    /**
     * Sends the caller's body unchanged to digiQrCodePay; nothing is added here, so every required
     * field must already be in body.
     */
    public void payQrcodeOrder(Context mContext, JSONObject body) {
        String url = ApiEndpoints.digiQrCodePay;
        // Uses the same true, true flag pair as updatePaySwitch and setDefaultPayCard, while
        // bankCardPay passes true, false.
        SignVerifier.getInstance().requestSignAndDismiss(mContext, true, true, url, body, null, new SignVerifier.ObjectCallback() {
            @Override
            public void onSuccess(JSONObject dataObject, JSONObject bodyValue) {
                // Only five order fields are copied; other setters on this entity, such as the
                // rule fields used for code "1800", stay unset.
                BrideRaPayQrcodeOrderResultEntity entity = new BrideRaPayQrcodeOrderResultEntity();
                entity.setGoodsName(dataObject.optString("goodsName"));
                entity.setMerName(dataObject.optString("merName"));
                entity.setSuccessTime(dataObject.optString("successTime"));
                // The amount is read from "amount" here but from "totalAmt" in the "1602" result
                // of queryPayOrderStatus, though both fill setTotalAmt.
                entity.setTotalAmt(dataObject.optString("amount"));
                entity.setOrderId(dataObject.optString("orderId"));
                // Returning early has the same effect as the null checks used elsewhere: a
                // response for a detached view is dropped.
                if (BrideRaPresenter.this.getView() == null) {
                    return;
                }
                BrideRaPresenter.this.getView().onPayQrcodeOrderSuccess(entity);
            }

            @Override
            public void onError(String errCode, String errMsg) {
                if (BrideRaPresenter.this.getView() == null) {
                    return;
                }
                BrideRaPresenter.this.getView().onPayQrcodeOrderFailed(errCode, errMsg);
            }
        });
    }

    /**
     * Sends the caller's body to identityOfOthers and passes back only a single string from the
     * response.
     */
    public void queryPayOpenCondition(Context mContext, JSONObject body) {
        String url = ApiEndpoints.identityOfOthers;
        SignVerifier.getInstance().requestSignAndDismiss(mContext, true, true, url, body, null, new SignVerifier.ObjectCallback() {
            @Override
            public void onSuccess(JSONObject dataObject, JSONObject bodyValue) {
                // If identityOthersCode is missing, the view receives an empty string, not null,
                // so it must treat "" as no code.
                String identityOthersCode = dataObject.optString("identityOthersCode");
                if (BrideRaPresenter.this.getView() != null) {
                    BrideRaPresenter.this.getView().onPayOpenCondition(identityOthersCode);
                }
            }

            @Override
            public void onError(String errCode, String errMsg) {
                if (BrideRaPresenter.this.getView() != null) {
                    BrideRaPresenter.this.getView().onPayOpenConditionFailed(errCode, errMsg);
                }
            }
        });
    }

    /**
     * The body comes from the caller, and the response is read from batchQueryResult, the same key
     * that requestSceneAuth and requestSceneAuthStatus read.
     */
    public void queryAuthStatus(Context mContext, JSONObject body) {
        String url = ApiEndpoints.sceneAuthBatchQuery;
        // Errors go to onAuthStatusFailed, and an empty result still produces an
        // onAuthStatusSuccess call.
        SignVerifier.getInstance().requestSignAndDismiss(mContext, true, false, url, body, null, new SignVerifier.ObjectCallback() {
            @Override
            public void onSuccess(JSONObject dataObject, JSONObject bodyValue) {
                JSONArray jsonArray = dataObject.optJSONArray("batchQueryResult");
                List<BrideRaAuthStatusEntity> entities = new ArrayList<>();
                // optJSONArray yields null when the key is missing or is not an array; the guard
                // then gives a length of 0, and the loop is skipped.
                int length = jsonArray == null ? 0 : jsonArray.length(); //获取JSONArray的长度
                for (int i = 0; i < length; i++) { //遍历JSONArray/
                    BrideRaAuthStatusEntity entity = new BrideRaAuthStatusEntity();
                    JSONObject dataValue = jsonArray.optJSONObject(i);
                    // optInt falls back to 0 when isAuth is missing or cannot be read as a number,
                    // so a missing value looks the same as a 0 from the server.
                    int isAuth = dataValue.optInt("isAuth");
                    String status = dataValue.optString("status");
                    String scene = dataValue.optString("scene");
                    entity.setIsAuth(isAuth);
                    entity.setStatus(status);
                    entity.setScene(scene);
                    // Entities are added in array order, so the view sees scenes in the order the
                    // server listed them.
                    entities.add(entity);
                }
                if (BrideRaPresenter.this.getView() != null) {
                    BrideRaPresenter.this.getView().onAuthStatusSuccess(entities);
                }
            }

            @Override
            public void onError(String errCode, String errMsg) {
                if (BrideRaPresenter.this.getView() != null) {
                    BrideRaPresenter.this.getView().onAuthStatusFailed(errCode, errMsg);
                }
            }
        });
    }

    /**
     * Uses the JsonCallback form so the result code and message are available on success; routing
     * by code depends on them.
     */
    public void queryPayOrderStatus(Context mContext, JSONObject body) {
        String url = ApiEndpoints.selfQrcodeDealResult;
        // Both flags are false here, unlike payQrcodeOrder, which sends the order with true, true.
        SignVerifier.getInstance().requestSignWithJsonCallback(mContext, false, false, url, body, null, new SignVerifier.JsonCallback() {
            @Override
            public void onSuccess(String code, String msg, JSONObject dataObject, JSONObject bodyValue) {
                // the result code decides which view callback is notified
                if (AppConfig2.verifyEnabled) {
                    // A "1800" result carries the rule and authorisation fields instead of order
                    // details, and these go to onPayOrderNeedAuth.
                    if ("1800".equals(code)) {
                        // Only the four authorisation fields are filled; the order fields of this
                        // entity stay unset for this result.
                        BrideRaPayQrcodeOrderResultEntity entity = new BrideRaPayQrcodeOrderResultEntity();
                        String ruleIds = dataObject.optString("ruleIds");
                        String authAppId = dataObject.optString("authAppId");
                        String rememberMe = dataObject.optString("rememberMe");
                        String isCheckAll = dataObject.optString("isCheckAll");
                        entity.setRuleIds(ruleIds);
                        entity.setAuthAppId(authAppId);
                        entity.setRememberMe(rememberMe);
                        entity.setIsCheckAll(isCheckAll);
                        if (BrideRaPresenter.this.getView() != null) {
                            BrideRaPresenter.this.getView().onPayOrderNeedAuth(code, msg, entity);
                        }
                    } else if ("0".equals(code)) {
                        if (BrideRaPresenter.this.getView() != null) {
                            // The view receives a null entity for code "0" and must not read order
                            // details from it.
                            BrideRaPresenter.this.getView().onPayOrderResult(code, msg, (BrideRaPayQrcodeOrderResultEntity) null);
                        }
                    } else {
                        if (BrideRaPresenter.this.getView() != null) {
                            // Any unrecognised code here is reported through the same callback as
                            // a transport error in onError, with the server's code and message.
                            BrideRaPresenter.this.getView().onPayOrderQueryFailed(code, msg);
                        }
                    }
                } else {
                    // Comparisons use the literal's equals, so a null code matches no branch and
                    // reaches the final else as onPayOrderQueryFailed(null, msg).
                    if ("1602".equals(code)) {
                        BrideRaPayQrcodeOrderResultEntity entity = new BrideRaPayQrcodeOrderResultEntity();
                        entity.setGoodsName(dataObject.optString("goodsName"));
                        entity.setMerName(dataObject.optString("merName"));
                        entity.setSuccessTime(dataObject.optString("successTime"));
                        // This amount is read from "totalAmt", whereas the "1615" branch below
                        // stores "amount" through setAmount instead.
                        entity.setTotalAmt(dataObject.optString("totalAmt"));
                        entity.setOrderId(dataObject.optString("orderId"));
                        if (BrideRaPresenter.this.getView() != null) {
                            BrideRaPresenter.this.getView().onPayOrderResult(code, msg, entity);
                        }
                    } else if ("1603".equals(code)) {
                        if (BrideRaPresenter.this.getView() != null) {
                            // This callback and the three below carry neither the code nor the
                            // message, so the view gets no server text for these outcomes.
                            BrideRaPresenter.this.getView().onBalanceNotEnough();
                        }
                    } else if ("1611".equals(code)) {
                        if (BrideRaPresenter.this.getView() != null) {
                            BrideRaPresenter.this.getView().onPayNotOpen();
                        }
                    } else if ("1612".equals(code)) {
                        if (BrideRaPresenter.this.getView() != null) {
                            BrideRaPresenter.this.getView().onVerifyCodeSuccess();
                        }
                    } else if ("1610".equals(code)) {
                        if (BrideRaPresenter.this.getView() != null) {
                            BrideRaPresenter.this.getView().onTrafficNotOpen();
                        }
                    } else if ("1800".equals(code)) {
                        // This repeats the verifyEnabled "1800" handling, so a change to the
                        // authorisation fields must be made in both places.
                        BrideRaPayQrcodeOrderResultEntity entity = new BrideRaPayQrcodeOrderResultEntity();
                        String ruleIds = dataObject.optString("ruleIds");
                        String authAppId = dataObject.optString("authAppId");
                        String rememberMe = dataObject.optString("rememberMe");
                        String isCheckAll = dataObject.optString("isCheckAll");
                        entity.setRuleIds(ruleIds);
                        entity.setAuthAppId(authAppId);
                        entity.setRememberMe(rememberMe);
                        entity.setIsCheckAll(isCheckAll);
                        if (BrideRaPresenter.this.getView() != null) {
                            BrideRaPresenter.this.getView().onPayOrderNeedAuth(code, msg, entity);
                        }
                    } else if ("0".equals(code) || "1600".equals(code) || "1601".equals(code)) {
                        if (BrideRaPresenter.this.getView() != null) {
                            BrideRaPresenter.this.getView().onPayOrderResult(code, msg, (BrideRaPayQrcodeOrderResultEntity) null);
                        }
                    } else if ("1615".equals(code)) {
                        // A "1615" result carries the full order and merchant details, which go to
                        // onPayOrderNeedPay.
                        BrideRaPayQrcodeOrderResultEntity entity = new BrideRaPayQrcodeOrderResultEntity();

                        // The whole data object, including merchant and order fields, is written
                        // to the log before it is parsed.
                        LogUtils2.log("dataObject====" + dataObject.toString());
                        String merId = dataObject.optString("merId");
                        String decpMerId = dataObject.optString("decpMerId");

                        // A JSON null comes back from optString as the text "null". Example: merId
                        // null or missing gives "", while "M01" is kept as is.
                        if (!"null".equals(merId) && !TextUtils.isEmpty(merId)) {
                            entity.setMerId(merId);
                        } else {
                            entity.setMerId("");
                        }

                        if (!"null".equals(decpMerId) && !TextUtils.isEmpty(decpMerId)) {
                            entity.setDecpMerId(decpMerId);
                        } else {
                            entity.setDecpMerId("");
                        }

                        // The amount goes to setAmount, not setTotalAmt as in "1602", so the view
                        // must read the amount from a different getter for this result.
                        entity.setAmount(dataObject.optString("amount"));
                        entity.setOrderId(dataObject.optString("orderId"));
                        entity.setGoodsId(dataObject.optString("goodsId"));
                        entity.setGoodsName(dataObject.optString("goodsName"));
                        entity.setGoodsNum(dataObject.optString("goodsNum"));
                        entity.setBizType(dataObject.optString("bizType"));
                        entity.setGoodsDesc(dataObject.optString("goodsDesc"));
                        entity.setAccessType(dataObject.optString("accessType"));
                        if (BrideRaPresenter.this.getView() != null) {
                            BrideRaPresenter.this.getView().onPayOrderNeedPay(code, msg, entity);
                        }
                    } else {
                        // Catches every remaining code, for example "1604", and reports it with
                        // the server's code and message.
                        if (BrideRaPresenter.this.getView() != null) {
                            BrideRaPresenter.this.getView().onPayOrderQueryFailed(code, msg);
                        }
                    }
                }
            }

            @Override
            public void onError(String errCode, String errMsg) {
                // Transport or signing errors share this callback with unrecognised result codes,
                // so the view cannot tell the two apart by callback alone.
                if (BrideRaPresenter.this.getView() != null) {
                    BrideRaPresenter.this.getView().onPayOrderQueryFailed(errCode, errMsg);
                }
            }
        });
    }

    /**
     * Sends the caller's body to trafficRecordQuery and builds one list entity from
     * orderInfo.list.
     */
    public void queryTrafficOrderList(Context mContext, JSONObject body) {
        String url = ApiEndpoints.trafficRecordQuery;
        SignVerifier.getInstance().requestSignAndDismiss(mContext, false, false, url, body, null, new SignVerifier.ObjectCallback() {
            @Override
            public void onSuccess(JSONObject dataObject, JSONObject bodyValue) {
                BrideRaTrafficRecordListEntity entity = new BrideRaTrafficRecordListEntity();
                // If orderInfo is missing, dataValue and list are both null, the length guard
                // gives 0, and the view still receives an entity with an empty list.
                JSONObject dataValue = dataObject.optJSONObject("orderInfo");
                JSONArray list = dataValue == null ? null : dataValue.optJSONArray("list");
                List<BrideRaTrafficRecordListEntity.DigitalTrafficOrderBean> orderList =
                        new ArrayList<BrideRaTrafficRecordListEntity.DigitalTrafficOrderBean>();
                try {
                    int length = list == null ? 0 : list.length();
                    for (int position = 0; position < length; position++) {
                        // getJSONObject throws if an entry is not an object, and the catch below
                        // then drops the whole list, so onTrafficOrderListSuccess is not called at all for
                        // that response.
                        JSONObject object = list.getJSONObject(position);
                        BrideRaTrafficRecordListEntity.DigitalTrafficOrderBean bean =
                                new BrideRaTrafficRecordListEntity.DigitalTrafficOrderBean();
                        bean.setGoodsName(object.optString("goodsName"));
                        bean.setMerName(object.optString("merName"));

                        // Unlike the "1615" branch, merId and decpMerId are not normalised here,
                        // so a JSON null reaches the bean as the text "null".
                        String merId = object.optString("merId");
                        String decpMerId = object.optString("decpMerId");
                        String controType = object.optString("controType");
                        bean.setMerId(merId);

                        bean.setDecpMerId(decpMerId);
                        bean.setControType(controType);

                        bean.setPayTime(object.optString("payTime"));
                        bean.setPayType(object.optString("payType"));
                        bean.setChanelType(object.optString("chanelType"));
                        bean.setPartnerOrderId(object.optString("partnerOrderId"));
                        bean.setStatus(object.optString("status"));
                        bean.setAmount(object.optString("amount"));
                        // Beans are added in response order, and the list is attached to the
                        // entity only after every entry has been read.
                        orderList.add(bean);
                    }
                    entity.setOrderList(orderList);
                    if (BrideRaPresenter.this.getView() != null) {
                        BrideRaPresenter.this.getView().onTrafficOrderListSuccess(entity);
                    }
                } catch (JSONException e) {
                    // The exception is only printed. The view gets neither success nor failure, so
                    // any loading state it shows is not cleared by this presenter.
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String errCode, String errMsg) {
                // Errors here go to onTrafficOrderListFailed, separate from the parsing failure above, which
                // notifies nothing.
                if (BrideRaPresenter.this.getView() != null) {
                    BrideRaPresenter.this.getView().onTrafficOrderListFailed(errCode, errMsg);
                }
            }
        });
    }

    /**
     * Success carries no data: the response body is ignored, and the view is only told the update
     * went through.
     */
    public void updatePaySwitch(Context mContext, JSONObject body) {
        String url = ApiEndpoints.payManage;
        SignVerifier.getInstance().requestSignAndDismiss(mContext, true, true, url, body, null, new SignVerifier.ObjectCallback() {
            @Override
            public void onSuccess(JSONObject dataObject, JSONObject bodyValue) {
                if (BrideRaPresenter.this.getView() != null) {
                    BrideRaPresenter.this.getView().onUpdatePaySwitchSuccess();
                }
            }

            @Override
            public void onError(String errCode, String errMsg) {
                if (BrideRaPresenter.this.getView() != null) {
                    BrideRaPresenter.this.getView().onUpdatePaySwitchFailed(errCode, errMsg);
                }
            }
        });
    }

    /**
     * As in updatePaySwitch, nothing from the response is used; only the outcome reaches the view.
     */
    public void setDefaultPayCard(Context mContext, JSONObject body) {
        String url = ApiEndpoints.payWaySet;
        SignVerifier.getInstance().requestSignAndDismiss(mContext, true, true, url, body, null, new SignVerifier.ObjectCallback() {
            @Override
            public void onSuccess(JSONObject dataObject, JSONObject bodyValue) {
                if (BrideRaPresenter.this.getView() != null) {
                    BrideRaPresenter.this.getView().onSetDefaultPayCardSuccess();
                }
            }

            @Override
            public void onError(String errCode, String errMsg) {
                if (BrideRaPresenter.this.getView() != null) {
                    BrideRaPresenter.this.getView().onSetDefaultPayCardFailed(errCode, errMsg);
                }
            }
        });
    }

    /**
     * The raw dataObject is handed to the view, which must do all parsing of the payment result
     * itself.
     */
    public void bankCardPay(Context mContext, JSONObject body) {
        String url = ApiEndpoints.payDeskPay;
        // Uses true, false rather than the true, true pair that payQrcodeOrder uses.
        SignVerifier.getInstance().requestSignAndDismiss(mContext, true, false, url, body, null, new SignVerifier.ObjectCallback() {
            @Override
            public void onSuccess(JSONObject dataObject, JSONObject bodyValue) {
                if (BrideRaPresenter.this.getView() == null) {
                    return;
                }
                BrideRaPresenter.this.getView().onBankCardPaySuccess(dataObject);
            }

            @Override
            public void onError(String errCode, String errMsg) {
                if (BrideRaPresenter.this.getView() == null) {
                    return;
                }
                BrideRaPresenter.this.getView().onBankCardPayFailed(errCode, errMsg);
            }
        });
    }

    /**
     * isDismiss and isCardOpen are forwarded as the two SignVerifier flags, so unlike most methods
     * here the caller controls both.
     */
    public void updateIdentity(Context mContext, final boolean isDismiss, boolean isCardOpen, final String bsn, final String idCardInfo, final String userFaceImg) {
        JSONObject body = new JSONObject();
        try {
            String url;
            // With verification on, the url is built from PathConfig.tempPath instead of an
            // ApiEndpoints constant, and both openIds are sent.
            if (AppConfig2.verifyEnabled) {
                url = PathConfig.tempPath + "api/basic/other/update";
                body.put("openIdMain", AppConfig2.userInfo.getOpenId());
                body.put("openIdRel", AppConfig2.userInfo.getOtherPersonOpenId());
            } else {
                url = ApiEndpoints.carrierUpdateV1;
                body.put("openId", AppConfig2.userInfo.getOpenId());
            }
            body.put("deviceId", DeviceUtils.getDeviceId(mContext));
            body.put("bsn", bsn);
            body.put("deviceName", DeviceUtils.getDeviceName());
            body.put("carrierTypeId", 1);
            // idCardInfo is put as given; a null value removes the key under org.json put
            // semantics rather than sending an empty field.
            body.put("idcardAuthData", idCardInfo); //身份证信息
            // The face image travels in a separate extra object; this is the only request in this
            // class that passes a non-null extra object to SignVerifier.
            JSONObject extJsonObject = new JSONObject();
            extJsonObject.put("userFaceImg", userFaceImg);
            SignVerifier.getInstance().requestSignAndDismiss(mContext, isDismiss, isCardOpen,
                    url, body, extJsonObject, new SignVerifier.ObjectCallback() {
                        @Override
                        public void onSuccess(JSONObject dataObject, JSONObject bodyValue) {
                            //返回成功账号信息（包含openId等）
                            String szsfId = dataObject.optString("szsfId");
                            // Both ids come through optString, so a missing id arrives as "" in
                            // the entity.
                            String openId = dataObject.optString("openId");
                            BrideRaReceiveResultEntity entity = new BrideRaReceiveResultEntity();
                            entity.setSzsfId(szsfId);
                            entity.setOpenId(openId);
                            // verifyEnabled is read again when the response arrives, not taken
                            // from the value used to build the request; bindingStatus falls back
                            // to 0 when missing.
                            if (AppConfig2.verifyEnabled) {
                                int bindingStatus = dataObject.optInt("bindingStatus");
                                entity.setBindingStatus(bindingStatus);
                            }

                            if (BrideRaPresenter.this.getView() != null) {
                                BrideRaPresenter.this.getView().onUpdateIdentitySuccess(entity);
                            }
                        }

                        @Override
                        public void onError(String errCode, String errMsg) {
                            if (BrideRaPresenter.this.getView() != null) {
                                // The message is passed before the code here, as in
                                // requestQrcode, not code first as in the other error callbacks.
                                BrideRaPresenter.this.getView().onUpdateIdentityFailed(errMsg, errCode);
                            }
                        }
                    });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * isStepJump is not sent to the server; it is held by the callback and returned unchanged to
     * onPayDeskCardListSuccess.
     */
    public void queryPayDeskCardList(Context mContext, JSONObject body, final boolean isStepJump) {
        String url = ApiEndpoints.payDeskQuery;
        // Both flags are false here, as in queryTrafficOrderList.
        SignVerifier.getInstance().requestSignAndDismiss(mContext, false, false, url, body, null, new SignVerifier.ObjectCallback() {
            @Override
            public void onSuccess(JSONObject dataObject, JSONObject bodyValue) {
                BrideRaPayDeskCardListEntity entity = new BrideRaPayDeskCardListEntity();

                JSONArray jsonArray = dataObject.optJSONArray("list");

                List<BrideRaPayDeskCardListEntity.PayDeskCardInfo> cardList = new ArrayList<>();

                // A missing or non-array list gives a length of 0, so the view still gets an
                // entity with an empty card list.
                int length = jsonArray == null ? 0 : jsonArray.length();
                for (int i = 0; i < length; i++) {
                    BrideRaPayDeskCardListEntity.PayDeskCardInfo deskCardInfo = new BrideRaPayDeskCardListEntity.PayDeskCardInfo();

                    JSONObject cardJsonObject = jsonArray.optJSONObject(i);

                    // Every card field, including balance and the status flags, is kept as a
                    // string; missing keys become "".
                    deskCardInfo.setIsEwallet(cardJsonObject.optString("isEwallet"));
                    deskCardInfo.setOpenStatus(cardJsonObject.optString("openStatus"));
                    deskCardInfo.setIsPay(cardJsonObject.optString("isPay"));
                    deskCardInfo.setBalance(cardJsonObject.optString("balance"));
                    deskCardInfo.setBankCard(cardJsonObject.optString("bankCard"));
                    deskCardInfo.setBankName(cardJsonObject.optString("bankName"));
                    deskCardInfo.setCardId(cardJsonObject.optString("cardId"));
                    deskCardInfo.setCardType(cardJsonObject.optString("cardType"));
                    deskCardInfo.setBankCardTail(cardJsonObject.optString("bankCardTail"));
                    deskCardInfo.setBankIcon(cardJsonObject.optString("bankIcon"));
                    deskCardInfo.setEnBankCard(cardJsonObject.optString("enBankCard"));
                    deskCardInfo.setSignNo(cardJsonObject.optString("signNo"));
                    deskCardInfo.setBindStatus(cardJsonObject.optString("bindStatus"));
                    deskCardInfo.setIsDecpOpen(cardJsonObject.optString("isDecpOpen"));

                    cardList.add(deskCardInfo);
                }
                // The list is set after the loop, so the entity's card order matches the server's
                // array.
                entity.setList(cardList);
                if (BrideRaPresenter.this.getView() != null) {
                    BrideRaPresenter.this.getView().onPayDeskCardListSuccess(entity, isStepJump);
                }
            }

            @Override
            public void onError(String errCode, String errMsg) {
                if (BrideRaPresenter.this.getView() == null) {
                    return;
                }
                BrideRaPresenter.this.getView().onPayDeskCardListFailed(errCode, errMsg);
            }
        });
    }

    /**
     * No code routing is done here: every successful response passes its code, message and raw
     * data straight to onDecpPayResult.
     */
    public void decpPay(Context mContext, JSONObject body) {
        String url = ApiEndpoints.digiTokenPay;
        // The JsonCallback form is used so the view receives the server's result code even when
        // the request itself succeeds.
        SignVerifier.getInstance().requestSignWithJsonCallback(mContext, true, false, url, body, null, new SignVerifier.JsonCallback() {
            @Override
            public void onSuccess(String code, String msg, JSONObject dataBody, JSONObject bodyValue) {
                if (BrideRaPresenter.this.getView() != null) {
                    BrideRaPresenter.this.getView().onDecpPayResult(code, msg, dataBody);
                }
            }

            @Override
            public void onError(String errCode, String errMsg) {
                if (BrideRaPresenter.this.getView() != null) {
                    BrideRaPresenter.this.getView().onDecpPayFailed(errCode, errMsg);
                }
            }
        });
    }

    /**
     * isCardOpen is forwarded as the first SignVerifier flag and the second is fixed false; the
     * body comes from the caller.
     */
    public void requestSceneAuth(Context mContext, boolean isCardOpen, JSONObject body) {
        String url = ApiEndpoints.sceneAuthQueryV1;
        SignVerifier.getInstance().requestSignAndDismiss(mContext, isCardOpen, false, url, body, null, new SignVerifier.ObjectCallback() {
            @Override
            public void onSuccess(JSONObject dataObject, JSONObject bodyValue) {
                JSONArray jsonArray = dataObject.optJSONArray("batchQueryResult");
                int length = jsonArray != null ? jsonArray.length() : 0;
                for (int i = 0; i < length; i++) { //遍历JSONArray/
                    JSONObject dataValue = jsonArray.optJSONObject(i);
                    String scene = dataValue.optString("scene");
                    // Only entries whose scene is "custom_segment" produce a prompt, one call per
                    // match, so the view may get none, one or several calls.
                    if ("custom_segment".equals(scene)) {
                        BrideRaSceneAuthEntity.SceneAuthBean bean = new BrideRaSceneAuthEntity.SceneAuthBean();
                        String isAuth = dataValue.optString("isAuth");
                        String isShow = dataValue.optString("isShow");
                        String showContent = dataValue.optString("showContent");

                        String isNeedPrompt = dataValue.optString("isNeedPrompt");
                        String appName = dataValue.optString("appName");
                        String appIcon = dataValue.optString("appIcon");
                        String termsInfo = dataValue.optString("termsInfo");
                        String termsSourceInfo = dataValue.optString("termsSourceInfo");

                        // The bean's fields are set directly, and each holds the raw string, with
                        // "" for any missing key.
                        bean.isAuth = isAuth;
                        bean.isShow = isShow;
                        bean.showContent = showContent;
                        bean.isNeedPrompt = isNeedPrompt;
                        bean.appName = appName;
                        bean.appIcon = appIcon;
                        bean.termsInfo = termsInfo;
                        bean.termsSourceInfo = termsSourceInfo;
                        // When no entry matches, neither onSceneAuthPrompt nor any other view
                        // method is called for this response.
                        if (BrideRaPresenter.this.getView() != null) {
                            BrideRaPresenter.this.getView().onSceneAuthPrompt(bean);
                        }
                    }
                }
            }

            @Override
            public void onError(String errCode, String errMsg) {
                if (BrideRaPresenter.this.getView() != null) {
                    // This shares its error callback with requestSceneAuthStatus, so the view cannot
                    // tell which query failed from the callback alone.
                    BrideRaPresenter.this.getView().onSceneAuthFailed(errCode, errMsg);
                }
            }
        });
    }

    /**
     * Both flags come from the caller, and the response is read from the same batchQueryResult key
     * as in requestSceneAuth.
     */
    public void requestSceneAuthStatus(Context mContext, boolean isCardOpen, boolean isSend, JSONObject body) {
        String url = ApiEndpoints.sceneAuthQueryV2;
        SignVerifier.getInstance().requestSignAndDismiss(mContext, isCardOpen, isSend, url, body, null, new SignVerifier.ObjectCallback() {
            @Override
            public void onSuccess(JSONObject dataObject, JSONObject bodyValue) {
                JSONArray jsonArray = dataObject.optJSONArray("batchQueryResult");
                int length = jsonArray != null ? jsonArray.length() : 0;
                for (int i = 0; i < length; i++) { //遍历JSONArray/
                    JSONObject dataValue = jsonArray.optJSONObject(i);
                    String scene = dataValue.optString("scene");
                    // isShow is read for every entry but only used when the scene is
                    // "globalSwitch"; all other entries are skipped.
                    String isShow = dataValue.optString("isShow");
                    if ("globalSwitch".equals(scene)) {
                        // Only isShow is set on this bean, so its other fields keep their defaults
                        // when it reaches onSceneAuthShow.
                        BrideRaSceneAuthEntity.SceneAuthBean bean = new BrideRaSceneAuthEntity.SceneAuthBean();
                        bean.isShow = isShow;
                        if (BrideRaPresenter.this.getView() != null) {
                            // Each "globalSwitch" entry fires its own onSceneAuthShow call, and
                            // none fires if no entry matches.
                            BrideRaPresenter.this.getView().onSceneAuthShow(bean);
                        }
                    }
                }
            }

            @Override
            public void onError(String errCode, String errMsg) {
                if (BrideRaPresenter.this.getView() != null) {
                    BrideRaPresenter.this.getView().onSceneAuthFailed(errCode, errMsg);
                }
            }
        });
    }
}
