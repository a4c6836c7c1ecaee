package com.alvorio.app.util;

import java.util.Base64;

/**
 * Base64 of text, e.g. "2:d1:u9" gives "MjpkMTp1OQ==".
 */
public class Base64Utils {

    private Base64Utils() {
    }

    /**
     * Standard Base64 (with padding, no line breaks) of the UTF-8 bytes of text.
     */
    public static String encode(String text) {
        return Base64.getEncoder().encodeToString(text.getBytes(Constants.UTF8));
    }
}
