package com.alvorio.app.util;

import com.google.gson.Gson;

/**
 * One shared Gson instance for every reply and message the app serialises.
 */
public class GsonWrap {

    private static final Gson GSON = new Gson();

    private GsonWrap() {
    }

    public static String toJson(Object obj) {
        return GSON.toJson(obj);
    }
}
