// Stand-in for libSsDuck, the native face engine behind com.meltavik.face.SsDuck, which cannot load
// on a JVM. A plain engine: it finds no faces, crops and encodes images for real, and checks the
// licence file only as far as it can: with no file it reports "missing" (-18), with a LicenseTime in
// the past "expired" (-20), and any other file "does not match" (-188), since it cannot verify one.
// It never reports a valid licence. Test code routes SsDuck's native methods here.
package com.meltavik.face;

import android.graphics.Bitmap;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DuckEngine {
    public static final int LIC_MISSING = -18;
    public static final int LIC_EXPIRED = -20;
    public static final int LIC_NOT_MATCH = -188;

    /** Frames given to frame(); lets a caller see that frames arrived. */
    public static volatile int framesSeen;

    public static String version(int what) {
        return "stand-in";
    }

    public static int setDatFile(String path) {
        return new File(path).isFile() ? 0 : -1;
    }

    public static int licenceStatus(byte[] licPathNul) {
        String path = new String(licPathNul, StandardCharsets.UTF_8).replace("\0", "");
        File lic = new File(path);
        if (!lic.isFile()) {
            return LIC_MISSING;
        }
        try (BufferedReader r = new BufferedReader(new InputStreamReader(new FileInputStream(lic), StandardCharsets.UTF_8))) {
            String line;
            while ((line = r.readLine()) != null) {
                String[] kv = line.trim().split("\\s+");
                if (kv.length == 2 && "LicenseTime".equals(kv[0]) && !"Permanent".equals(kv[1])) {
                    Date until = new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(kv[1]);
                    if (until.before(new Date())) {
                        return LIC_EXPIRED;
                    }
                }
            }
        } catch (IOException | ParseException e) {
            return LIC_NOT_MATCH;
        }
        return LIC_NOT_MATCH;
    }

    public static int init(long[] env) {
        env[0] = 1;
        return 0;
    }

    /** Number of faces found in the BGR frame: this engine finds none. */
    public static int frame(byte[] bgr) {
        framesSeen++;
        return 0;
    }

    /** Copies the rectangle {x, y, w, h} of a 3-byte-per-pixel image of width srcW. */
    public static int crop(byte[] out, int[] rect, byte[] in, int srcW, int srcH) {
        for (int row = 0; row < rect[3]; row++) {
            System.arraycopy(in, ((rect[1] + row) * srcW + rect[0]) * 3, out, row * rect[2] * 3, rect[2] * 3);
        }
        return 0;
    }

    /** Encodes RGB bytes as a JPEG into out; returns its length. */
    public static int rgbToJpg(byte[] rgb, int w, int h, byte[] out, int quality) {
        int[] px = new int[w * h];
        for (int i = 0; i < px.length; i++) {
            px[i] = 0xff000000 | (rgb[i * 3] & 0xff) << 16 | (rgb[i * 3 + 1] & 0xff) << 8 | (rgb[i * 3 + 2] & 0xff);
        }
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        Bitmap.createBitmap(px, w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, quality, bos);
        byte[] jpg = bos.toByteArray();
        int n = Math.min(jpg.length, out.length);
        System.arraycopy(jpg, 0, out, 0, n);
        return n;
    }
}
