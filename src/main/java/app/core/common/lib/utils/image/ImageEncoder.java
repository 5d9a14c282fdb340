/*
 * Encodes a bitmap as JPEG at quality 80 into memory and returns that data as Base64 text; a null
 * bitmap, or an IOException during encoding, yields null.
 */
package app.core.common.lib.utils.image;

import android.graphics.Bitmap;
import android.os.Environment;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;

public class ImageEncoder {

    static {
        String path = Environment.getExternalStorageDirectory () +File.separator+"APP_PHOTO";
    }
    
    public static String toBase64 (Bitmap bitmap) {

        String base64 = null;

        if (bitmap != null) {
            ByteArrayOutputStream baos = null;
            try {
                baos = new ByteArrayOutputStream();

                /**
                 * 压缩只对保存有效果bitmap还是原来的大小
                 */
                bitmap.compress (Bitmap.CompressFormat.JPEG, 80, baos);

                // Flush and close do nothing on a ByteArrayOutputStream, so toByteArray still
                // works after them and the repeat in finally has no effect.
                baos.flush ();
                baos.close ();

                byte[] bitmapBytes = baos.toByteArray ();
                // NO_WRAP drops the line breaks Base64 would otherwise add every 76 characters, so
                // the result is one unbroken string.
                base64 = Base64.encodeToString (bitmapBytes, Base64.NO_WRAP);
            } catch (IOException e) {
                e.printStackTrace ();
            } finally {
                try {
                    if (baos != null) {
                        baos.flush ();
                        baos.close ();
                    }
                } catch (IOException e) {
                    e.printStackTrace ();
                }
            }
        }

        return base64;
    }

}
