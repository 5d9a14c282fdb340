/*
 * Once CTID info has been fetched, starts the helper's openId status check for the stored activity
 * and user info. It passes itself into a new BidStatusCheckCallBack, so the later callbacks reach
 * the same helper, activity and user info.
 */
package com.lorriren.xaid.module.receive.helper;

import android.app.Activity;

import com.lorriren.xaid.module.receive.bean.BrideRaReceiveUserInfoEntity;

public class CheckOpenIdStatusCallBack implements BrideRaReceiveHelper.OnGetCtidInfoResultListener {
    public final BrideRaReceiveHelper helper;
    public final Activity activity;
    public final BrideRaReceiveUserInfoEntity userInfo;

    public CheckOpenIdStatusCallBack(BrideRaReceiveHelper helper, Activity activity, BrideRaReceiveUserInfoEntity userInfo) {
        this.helper = helper;
        this.activity = activity;
        this.userInfo = userInfo;
    }

    @Override
    public void onCtidInfoSuccess() {
        helper.checkOpenIDStatus(activity,false,false,new BidStatusCheckCallBack(this));
    }

    @Override
    public void onCtidInfoFail(String msg, String code) {
    }
}
