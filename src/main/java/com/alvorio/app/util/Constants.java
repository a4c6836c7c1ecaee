/*
 * Supplies UTF-8 as the one shared charset for text encoding; it cannot be instantiated.
 */
package com.alvorio.app.util;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/**
 * Shared constants.
 */
public class Constants {

    public static final Charset UTF8 = StandardCharsets.UTF_8;

    private Constants() {
    }
}
