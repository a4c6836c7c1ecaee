package com.alibaba.sdk.android.settingservice.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Digest helper.
 */
public class HashUtil {

    private static final char[] HEX = "0123456789abcdef".toCharArray();

    private HashUtil() {
    }

    /**
     * SHA-256 of data as 64 lower-case hex digits; "" for null data or when the digest is
     * missing.
     */
    public static String hash(byte[] data) {
        if (data == null) {
            return "";
        }
        try {
            return toHex(MessageDigest.getInstance("SHA-256").digest(data));
        } catch (NoSuchAlgorithmException e) {
            return "";
        }
    }

    static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            sb.append(HEX[(b >> 4) & 0x0f]).append(HEX[b & 0x0f]);
        }
        return sb.toString();
    }
}
