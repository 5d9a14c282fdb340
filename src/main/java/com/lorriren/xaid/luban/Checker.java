/*
 * Checks an image stream two ways: isJPG tests its first three bytes, and getOrientation has
 * ExifInterface parse it and maps the orientation tag to degrees; SINGLE is the stateless instance
 * both are called on.
 */
package com.lorriren.xaid.luban;

import android.media.ExifInterface;

import java.io.IOException;
import java.io.InputStream;

/**
 * JPEG detection and EXIF orientation of an image stream.
 */
public enum Checker {
    SINGLE;

    public boolean isJPG(InputStream is) {
        try {
            byte[] head = new byte[3];
            // Counts as JPEG only when one read returns all three bytes and they are FF D8 FF, the
            // JPEG start marker; the stream stays advanced past the bytes read.
            return is.read(head) == 3 && (head[0] & 0xFF) == 0xFF && (head[1] & 0xFF) == 0xD8 && (head[2] & 0xFF) == 0xFF;
        } catch (IOException e) {
            return false;
        }
    }

    /** Rotation in degrees (0, 90, 180, 270) that the EXIF orientation asks for. */
    public int getOrientation(InputStream is) {
        try {
            // A missing tag falls back to ORIENTATION_NORMAL and so to 0, as do mirrored or
            // transposed orientations, which have no case here.
            switch (new ExifInterface(is).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            return 0;
        }
    }
}
