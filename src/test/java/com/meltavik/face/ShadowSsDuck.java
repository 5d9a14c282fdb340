/*
 * A Robolectric shadow for SsDuck that swaps its native calls for static DuckEngine methods, so
 * the face code runs in tests without the native library. Most calls pass on only some of their
 * arguments, and two calls return fixed values.
 */
package com.meltavik.face;

import android.content.Context;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Routes SsDuck's native methods to the DuckEngine stand-in (set for all tests in robolectric.properties). */
@Implements(SsDuck.class)
public class ShadowSsDuck {
    @Implementation
    protected String SsMobiVersn(int what) { return DuckEngine.version(what); }

    /**
     * frameno and keypartno are dropped; DuckEngine only sees the file name.
     */
    @Implementation
    protected int SsSetDatFile(String filename, int frameno, int keypartno) { return DuckEngine.setDatFile(filename); }

    @Implementation
    protected int SsMobiLicIsOk(Context context, byte[] unID, int doWork) { return DuckEngine.licenceStatus(unID); }

    @Implementation
    protected int SsMobiDinit(long[] env, int w, int h, int type, int[] status) { return DuckEngine.init(env); }

    /**
     * Always reports 0 and does not tell DuckEngine about the exit.
     */
    @Implementation
    protected int SsMobiDexit(long env) { return 0; }

    @Implementation
    protected int SsMobiFrame(byte[] inframe, int drawOn, long env) { return DuckEngine.frame(inframe); }

    /**
     * Always returns -1 and does not reach DuckEngine.
     */
    @Implementation
    protected int SsMobiIsoGo(int code, int[] result, int total, long env) { return -1; }

    @Implementation
    protected int CropImg(byte[] out, int[] rect, byte[] in, int w, int h, int bgrOrRgb, long env) {
        return DuckEngine.crop(out, rect, in, w, h);
    }

    @Implementation
    protected int RgbToJpg(byte[] rgb, int w, int h, byte[] out, int interval, int quality) {
        // The interval argument is not passed on; only the image, its size, the output buffer and
        // the quality are.
        return DuckEngine.rgbToJpg(rgb, w, h, out, quality);
    }
}
