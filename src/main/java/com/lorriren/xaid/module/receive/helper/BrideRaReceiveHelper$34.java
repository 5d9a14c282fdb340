package com.lorriren.xaid.module.receive.helper;

import android.app.Activity;
import android.text.TextUtils;

import com.meldavik.live.MeldavikHelper;

import image.compress2.CompressPredicate;
import image.compress2.ImageCompressor2;
import app.logging.ToastUtils;
import app.identity.auth.SignVerifier;

/**
 * This callback takes the face capture result and turns the image file into mBitmapToBase64 for
 * the QR code step.
 */
public class BrideRaReceiveHelper$34 implements MeldavikHelper.IBASFaceCallback {
    public final BrideRaReceiveHelper this$0;
    public final Activity val$activity;

    public BrideRaReceiveHelper$34(BrideRaReceiveHelper helper, Activity activity) {
        this.this$0 = helper;
        this.val$activity = activity;
    }

    @Override
    public void onBASFaceCallbackFail(Activity activity, String code, String msg) {
        // On failure, code is ignored and only msg is shown. No helper callback fires.
        SignVerifier.getInstance().dismissLoading();
        ToastUtils.showText(msg);
    }

    @Override
    public void onBASFaceCallbackSuccess(Activity activity, String imagePath) {
        SignVerifier.getInstance().dismissLoading();
        // The loading is dismissed before compression starts. The first pass keeps quality 100;
        // the re-encode at 80 happens in $34$1.
        ImageCompressor2.with(this.val$activity).load(imagePath).setQuality(100).setPredicate(new CompressPredicate() {
            @Override
            public boolean accept(String path) {
                // The predicate rejects empty paths and any ".gif" path, in any letter case.
                return !TextUtils.isEmpty(path) && !path.toLowerCase().endsWith(".gif");
            }
        }).setListener(new BrideRaReceiveHelper$34$1(this)).launch();
    }
}
