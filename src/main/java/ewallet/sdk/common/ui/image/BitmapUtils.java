/*
 * Converts bitmaps to and from Base64 text and logs a bitmap's size and format together with the
 * screen density. toBase64 emits JPEG at quality 80 on one line; fromBase64 accepts either bare
 * Base64 or a string with one comma-separated prefix.
 */
package ewallet.sdk.common.ui.image;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.Display;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import app.logging.LogUtils2;

public class BitmapUtils {

	/**
	 * bitmap转 base64字符
	 * @param bitmap
	 * @return
	 */

	public static  String toBase64(Bitmap bitmap) {
		String base64 = null;

		if (bitmap != null) {
			ByteArrayOutputStream baos = null;
			try {
				baos = new ByteArrayOutputStream();

				/**
				 * 压缩只对保存有效果bitmap还是原来的大小
				 */
				bitmap.compress(Bitmap.CompressFormat.JPEG, 80, baos);

				baos.flush();
				baos.close();

				byte[] bitmapBytes = baos.toByteArray();
				base64 = Base64.encodeToString(bitmapBytes, Base64.NO_WRAP);
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				try {
					if (baos != null) {
						baos.flush();
						baos.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return base64;
	}

	public static Bitmap fromBase64(String content) {

		// content must not be null. Exactly one comma means a prefix such as
		// "data:image/jpeg;base64,AAAA", which splits into two parts so only "AAAA" is decoded;
		// with no comma or several commas the whole string is decoded.
		String[] split=content.split(",");

		if(split.length!=2){

			byte[] imageBytes=Base64.decode(content,Base64.DEFAULT);

			// decodeByteArray returns null when the bytes do not form a decodable image.
			return BitmapFactory.decodeByteArray(imageBytes,0,imageBytes.length);
		}

		byte[] imageBytes=Base64.decode(split[1],Base64.DEFAULT);

		return BitmapFactory.decodeByteArray(imageBytes,0,imageBytes.length);
	}

	/**
	 * 打印图片信息
	 */
	public static void logBitmapInfo(Activity activity ,Bitmap dest) {
		DisplayMetrics displayMetrics = new DisplayMetrics();
		Display display = activity.getWindowManager().getDefaultDisplay();
		display.getMetrics(displayMetrics);
		//得到屏幕dpi
		int densityDpi = displayMetrics.densityDpi;
		//bitmap占用的实际内存大小
		int byteCount = dest.getByteCount();
		// The report has one key=value pair per line and is logged under the tag "bitmap".
		StringBuffer sb=new StringBuffer();
		sb.append("width=").append(dest.getWidth());
		sb.append("\nheight=").append(dest.getHeight());
		sb.append("\ndensityDpi=").append(densityDpi);
		sb.append("\nbyteCount=").append(byteCount);
		sb.append("\nconfig=").append(dest.getConfig().toString());
		String bitmapInfo=sb.toString();
		LogUtils2.log("bitmap","bitmapInfo="+bitmapInfo);

	}

}
