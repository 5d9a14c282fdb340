/*
 * Makes a signature: the four values are sorted, joined with no separators, and their UTF-8 bytes
 * are hashed with SHA-1 into lower-case hex by HexUtil.
 */
package com.dalvalia.cwy.wechat.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import com.dalvalia.encrypt.util.HexUtil;

/**
 * 微信卡券签名：参数值按字典序排序后拼接，取SHA1（小写十六进制），与signType "SHA1" 对应
 */
public class SignatureUtil {

    public static String createSign(String appId, String nonceStr, String timeStamp, String cardType) {
        String[] values = {appId, nonceStr, timeStamp, cardType};
        // Only the values themselves are sorted, not names, so the order of the arguments does not
        // change the result. A null value makes the sort throw.
        Arrays.sort(values);
        StringBuilder joined = new StringBuilder();
        for (String value : values) {
            joined.append(value);
        }
        try {
            return HexUtil.toHexString(MessageDigest.getInstance("SHA-1").digest(joined.toString().getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide SHA-1, so this branch is not expected to run.
            throw new IllegalStateException(e);
        }
    }
}
