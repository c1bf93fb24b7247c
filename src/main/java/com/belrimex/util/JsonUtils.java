/*
 * Gson conversions that map failures and missing values to null, an empty string or zero.
 */
package com.belrimex.util;

import com.google.gson.Gson;
import com.google.gson.JsonElement;

/**
 * Gson 解析工具
 */
public class JsonUtils {

    /**
     * 解析失败时返回 null
     */
    public static <T> T fromJson(String json, Class<T> clazz) {
        try {
            // Any parse or type-mismatch exception is logged and becomes null, so callers check
            // for null instead of catching.
            return new Gson().fromJson(json, clazz);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 元素为空或 JSON null 时返回 ""
     */
    public static String getJsonString(JsonElement element) {
        if (element == null || element.isJsonNull()) {
            return "";
        }
        return element.getAsString();
    }

    /**
     * 元素为空或 JSON null 时返回 0
     */
    public static int getJsonInt(JsonElement element) {
        if (element == null || element.isJsonNull()) {
            return 0;
        }
        // A non-numeric value such as "abc" still throws NumberFormatException from getAsInt.
        return element.getAsInt();
    }
}
