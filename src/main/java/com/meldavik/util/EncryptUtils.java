/*
 * Computes an HMAC-SHA1 of UTF-8 text under a UTF-8 key and returns the MAC as hex text through
 * HexUtil.
 */
package com.meldavik.util;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import com.dalvalia.encrypt.util.HexUtil;

public class EncryptUtils {
    /** Hex text of HmacSHA1(data) under key. */
    public static String encryptHmacSHA1ToString(String data, String key) {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
            return HexUtil.toHexString(mac.doFinal(data.getBytes(StandardCharsets.UTF_8)));
        } catch (GeneralSecurityException e) {
            // The checked exception becomes unchecked, so callers need no throws clause.
            throw new IllegalStateException(e);
        }
    }
}
