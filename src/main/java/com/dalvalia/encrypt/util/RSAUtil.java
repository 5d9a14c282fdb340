/*
 * Encrypts a byte array of any length with an already initialised Cipher by splitting it into
 * blocks of at most 117 bytes, encrypting each block with doFinal and joining the outputs in
 * order.
 */
package com.dalvalia.encrypt.util;

import java.io.ByteArrayOutputStream;

import javax.crypto.Cipher;

public class RSAUtil {

    private final static int MAX_ENCRYPT_BLOCK = 117;

    public static byte[] encrypt(Cipher cipher, byte[] data) {
        try {
            int inputLen = data.length;
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            int offSet = 0;
            byte[] cache;
            int i = 0;
            // 对数据分段加密
            while (inputLen - offSet > 0) {
                // Full blocks are taken while more than 117 bytes remain, then the rest: 250 bytes
                // gives chunks at offsets 0, 117 and 234 with lengths 117, 117 and 16. An empty
                // array skips the loop and returns an empty result.
                if (inputLen - offSet > MAX_ENCRYPT_BLOCK) {
                    cache = cipher.doFinal(data, offSet, MAX_ENCRYPT_BLOCK);
                } else {
                    cache = cipher.doFinal(data, offSet, inputLen - offSet);
                }
                out.write(cache, 0, cache.length);
                i++;
                offSet = i * MAX_ENCRYPT_BLOCK;
            }
            byte[] encryptedData = out.toByteArray();
            out.close();
            return encryptedData;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
