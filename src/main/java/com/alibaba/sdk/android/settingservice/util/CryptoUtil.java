/*
 * Seals and opens setting-cache text under a key string. encrypt and decrypt share the same key
 * derivation and byte layout, so only text made by encrypt with the same key opens again. A fresh
 * IV per call means encrypting the same text twice gives different output.
 */
package com.alibaba.sdk.android.settingservice.util;

import android.text.TextUtils;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Text encryption for the setting cache: AES-256/GCM under the SHA-256 of the key, a random
 * 12-byte IV in front of the cipher text, the whole Base64 (no line breaks). Any failure,
 * including a wrong key or altered text, gives "".
 */
public class CryptoUtil {

    private static final String TRANSFORMATION = "AES/GCM/NoPadding";
    private static final int IV_LENGTH = 12;
    /**
     * A 128-bit tag adds 16 bytes, so the output is 12 + text bytes + 16. For example, "abc" gives
     * 31 bytes, which is 44 Base64 characters.
     */
    private static final int TAG_BITS = 128;
    private static final SecureRandom RANDOM = new SecureRandom();

    private CryptoUtil() {
    }

    public static String encrypt(String key, String text) {
        if (TextUtils.isEmpty(key) || text == null) {
            return "";
        }
        try {
            byte[] iv = new byte[IV_LENGTH];
            // A GCM IV must not repeat under one key, so a new one is drawn from the shared
            // SecureRandom on each call.
            RANDOM.nextBytes(iv);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, secretKey(key), new GCMParameterSpec(TAG_BITS, iv));
            byte[] sealed = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
            byte[] out = new byte[IV_LENGTH + sealed.length];
            System.arraycopy(iv, 0, out, 0, IV_LENGTH);
            System.arraycopy(sealed, 0, out, IV_LENGTH, sealed.length);
            return Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (Exception e) {
            return "";
        }
    }

    public static String decrypt(String key, String text) {
        if (TextUtils.isEmpty(key) || TextUtils.isEmpty(text)) {
            return "";
        }
        try {
            byte[] in = Base64.decode(text.trim(), Base64.NO_WRAP);
            // Input this short cannot hold any cipher text or tag, so it is refused before a
            // cipher is built.
            if (in.length <= IV_LENGTH) {
                return "";
            }
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, secretKey(key), new GCMParameterSpec(TAG_BITS, in, 0, IV_LENGTH));
            // doFinal checks the tag before returning, so a wrong key or any changed byte throws
            // and ends in "".
            byte[] plain = cipher.doFinal(in, IV_LENGTH, in.length - IV_LENGTH);
            return new String(plain, StandardCharsets.UTF_8);
        } catch (Exception e) {
            return "";
        }
    }

    private static SecretKeySpec secretKey(String key) throws Exception {
        // SHA-256 always yields 32 bytes, so a key string of any length becomes a 256-bit AES key.
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8));
        return new SecretKeySpec(digest, "AES");
    }
}
