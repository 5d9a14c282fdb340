/*
 * Decodes an image file in two passes. A bounds-only pass reads its size. The real decode then
 * uses the largest power-of-two sample that still keeps both sides at least as large as the
 * display's.
 */
package sdk.lib.core.camera.decode;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;

import java.io.File;

/**
 * Decodes an image file, sampled down to about the screen size.
 */
public class BitmapDecoder {

    public final Context context;

    private BitmapDecoder(Context context) {
        this.context = context;
    }

    public static BitmapDecoder with(Context context) {
        return new BitmapDecoder(context);
    }

    public Bitmap decode(File file) {
        if (file == null || !file.exists()) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getPath(), options);
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        int sample = 1;
        // E.g. a 4320x7680 image on a 1080x1920 display: sample goes 1→2→4, then 4320/8=540<1080
        // stops the loop, so the bitmap comes out 1080x1920.
        while (options.outWidth / (sample * 2) >= metrics.widthPixels && options.outHeight / (sample * 2) >= metrics.heightPixels) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(file.getPath(), options);
    }
}
