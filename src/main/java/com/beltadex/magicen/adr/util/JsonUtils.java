/*
 * Wraps one shared Gson instance. fromJson turns null input and parse failures into null, so
 * callers check for null instead of catching exceptions.
 */
package com.beltadex.magicen.adr.util;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

/**
 * Gson 转换，解析失败返回 null
 */
public final class JsonUtils {
    private static final Gson GSON = new Gson();

    private JsonUtils() {
    }

    public static <T> T fromJson(String json, Class<T> cls) {
        if (json == null) {
            return null;
        }
        try {
            return GSON.fromJson(json, cls);
        } catch (JsonParseException | IllegalStateException e) {
            return null;
        }
    }

    public static String toJson(Object object) {
        return GSON.toJson(object);
    }
}
