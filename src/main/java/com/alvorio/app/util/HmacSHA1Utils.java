/*
 * Computes an HMAC-SHA1 of raw bytes and renders it as lower-case hex, getting a new Mac for each
 * call.
 */
package com.alvorio.app.util;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * HMAC-SHA1 signing.
 */
public class HmacSHA1Utils {

    private static final String ALGORITHM = "HmacSHA1";
    private static final char[] HEX = "0123456789abcdef".toCharArray();

    private HmacSHA1Utils() {
    }

    /**
     * Signs data with key and returns the 20-byte MAC as 40 lower-case hex digits.
     */
    public static String hmacSha1(byte[] key, byte[] data) throws InvalidKeyException, NoSuchAlgorithmException {
        Mac mac = Mac.getInstance(ALGORITHM);
        mac.init(new SecretKeySpec(key, ALGORITHM));
        byte[] digest = mac.doFinal(data);
        StringBuilder sb = new StringBuilder(digest.length * 2);
        for (byte b : digest) {
            // Each byte becomes its high and low nibble. The 0x0f mask cancels sign extension, so
            // byte 0xA7 (-89) gives 'a' then '7'.
            sb.append(HEX[(b >> 4) & 0x0f]).append(HEX[b & 0x0f]);
        }
        return sb.toString();
    }
}
