/*
 * Builds signed carrier-binding requests and turns the replies into calls on a CarrierCallback
 * view. queryCarrierList sends this device's id and the user's open id, then parses the reply's
 * nested app and carrier arrays into BrideRaReceiveCarrierManageEntity objects for onCarrierList.
 * unbindCarrier sends one app's carriers together with a face image and reports through
 * onCarrierCode or onCarrierError. Both requests go through
 * SignVerifier.getInstance().requestSignAndDismiss, and each view call is skipped when getView()
 * returns null. A JSONException while building a request body is printed, and no view method is
 * called.
 */
package app.bridera.wallet;

import android.content.Context;

import com.lorriren.xaid.module.receive.bean.BrideRaReceiveCarrierManageEntity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.api.endpoints.ApiEndpoints;
import app.api.endpoints.AppConfig2;
import app.identity.auth.SignVerifier;
import app.identity.callback.CarrierCallback;
import app.identity.callback.SceneAuthTag;
import app.logging.DeviceUtils;
import app.ui.mvp.BasePresenter;

public class CarrierManagePresenter extends BasePresenter<CarrierCallback> implements SceneAuthTag {
    /**
     * Lists bound carriers grouped by app. carrierHardFlag is passed back unchanged to both
     * onCarrierList and onCarrierState, so the view can tell which query a reply belongs to.
     */
    @Override
    public void queryCarrierList(Context context, boolean showLoading, boolean dismissOnFinish, int carrierHardFlag) {
        try {
            JSONObject positionJson = new JSONObject();
            positionJson.put("deviceId", DeviceUtils.getDeviceId(context));
            // -1 means no filter. With -1 the body carries only deviceId and openId; any other
            // value, such as 0, is sent as carrierHardFlag:0.
            if (carrierHardFlag != -1) {
                positionJson.put("carrierHardFlag", carrierHardFlag);
            }
            positionJson.put("openId", AppConfig2.userInfo.getOpenId());

            SignVerifier.getInstance().requestSignAndDismiss(context, showLoading, dismissOnFinish, ApiEndpoints.carrierBindingListV1, positionJson, null, new SignVerifier.ObjectCallback() {
                @Override
                public void onSuccess(JSONObject jsonSubData, JSONObject jsonOriginalRes) {
                    // A missing or empty list leaves target empty, and onCarrierList is still
                    // called with that empty list.
                    JSONArray listarray = jsonSubData.optJSONArray("list");
                    List<BrideRaReceiveCarrierManageEntity> target = new ArrayList<>();
                    BrideRaReceiveCarrierManageEntity online;
                    JSONObject j;
                    if(listarray != null && listarray.length()>0){
                        int size = listarray.length();
                        for(int i=0;i<size;i++  ){
                                // An element that is not a JSON object is skipped by continue, so
                                // target can be shorter than list. An array of 3 with one bad
                                // entry gives 2 entities.
                                try {
                                    j = listarray.getJSONObject(i);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    j = null;
                                    continue;
                                }
                                online = new BrideRaReceiveCarrierManageEntity();
                                online.appId = j.optString("appId");
                                online.appName = j.optString("appName");
                               // carrierList may be absent. The null check in the inner loop
                               // condition then leaves targetc empty rather than null.
                               JSONArray listarray1=j.optJSONArray("carrierList");
                               List<BrideRaReceiveCarrierManageEntity.BrideRaReceiveCarrierItemEntity> targetc = new ArrayList<>();
                                BrideRaReceiveCarrierManageEntity.BrideRaReceiveCarrierItemEntity brideRaReceiveCarrierItem ;
                                for(int i1=0;listarray1 != null && i1<listarray1.length();i1++  ){
                                    // j is reused for the inner carrier object. The next outer
                                    // pass reassigns it from listarray before appId is read.
                                    j=listarray1.optJSONObject(i1);
                                    brideRaReceiveCarrierItem= new BrideRaReceiveCarrierManageEntity.BrideRaReceiveCarrierItemEntity();
                                    brideRaReceiveCarrierItem.bindingId =j.optString("bindingId");
                                    brideRaReceiveCarrierItem.appLogo = j.optString("appLogo");
                                    brideRaReceiveCarrierItem.appName = j.optString("appName");
                                    brideRaReceiveCarrierItem.carrierTypeId = j.optString("carrierTypeId");
                                    // optInt gives 0 when carrierHardFlag is missing or not
                                    // numeric, while the optString fields give an empty string.
                                    brideRaReceiveCarrierItem.carrierHardFlag = j.optInt("carrierHardFlag");
                                    brideRaReceiveCarrierItem.deviceId =j.optString("deviceId");
                                    brideRaReceiveCarrierItem.deviceName =j.optString("deviceName");
                                    brideRaReceiveCarrierItem.bindingTime = j.optString("bindingTime");
                                    brideRaReceiveCarrierItem.bindingStatus = j.optString("bindingStatus");
                                    targetc.add(brideRaReceiveCarrierItem);
                                }
                                online.carrierList=targetc;
                                target.add(online);
                        }

                    }
                    if (getView() != null) {
                        getView().onCarrierList(target,carrierHardFlag);
                    }

                }

                @Override
                public void onError(String errorCode, String poMsg) {
                    if (getView() != null) {
                        getView().onCarrierState(poMsg, errorCode,carrierHardFlag);
                    }
                }

            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

        /**
         * Unbinds all carriers of one app. value.appId is sent as unbindAppId, and the face image
         * goes under userFaceImg in a second JSON object passed beside the body. unbindingCode is
         * not sent; it is only handed back to onCarrierCode or onCarrierError so the view can
         * match the reply.
         */
        @Override
    public void unbindCarrier(Context context, boolean showLoading, boolean dismissOnFinish, String userBase64Img, BrideRaReceiveCarrierManageEntity value, String unbindingCode) {
        //解绑
        try {
            JSONObject positionJson = new JSONObject();
            String requesturi = ApiEndpoints.carrierUnbindingV2;

            positionJson.put("unbindAppId", value.appId);
            positionJson.put("openId", AppConfig2.userInfo.getOpenId());
            JSONArray carrierList = new JSONArray();
            List<BrideRaReceiveCarrierManageEntity.BrideRaReceiveCarrierItemEntity>  list = value.carrierList;
            // Each item of value.carrierList is copied in order, keeping only bindingId,
            // carrierTypeId, deviceId and deviceName. appLogo, appName, bindingTime and
            // bindingStatus are left out of the request.
            for(int i=0;i<list.size();i++){
                JSONObject o = new JSONObject();
                o.put("bindingId",list.get(i).bindingId);
                o.put("carrierTypeId",list.get(i).carrierTypeId);
                o.put("deviceId",list.get(i).deviceId);
                o.put("deviceName",list.get(i).deviceName);
                carrierList.put(o);
            }

            positionJson.put("carrierList", carrierList);

            JSONObject positionJsonhead = new JSONObject();
            positionJsonhead.put("userFaceImg", userBase64Img);
            SignVerifier.getInstance().requestSignAndDismiss(context, showLoading, dismissOnFinish,  requesturi, positionJson, positionJsonhead, new SignVerifier.ObjectCallback() {
                @Override
                public void onSuccess(JSONObject jsonSubData, JSONObject jsonOriginalRes) {
                    if (getView() != null) {
                        getView().onCarrierCode(unbindingCode);
                    }
                }

                @Override
                public void onError(String errorCode, String poMsg) {
                    if (getView() != null) {
                        getView().onCarrierError(poMsg, errorCode,unbindingCode);
                    }
                }

            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


}
