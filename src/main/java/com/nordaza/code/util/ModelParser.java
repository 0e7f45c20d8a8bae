package com.nordaza.code.util;

import com.google.gson.Gson;

/**
 * JSON 转实体, 字段名即 JSON key
 */
public class ModelParser {
    private static final Gson gson = new Gson();

    /**
     * Returns null for empty or malformed JSON.
     */
    public static <T> T parseModel(String json, Class<T> cls) {
        if (CheckUtil.isEmpty(json)) {
            return null;
        }
        try {
            return gson.fromJson(json, cls);
        } catch (Exception e) {
            Log.i("parseModel failed: " + e.getMessage());
            return null;
        }
    }

    public static String toJson(Object model) {
        return gson.toJson(model);
    }
}
