package com.dalvalia.encrypt.util;

import org.bouncycastle.util.encoders.Hex;

/**
 * Lower-case hex text to and from bytes.
 */
public class HexUtil {

    public static String toHexString(byte[] bytes) {
        return Hex.toHexString(bytes);
    }

    /**
     * Throws a DecoderException for text that is not hex.
     */
    public static byte[] fromHexString(String hex) {
        return Hex.decode(hex);
    }
}
