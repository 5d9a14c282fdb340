package com.meldavik.yuvtorgb;

/** NV21 to BGR24 conversion with rotation, and BGR/RGB byte order swap. */
public class ImageNdk {

    /**
     * size holds width and height of the NV21 frame; for 90 and 270 they are swapped on return,
     * as the output is turned clockwise by rotation degrees.
     */
    public static void nativeNV21ToBGR24(byte[] nv21, byte[] bgr, int[] size, int rotation) {
        int w = size[0], h = size[1];
        boolean swap = rotation == 90 || rotation == 270;
        int ow = swap ? h : w, oh = swap ? w : h;
        int frame = w * h;
        for (int oy = 0; oy < oh; oy++) {
            for (int ox = 0; ox < ow; ox++) {
                int x, y;
                switch (rotation) {
                    case 90: x = oy; y = h - 1 - ox; break;
                    case 180: x = w - 1 - ox; y = h - 1 - oy; break;
                    case 270: x = w - 1 - oy; y = ox; break;
                    default: x = ox; y = oy; break;
                }
                int yv = (nv21[y * w + x] & 0xff) - 16;
                int uv = frame + (y >> 1) * w + (x & ~1);
                int v = (nv21[uv] & 0xff) - 128;
                int u = (nv21[uv + 1] & 0xff) - 128;
                int c = 1192 * Math.max(yv, 0);
                int r = clamp((c + 1634 * v) >> 10);
                int g = clamp((c - 833 * v - 400 * u) >> 10);
                int b = clamp((c + 2066 * u) >> 10);
                int o = (oy * ow + ox) * 3;
                bgr[o] = (byte) b;
                bgr[o + 1] = (byte) g;
                bgr[o + 2] = (byte) r;
            }
        }
        size[0] = ow;
        size[1] = oh;
    }

    private static int clamp(int v) {
        return v < 0 ? 0 : Math.min(v, 255);
    }

    public static void BGR24ToRGB24(byte[] data) {
        for (int i = 0; i + 2 < data.length; i += 3) {
            byte t = data[i];
            data[i] = data[i + 2];
            data[i + 2] = t;
        }
    }
}
