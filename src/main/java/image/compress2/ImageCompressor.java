/*
 * Decodes an image from an InputSource at reduced resolution, rotates JPEGs by their stored
 * orientation, and writes the result to the target file at quality 60 as JPEG or PNG. The
 * constructor reads only the bounds into width and height. compress then derives a sample size
 * from those bounds and reopens the source separately for decoding, the JPEG check and the
 * orientation read.
 */
package image.compress2;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import com.lorriren.xaid.luban.Checker;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageCompressor {

  public File file;
  public InputSource source;
  public int width;
  public int height;
  public boolean usePng;

  public ImageCompressor(InputSource source, File file, boolean usePng) throws IOException {
    this.file = file;
    this.source = source;
    this.usePng = usePng;

    BitmapFactory.Options options = new BitmapFactory.Options();
    // Only the bounds are decoded, so no pixel memory is allocated. If decoding fails, outWidth
    // and outHeight are set to -1.
    options.inJustDecodeBounds = true;
    options.inSampleSize = 1;
    BitmapFactory.decodeStream(source.open(), null, options);

    width = options.outWidth;
    height = options.outHeight;
  }

  public final Bitmap rotate(Bitmap src, int degree) {
    // create new matrix object
    Matrix matrix = new Matrix();
    // setup rotation degree
    matrix.postRotate(degree);
    // return new bitmap rotated using matrix
    return Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);
  }

  /**
   * Odd dimensions are rounded up to even in the fields themselves. The ratio of short side to
   * long side chooses the branch. For example, 4000x3000 gives scale 0.75 and largeSide 4000,
   * which falls in the 2 range. 1000x3000 gives scale about 0.333, and ceil(3000/3840) gives 1.
   */
  public final int calculateSampleSize() {
    float scale;
    int sampleSize;
    if (width % 2 == 1) {
      width += 1;
    }
    if (height % 2 == 1) {
      height += 1;
    }

    int thumbW = width % 2 == 1 ? width + 1 : width;
    int thumbH = height % 2 == 1 ? height + 1 : height;

    int largeSide = Math.max(thumbW, thumbH);
    int smallSide = Math.min(thumbW, thumbH);

    scale = (float) smallSide / largeSide;

    if (scale <= 1 && scale > 0.5625) {
      if (largeSide < 1664) {
        sampleSize = 1;
      } else if (largeSide < 4990) {
        sampleSize = 2;
      } else if (largeSide > 4990 && largeSide < 10240) {
        sampleSize = 4;
      } else {
        // A largeSide of exactly 4990 lands here, giving 4990/1280 = 3.
        sampleSize = largeSide / 1280 == 0 ? 1 : largeSide / 1280;
      }
    } else if (scale <= 0.5625 && scale > 0.5) {
      sampleSize = largeSide / 1280 == 0 ? 1 : largeSide / 1280;
    } else {
      // 自定义
      sampleSize = (int) Math.ceil(largeSide / (1280.0 / scale));
    }

    return sampleSize;
  }

  /**
   * Decodes at the computed sample size, then recycles the decoded bitmap after encoding, so the
   * Bitmap must not be reused.
   */
  public File compress() throws IOException {
    BitmapFactory.Options options = new BitmapFactory.Options();
    options.inSampleSize = calculateSampleSize();

    Bitmap tagBitmap = BitmapFactory.decodeStream(source.open(), null, options);
    ByteArrayOutputStream stream = new ByteArrayOutputStream();

    boolean isJpeg = Checker.SINGLE.isJPG(source.open());

    if (isJpeg) {
      tagBitmap = rotate(tagBitmap, Checker.SINGLE.getOrientation(source.open()));
    }

    tagBitmap.compress(usePng ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG,
        60,
        stream);
    tagBitmap.recycle();

    FileOutputStream fos = new FileOutputStream(file);
    try {
      fos.write(stream.toByteArray());
      fos.flush();
    } finally {
      fos.close();
    }
    stream.close();

    return file;
  }
}
