/*
 * Writes a bitmap as a new image in the shared MediaStore collection. It inserts a row with a
 * timestamped name and matching MIME type, then encodes into the returned URI. It calls exactly
 * one of onSuccess or onFailure on the calling thread.
 */
package sdk.lib.core.base.util.image;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.OutputStream;

/**
 * Saves a bitmap into the photo album (MediaStore). The callback runs before saveToAlbum returns.
 */
public class ImageSaver {

    public interface SaveCallback {
        void onSuccess();

        void onFailure();
    }

    public static void saveToAlbum(Context context, Bitmap bitmap, boolean asJpeg, SaveCallback callback) {
        if (bitmap == null) {
            callback.onFailure();
            return;
        }
        ContentValues values = new ContentValues();
        // The millisecond timestamp keeps names distinct between saves, and the extension matches
        // the chosen format.
        values.put(MediaStore.Images.Media.DISPLAY_NAME, "xaid_" + System.currentTimeMillis() + (asJpeg ? ".jpg" : ".png"));
        values.put(MediaStore.Images.Media.MIME_TYPE, asJpeg ? "image/jpeg" : "image/png");
        try {
            Uri uri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            if (uri == null) {
                // A null URI means the resolver created no row, so nothing is written.
                callback.onFailure();
                return;
            }
            OutputStream out = context.getContentResolver().openOutputStream(uri);
            // Quality 100 is the best JPEG setting, and PNG is lossless anyway. compress returning
            // false means the encode failed.
            boolean written = bitmap.compress(asJpeg ? Bitmap.CompressFormat.JPEG : Bitmap.CompressFormat.PNG, 100, out);
            out.close();
            if (written) {
                callback.onSuccess();
            } else {
                callback.onFailure();
            }
        } catch (Exception e) {
            // Any exception in insert, open, encode or close reports failure, not a crash.
            callback.onFailure();
        }
    }
}
