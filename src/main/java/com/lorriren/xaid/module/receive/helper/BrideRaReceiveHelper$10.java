package com.lorriren.xaid.module.receive.helper;

import android.app.Activity;

import com.lorriren.xaid.module.receive.bean.BrideRaReceiveUserInfoEntity;

/**
 * This listener captures the helper, the activity and the entity. On success it checks the open ID
 * status and passes a $10$1 callback.
 */
public class BrideRaReceiveHelper$10 implements BrideRaReceiveHelper.OnGetCtidInfoResultListener {
    public final BrideRaReceiveHelper this$0;
    public final Activity val$activity;
    public final BrideRaReceiveUserInfoEntity val$entity;

    public BrideRaReceiveHelper$10(BrideRaReceiveHelper helper, Activity activity, BrideRaReceiveUserInfoEntity entity) {
        this.this$0 = helper;
        this.val$activity = activity;
        this.val$entity = entity;
    }

    @Override
    public void onCtidInfoSuccess() {
        this.this$0.checkOpenIDStatus(this.val$activity, false, false, new BrideRaReceiveHelper$10$1(this));
    }

    /**
     * Failure is ignored: no toast, no callback, and no dismissal of the loading.
     */
    @Override
    public void onCtidInfoFail(String msg, String code) {
    }
}
