/*
 * Decodes the image behind a Uri into a bitmap that fits a given box with its aspect ratio kept,
 * then rotates it by its EXIF orientation. loadScaledBitmap measures the image, computes the
 * fitted size, gets a sample factor from calculateInSampleSize, decodes the subsampled image and
 * draws it scaled onto a new bitmap of exactly that size; size or decode failures give null.
 */
package app.bitmap;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.media.ExifInterface;
import android.net.Uri;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class BitmapLoader {

    /**
     * 读取Uri对应的图片文件，根据原图像等比例缩小，最大不会超过maxWidth * maxHeight，
     * 并按照EXIF中的方向信息进行旋转
     *
     * @param maxWidth  最大宽度
     * @param maxHeight 最大高度
     * @param curConfig 输出位图的Config
     */
    public static Bitmap loadScaledBitmap(Context context, Uri uri, float maxWidth, float maxHeight, Bitmap.Config curConfig) {

        Bitmap bitmap = null;
        int image_width = 0;
        int image_height = 0;
        int inSampleSize;

        String filePath = UriUtils.getPath(context, uri);

        BitmapFactory.Options op = new BitmapFactory.Options();
        op.inJustDecodeBounds = true;    // 只读标签，如果设置为true,会返回null的bitmap,可以读取图片宽高信息

        //此处第一次解码
        bitmap = BitmapFactory.decodeFile(filePath, op);

        if (bitmap == null) {
            try {
                InputStream fis = new FileInputStream(filePath);
                try {
                    BitmapFactory.decodeStream(fis, null, op);
                } finally {
                    fis.close();
                }
            } catch (FileNotFoundException e1) {
                e1.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // The decoder sets outWidth and outHeight to -1 when it cannot read the header, which
        // triggers the EXIF fallback.
        image_height = op.outHeight;
        image_width = op.outWidth;

        // 判断是否通过options.outHeight(包含图片宽高等信息)获取失败
        // 如果失败，则通过exif标签方式获取图片的宽高
        if (image_height == -1 || image_width == -1) {
            try {
                ExifInterface exifInterface = new ExifInterface(filePath);
                // A missing tag returns the default 1, so an image without size tags is treated as
                // 1x1 here rather than falling through to the full decode below.
                image_height = exifInterface.getAttributeInt(ExifInterface.TAG_IMAGE_LENGTH, 1);
                image_width = exifInterface.getAttributeInt(ExifInterface.TAG_IMAGE_WIDTH, 1);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // 安全判断
        if (image_width <= 0 || image_height <= 0) {
            Bitmap decoded = BitmapFactory.decodeFile(filePath);
            if (decoded != null) {
                image_width = decoded.getWidth();
                image_height = decoded.getHeight();
            } else {
                return null;
            }
        }

        // 强行指定bg的宽高，所以需要计算包含宽高的情况
        float rate_image = (float) image_width / (float) image_height;
        float rate_view = maxWidth / maxHeight;
        // Fits the image inside maxWidth x maxHeight, and an image already inside keeps its size.
        // For example, 4000x3000 into 1000x1000 gives rate_image 1.33 > rate_view 1, so height =
        // 1000 / 4000 * 3000 = 750 and width = 1000.
        if (image_height > maxHeight || image_width > maxWidth) {
            if (rate_image < rate_view) {
                image_width = (int) (maxHeight / image_height * image_width);
                image_height = (int) (maxHeight);
            } else if (rate_image > rate_view) {
                image_height = (int) (maxWidth / image_width * image_height);
                image_width = (int) (maxWidth);
            } else { // 等比缩放
                image_width = (int) (maxWidth);
                image_height = (int) (maxHeight);
            }
        }

        // op still holds the source size here; 4000x3000 to 1000x750 gives a factor of 4.
        inSampleSize = calculateInSampleSize(op, image_width, image_height);

        op.inSampleSize = inSampleSize;
        // Must be false here, otherwise the next decode would again read only bounds and return a
        // null bitmap.
        op.inJustDecodeBounds = false;    // 此处很重要

        op.inPurgeable = true;
        op.inInputShareable = true;
        op.inTempStorage = new byte[16 * 1024];


        // 按照计算出来的采样率进行解码
        try {
            bitmap = BitmapFactory.decodeFile(filePath, op);

            if (bitmap == null) {
                try {
                    InputStream fis = new FileInputStream(filePath);
                    try {
                        bitmap = BitmapFactory.decodeStream(fis, null, op);
                    } finally {
                        fis.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }

        if (bitmap == null || image_height <= 0 || image_width <= 0) {
            return null;
        }

        //创建一张空白的位图，Config是可以修改的
        Bitmap bmp_ret = null;
        try {
            bmp_ret = Bitmap.createBitmap(image_width, image_height, curConfig);

        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
        if (bmp_ret == null) {
            return null;
        }

        // bitmap是实际的输入bitmap
        // bmp_ret是缩放后的输出bitmap
        float scale_bitmap_x = (float) image_width / (float) op.outWidth;
        float scale_bitmap_y = (float) image_height / (float) op.outHeight;
        Matrix matrix_bg = new Matrix();
        matrix_bg.setScale(scale_bitmap_x, scale_bitmap_y, 0, 0);

        Canvas canvas_bg = new Canvas(bmp_ret);
        canvas_bg.setMatrix(matrix_bg);

        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        canvas_bg.drawBitmap(bitmap, 0, 0, paint);

        try {
            ExifInterface exifInterface = new ExifInterface(filePath);
            int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
            Matrix matrix = new Matrix();
            // Only the three rotation orientations change the matrix, while others such as flips
            // or undefined keep the identity. A 90 or 270 rotation swaps the result's width and
            // height.
            if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                matrix.postRotate(90);
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                matrix.postRotate(180);
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                matrix.postRotate(270);
            }

            bmp_ret = Bitmap.createBitmap(bmp_ret, 0, 0, bmp_ret.getWidth(), bmp_ret.getHeight(), matrix, true);
        } catch (IOException e) {
            e.printStackTrace();
        }

        return bmp_ret;
    }

    /**
     * Starts from the smaller of the two rounded source/target ratios, then raises the factor
     * until the sampled pixel count is at most twice the target's. For example, 4000x3000 to
     * 1000x1000 gives ratios 3 and 4, so 3; 12,000,000 / 9 ≈ 1,333,333 is under 2,000,000, so 3 is
     * returned.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int wImg, int hImg) {

        final int wSrc = options.outWidth;
        final int hSrc = options.outHeight;

        int inSampleSize = 1;

        if (hSrc > hImg || wSrc > wImg) {

            final int hRatio = Math.round((float) hSrc / (float) hImg);
            final int wRatio = Math.round((float) wSrc / (float) wImg);

            inSampleSize = hRatio < wRatio ? hRatio : wRatio;
        }

        final float totalPixels = wSrc * hSrc;
        final float maxTotalPixel = wImg * hImg * 2;

        // 采样后的像素数不超过目标像素数的两倍
        while ((totalPixels / (inSampleSize * inSampleSize)) > maxTotalPixel) {
            inSampleSize += 1;
        }

        return inSampleSize;
    }
}
