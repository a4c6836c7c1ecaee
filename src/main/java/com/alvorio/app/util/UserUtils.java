/*
 * Builds Base64 login strings: user names join ACCESS_FROM_USER, device id, user sequence and an
 * optional key with colons, and the password pairs an HMAC-SHA1 of the current millisecond time
 * with that time.
 */
package com.alvorio.app.util;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

public class UserUtils {

    /**
     * 用户标识
     */
    public static int ACCESS_FROM_USER;

    /**
     * For example, ACCESS_FROM_USER 1, devId "d" and userseq "u" encode "1:d:u". ACCESS_FROM_USER
     * is 0 until it is assigned.
     */
    public static String getUserName(String userseq, String devId) {

        return Base64Utils.encode(new StringBuffer().append(ACCESS_FROM_USER).append(":")
                .append(devId).append(":").append(userseq).toString());
    }

    public static String getUserName(String userseq, String devId, String recKey) {

        return Base64Utils.encode(new StringBuffer().append(ACCESS_FROM_USER).append(":")
                .append(devId).append(":").append(userseq).append(":").append(recKey).toString());
    }

    /**
     * The current millis are signed with the device id as the HMAC key, and the result is encoded
     * as "signature:millis". It throws if HMAC-SHA1 is unavailable or the key is rejected.
     */
    public static String getPassord(String devId) throws InvalidKeyException, NoSuchAlgorithmException {
        long tm = System.currentTimeMillis();
        //使用设备ID 对tm做HmacSHA1签名
        return Base64Utils.encode(new StringBuffer().append(HmacSHA1Utils.hmacSha1(devId.getBytes(Constants.UTF8), String.valueOf(tm).getBytes(Constants.UTF8))).append(":")
                .append(tm).toString());
    }
}
