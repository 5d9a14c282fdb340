package com.lorriren.xaid.module.receive.helper;

import android.content.Context;

import com.lorriren.xaid.module.receive.bean.BrideRaReceiveUserInfoEntity;

/**
 * Holds the context and entity so that the status check can run once the Ctid info succeeds.
 */
public class BrideRaReceiveHelper$39 implements BrideRaReceiveHelper.OnGetCtidInfoResultListener {
    public final BrideRaReceiveHelper this$0;
    public final Context val$context;
    public final BrideRaReceiveUserInfoEntity val$entity;

    public BrideRaReceiveHelper$39(BrideRaReceiveHelper helper, Context context, BrideRaReceiveUserInfoEntity entity) {
        this$0 = helper;
        val$context = context;
        val$entity = entity;
    }

    @Override
    public void onCtidInfoSuccess() {
        this$0.checkOpenIDStatus(val$context, false, false, new BrideRaReceiveHelper$39$1(this));
    }

    /**
     * A failed Ctid lookup is dropped: no callback fires and nothing is shown.
     */
    @Override
    public void onCtidInfoFail(String resmsg, String rescode) {
    }
}
