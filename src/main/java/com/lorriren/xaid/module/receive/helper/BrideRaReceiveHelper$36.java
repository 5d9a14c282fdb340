package com.lorriren.xaid.module.receive.helper;

import android.app.Activity;
import android.text.TextUtils;

import com.meldavik.live.MeldavikHelper;

import image.compress2.CompressPredicate;
import image.compress2.ImageCompressor2;
import app.logging.ToastUtils;
import app.identity.auth.SignVerifier;

/**
 * Same flow as $34, but the compressed image goes to doPcRealPerson instead of the QR code step.
 */
public class BrideRaReceiveHelper$36 implements MeldavikHelper.IBASFaceCallback {
    public final BrideRaReceiveHelper this$0;
    public final Activity val$activity;

    public BrideRaReceiveHelper$36(BrideRaReceiveHelper helper, Activity activity) {
        this.this$0 = helper;
        this.val$activity = activity;
    }

    @Override
    public void onBASFaceCallbackFail(Activity activity, String code, String msg) {
        // On failure, only msg is shown. code is ignored and no helper callback fires.
        SignVerifier.getInstance().dismissLoading();
        ToastUtils.showText(msg);
    }

    @Override
    public void onBASFaceCallbackSuccess(Activity activity, String imagePath) {
        SignVerifier.getInstance().dismissLoading();
        // The loading is dismissed before compression starts. The first pass keeps quality 100;
        // $36$1 re-encodes at 80.
        ImageCompressor2.with(this.val$activity).load(imagePath).setQuality(100).setPredicate(new CompressPredicate() {
            @Override
            public boolean accept(String path) {
                // The predicate rejects empty paths and any ".gif" path, in any letter case.
                return !TextUtils.isEmpty(path) && !path.toLowerCase().endsWith(".gif");
            }
        }).setListener(new BrideRaReceiveHelper$36$1(this)).launch();
    }
}
