/*
 * Hashes UTF-8 text with MD5 and renders the 16-byte digest as hex text through HexUtil.
 */
package com.meldavik.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import com.dalvalia.encrypt.util.HexUtil;

public class Md5Util {
    /** Lowercase hex MD5 of the UTF-8 text. */
    public static String md5(String text) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return HexUtil.toHexString(d);
        } catch (NoSuchAlgorithmException e) {
            // MD5 is a required Java algorithm, so this only turns the checked exception into an
            // unchecked one.
            throw new IllegalStateException(e);
        }
    }
}
