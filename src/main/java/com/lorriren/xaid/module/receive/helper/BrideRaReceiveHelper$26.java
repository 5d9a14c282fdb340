package com.lorriren.xaid.module.receive.helper;

import android.content.Context;

import com.lorriren.xaid.module.receive.bean.BrideRaReceiveUserInfoEntity;

/**
 * This listener captures a Context and the entity. On success it checks the open ID status with a
 * $26$1 callback.
 */
public class BrideRaReceiveHelper$26 implements BrideRaReceiveHelper.OnGetCtidInfoResultListener {
    public final BrideRaReceiveHelper this$0;
    public final Context val$context;
    public final BrideRaReceiveUserInfoEntity val$entity;

    public BrideRaReceiveHelper$26(BrideRaReceiveHelper helper, Context context, BrideRaReceiveUserInfoEntity entity) {
        this.this$0 = helper;
        this.val$context = context;
        this.val$entity = entity;
    }

    @Override
    public void onCtidInfoSuccess() {
        this.this$0.checkOpenIDStatus(this.val$context, false, false, new BrideRaReceiveHelper$26$1(this));
    }

    /**
     * Failure is ignored: nothing is shown and no callback fires.
     */
    @Override
    public void onCtidInfoFail(String msg, String code) {
    }
}
