/*
 * Turns a Uri into a file path: content Uris are looked up in the ContentResolver's DATA column,
 * and any other scheme gives the Uri's own path component.
 */
package app.bitmap;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * Resolves a file: or content: (MediaStore) Uri to a file path.
 */
public class UriUtils {

    public static String getPath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        // Only the content scheme goes through the resolver; file and every other scheme reach
        // uri.getPath() at the end.
        if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            String[] projection = {MediaStore.MediaColumns.DATA};
            try (Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null)) {
                // A null cursor, an empty result and a missing DATA column
                // (IllegalArgumentException from getColumnIndexOrThrow) all end in null, and
                // try-with-resources closes the cursor in each case.
                if (cursor != null && cursor.moveToFirst()) {
                    return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
                }
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
            return null;
        }
        return uri.getPath();
    }
}
