/*
 * Shares one Gson instance to turn JSON text into an object of the given class, returning null
 * instead of throwing on malformed input.
 */
package com.syrevex.lb.utils;

import com.google.gson.Gson;

public class GsonUtils {

    private static final Gson GSON = new Gson();

    /**
     * Null when the text can't be parsed.
     */
    public static <T> T jsonToObject(String json, Class<T> clazz) {
        try {
            return GSON.fromJson(json, clazz);
        } catch (RuntimeException e) {
            return null;
        }
    }
}
