package com.lorriren.xaid.module.receive.helper;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;

import image.compress2.CompressListener;
import ewallet.sdk.common.ui.image.BitmapCompressor;
import ewallet.sdk.common.ui.image.BitmapUtils;

public class BrideRaReceiveHelper$36$1 implements CompressListener {
    public final BrideRaReceiveHelper$36 this$1;

    public BrideRaReceiveHelper$36$1(BrideRaReceiveHelper$36 outer) {
        this.this$1 = outer;
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onSuccess(File file) {
        // decodeFile returns null if the file cannot be decoded.
        Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
        // The image is re-encoded at quality 80 and stored as Base64. Unlike $34$1, this does not
        // set mIsBASFaceCallbackSuccess before doPcRealPerson.
        this.this$1.this$0.mBitmapToBase64 = BitmapUtils.toBase64(BitmapCompressor.compress(bitmap, 80, true));
        this.this$1.this$0.doPcRealPerson(this.this$1.val$activity, true);
    }

    /**
     * Compression errors are dropped silently.
     */
    @Override
    public void onError(Throwable throwable) {
    }
}
