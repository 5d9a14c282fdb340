// Stand-in for Huawei ScanKit's ScanUtil (com.huawei.hms:scan, served by no registry here):
// QR codes are built and read with ZXing.
package com.huawei.hms.hmsscankit;

import android.content.Context;
import android.graphics.Bitmap;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.EncodeHintType;
import com.google.zxing.LuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.google.zxing.qrcode.QRCodeWriter;
import com.huawei.hms.ml.scan.HmsBuildBitmapOption;
import com.huawei.hms.ml.scan.HmsScan;
import com.huawei.hms.ml.scan.HmsScanAnalyzerOptions;

import java.util.EnumMap;
import java.util.Map;

public class ScanUtil {

    /** The QR codes found in the bitmap; an empty array when there is none. */
    public static HmsScan[] decodeWithBitmap(Context context, Bitmap bitmap, HmsScanAnalyzerOptions options) {
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        for (int i = 0; i < pixels.length; i++) {   // a pixel reads as drawn over white
            int a = pixels[i] >>> 24, rgb = 0;
            for (int shift = 0; shift < 24; shift += 8) {
                rgb |= ((pixels[i] >> shift & 0xff) * a + 255 * (255 - a)) / 255 << shift;
            }
            pixels[i] = 0xff000000 | rgb;
        }
        // Only QR codes are read, and neither context nor options change anything, so at most one
        // code comes back. ScanKit's decodeWithBitmap reads many code formats, limited to the scan
        // types the options name.
        HmsScan scan = decode(new RGBLuminanceSource(w, h, pixels));
        return scan == null ? new HmsScan[0] : new HmsScan[]{scan};
    }

    static HmsScan decode(LuminanceSource source) {
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
        try {
            String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source)), hints).getText();
            return new HmsScan(text);
        } catch (ReaderException e) {
            // A clean generated code that the first reading missed is read once more as a pure code.
            hints.put(DecodeHintType.PURE_BARCODE, Boolean.TRUE);
            try {
                return new HmsScan(new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source)), hints).getText());
            } catch (ReaderException pure) {
                return null;
            }
        }
    }

    public static Bitmap buildBitmap(String content, int type, int width, int height, HmsBuildBitmapOption option)
            throws WriterException {
        // Any type but QRCODE_SCAN_TYPE is refused here. ScanKit's buildBitmap also draws other
        // formats, such as one-dimensional barcodes.
        if (content == null || content.isEmpty() || type != HmsScan.QRCODE_SCAN_TYPE || width <= 0 || height <= 0) {
            throw new WriterException("cannot build code");
        }
        HmsBuildBitmapOption opt = option != null ? option : new HmsBuildBitmapOption.Creator().create();
        Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        hints.put(EncodeHintType.MARGIN, opt.margin);
        BitMatrix m;
        try {
            m = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, width, height, hints);
        } catch (com.google.zxing.WriterException e) {
            throw new WriterException(e.getMessage());
        }
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                pixels[y * width + x] = m.get(x, y) ? opt.color : opt.backgroundColor;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }
}
