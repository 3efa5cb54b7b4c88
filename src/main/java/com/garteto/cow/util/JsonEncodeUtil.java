package com.garteto.cow.util;

import com.google.gson.Gson;

/**
 * Turns a params object into the JSON body of a request. Null fields are left out.
 */
public class JsonEncodeUtil {
    private static final Gson GSON = new Gson();

    public static String encode(Object params) {
        return GSON.toJson(params);
    }
}
