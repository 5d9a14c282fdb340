/*
 * Lists and deletes the "other person" records linked to the openId held in AppConfig2.userInfo.
 * Both methods build their own request body from the device id, the device name and that openId,
 * then send it through the SignVerifier singleton to a path under PathConfig.tempPath. Both report
 * to a DigitalIdOtherPersonView and route failures to onOtherPersonError. The caller's two boolean
 * arguments are passed unchanged to requestSignAndDismiss. Deleting only tells the view to clear
 * its entries; it does not re-run the list query.
 */
package app.bridera.wallet;

import android.content.Context;

import com.lorriren.xaid.module.receive.bean.BrideRaReceiveOtherPersonAddEntity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.api.endpoints.AppConfig2;
import app.api.endpoints.PathConfig;
import app.identity.auth.SignVerifier;
import app.identity.callback.DigitalIdOtherPersonView;
import app.identity.callback.DigitalIdSyncView;
import app.logging.DeviceUtils;
import app.ui.mvp.BasePresenter;

/**
 * 描述:他人列表查询与删除
 */
public class ReceiveOtherPersonPresenter extends BasePresenter<DigitalIdOtherPersonView> implements DigitalIdSyncView {
        public void queryOtherList(final Context context, boolean mIsShowLoading, boolean isLoadingShow) {
                try {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("deviceId", DeviceUtils.getDeviceId(context));
                        jsonObject.put("deviceName", DeviceUtils.getDeviceName());
                        // AppConfig2.userInfo is read directly, so it must be non-null before this
                        // method is called.
                        jsonObject.put("openIdMain", AppConfig2.userInfo.getOpenId());

                        SignVerifier signUtils = SignVerifier.getInstance();
                        String url = PathConfig.tempPath + "api/basic/other/list";
                        signUtils.requestSignAndDismiss(context, mIsShowLoading, isLoadingShow, url, jsonObject, null, new SignVerifier.ObjectCallback() {

                                @Override
                                public void onSuccess(JSONObject jsonObject1, JSONObject jsonObject2) {
                                        JSONArray jsonArray = jsonObject1.optJSONArray("otherList");
                                        BrideRaReceiveOtherPersonAddEntity brideRaReceiveOtherPersonAddEntity;
                                        JSONObject jsonObject;
                                        ArrayList<BrideRaReceiveOtherPersonAddEntity> brideRaReceiveOtherPersonAddEntityList = new ArrayList<>();

                                        // A missing or non-array otherList gives length 0, and the
                                        // resulting empty list is still delivered to the view.
                                        int length = null == jsonArray ? 0 : jsonArray.length();
                                        for (int i = 0; i < length; i++) {
                                                // jsonObject is reset on each pass, so a failed read
                                                // never reuses the previous element's values.
                                                jsonObject = null;
                                                try {
                                                        jsonObject = jsonArray.getJSONObject(i);
                                                } catch (JSONException e) {
                                                        e.printStackTrace();
                                                }

                                                brideRaReceiveOtherPersonAddEntity = new BrideRaReceiveOtherPersonAddEntity();
                                                // Eight fields are copied per element, with
                                                // optString turning absent keys into empty strings,
                                                // and the list keeps the server's order.
                                                brideRaReceiveOtherPersonAddEntity.setUserName(jsonObject.optString("userName"));
                                                brideRaReceiveOtherPersonAddEntity.setCtid(jsonObject.optString("ctid"));
                                                brideRaReceiveOtherPersonAddEntity.setOpenId(jsonObject.optString("openId"));
                                                brideRaReceiveOtherPersonAddEntity.setSzsfBidStatus(jsonObject.optString("szsfBidStatus"));
                                                brideRaReceiveOtherPersonAddEntity.setSzsfId(jsonObject.optString("szsfId"));
                                                brideRaReceiveOtherPersonAddEntity.setSzsfStatus(jsonObject.optString("szsfStatus"));
                                                brideRaReceiveOtherPersonAddEntity.setRelation(jsonObject.optString("relation"));
                                                brideRaReceiveOtherPersonAddEntity.setStatus(jsonObject.optString("status"));
                                                brideRaReceiveOtherPersonAddEntityList.add(brideRaReceiveOtherPersonAddEntity);
                                        }

                                        if (null != getView()) getView().onOtherPersonsLoaded(brideRaReceiveOtherPersonAddEntityList);
                                }

                                @Override
                                public void onError(String code, String message) {
                                        if (null != getView()) getView().onOtherPersonError(code,message);
                                }
                        });
                } catch (JSONException e) {
                        // A JSONException while building the body is printed and no request is
                        // sent, so the view receives no callback.
                        e.printStackTrace();
                }
        }

        public void deleteOtherPerson(final Context context, String openIdRel, boolean mIsShowLoading, boolean isLoadingShow){
                try {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("deviceId", DeviceUtils.getDeviceId(context));
                        jsonObject.put("deviceName", DeviceUtils.getDeviceName());
                        jsonObject.put("openIdMain", AppConfig2.userInfo.getOpenId());
                        // openIdRel names the linked person to remove and is sent alongside the
                        // same device and openIdMain fields as the list query.
                        jsonObject.put("openIdRel", openIdRel);

                        SignVerifier signUtils = SignVerifier.getInstance();
                        String url = PathConfig.tempPath + "api/basic/other/delete";
                        signUtils.requestSignAndDismiss(context, mIsShowLoading, isLoadingShow, url, jsonObject, null, new SignVerifier.ObjectCallback() {

                                @Override
                                public void onSuccess(JSONObject jsonObject, JSONObject jsonObject1) {
                                        // Success clears the view's entries without reading either
                                        // reply object; a fresh list needs a separate
                                        // queryOtherList call.
                                        if (null != getView()) getView().clearOtherPersons();
                                }

                                @Override
                                public void onError(String code, String message) {
                                        if (null != getView()) getView().onOtherPersonError(code,message);
                                }
                        });
                } catch (JSONException e) {
                        e.printStackTrace();
                }
        }
}
