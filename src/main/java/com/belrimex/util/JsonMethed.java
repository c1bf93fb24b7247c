/*
 * Null-tolerant JSON readers on Gson's tree model that parse text, narrow it to an object and read
 * a primitive as text, turning unusable input into null or an empty string.
 */
package com.belrimex.util;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * 手工读取 JSON 的方法
 */
public class JsonMethed {

    /**
     * 解析文本；不是合法 JSON 时返回 null
     */
    public static JsonElement getJsonElement(String json) {
        if (json == null) {
            return null;
        }
        try {
            // Malformed text makes Gson throw; the exception is logged and null is returned.
            return new JsonParser().parse(json);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 是 JSON 对象时返回它，否则 null
     */
    public static JsonObject getJsonObject(JsonElement element) {
        if (element != null && element.isJsonObject()) {
            return element.getAsJsonObject();
        }
        return null;
    }

    /**
     * 基本类型值的文本；空、JSON null 或非基本类型时返回 ""
     */
    public static String getJsonString(JsonElement element) {
        // JsonNull is not a primitive, so it falls through to the empty string just like objects
        // and arrays.
        if (element != null && element.isJsonPrimitive()) {
            return element.getAsString();
        }
        return "";
    }
}
