package com.lorriren.xaid.module.receive.helper;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;

import image.compress2.CompressListener;
import ewallet.sdk.common.ui.image.BitmapCompressor;
import ewallet.sdk.common.ui.image.BitmapUtils;

public class BrideRaReceiveHelper$34$1 implements CompressListener {
    public final BrideRaReceiveHelper$34 this$1;

    public BrideRaReceiveHelper$34$1(BrideRaReceiveHelper$34 outer) {
        this.this$1 = outer;
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onSuccess(File file) {
        // decodeFile returns null if the file cannot be decoded.
        Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
        // The image is re-encoded at quality 80 and stored as Base64. The flag is set before
        // handlerQuickShowQrcode is called.
        this.this$1.this$0.mBitmapToBase64 = BitmapUtils.toBase64(BitmapCompressor.compress(bitmap, 80, true));
        this.this$1.this$0.mIsBASFaceCallbackSuccess = true;
        this.this$1.this$0.handlerQuickShowQrcode(this.this$1.val$activity, true);
    }

    /**
     * Compression errors are dropped with no toast or callback.
     */
    @Override
    public void onError(Throwable throwable) {
    }
}
