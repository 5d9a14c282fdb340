/*
 * Re-encodes a bitmap as JPEG at the given quality and decodes the result into a new bitmap,
 * returning null for a null, zero-width or zero-height source.
 */
package ewallet.sdk.common.ui.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;

/**
 * bitmap压缩
 */
public class BitmapCompressor {

	public static Bitmap compress(Bitmap src, int quality, boolean srcBitmapRecycle) {
		if(null == src || src.getWidth() == 0 || src.getHeight() == 0){
			return null;
		}
		
		String log_src_size = "压缩前大小" + src.getByteCount();
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		src.compress(Bitmap.CompressFormat.JPEG, quality, baos);

		byte[] bitmapBytes = baos.toByteArray();

		// Recycling waits until the JPEG bytes exist, since a recycled bitmap can no longer be
		// compressed.
		if (srcBitmapRecycle && !src.isRecycled()) {
			src.recycle();
		}

		Bitmap dest = BitmapFactory.decodeByteArray(bitmapBytes, 0, bitmapBytes.length);
		String log_dest_size = "压缩后大小" + dest.getByteCount();
		return dest;
	}
}
