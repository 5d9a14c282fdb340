/*
 * Passes the quick openId answer to the caller's callback. On success it sends the response openId
 * with the level and bid status captured before the request. On failure it sends msg, code, bsn
 * and ctid. A null callback drops either result.
 */
package com.lorriren.xaid.module.receive.helper;

import org.json.JSONObject;

import app.identity.auth.SignVerifier;

public class QuickOpenIdBidObjectCallBack implements SignVerifier.ObjectCallback{

    public final QuickOpenIdBidApplyCallBack outer;
    public final String bsn;
    public final String ctid;

    public QuickOpenIdBidObjectCallBack(QuickOpenIdBidApplyCallBack outer, String bsn, String ctid) {
        this.outer = outer;
        this.bsn = bsn;
        this.ctid = ctid;
    }

    @Override
    public void onSuccess(JSONObject jsonObject, JSONObject extra) {
        // optString gives "" when openId is absent, and that empty value is forwarded.
        String openId = jsonObject.optString("openId");
        if (outer.callback != null){
            outer.callback.onGetOpenIdSuccess(openId,outer.szsfLevel,outer.szsfBidStatus);
        }
    }

    @Override
    public void onError(String code, String msg) {
        if (outer.callback != null){
            outer.callback.onGetOpenIdFail(msg,code,bsn,ctid);
        }
    }
}
