/*
 * Thin wrappers that open a private SharedPreferences file by name through the application context
 * and read or write one string or boolean entry.
 */
package com.belrimex.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.belrimex.application.BaseApplication;

/**
 * SharedPreferences 读写：name 为文件名，key 为条目名
 */
public class PreferencesUtils {

    private static SharedPreferences getPreferences(String name) {
        return BaseApplication.getInstance().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public static String getStringPreferences(String name, String key, String defValue) {
        return getPreferences(name).getString(key, defValue);
    }

    public static void setStringPreferences(String name, String key, String value) {
        // commit writes to disk on the calling thread before returning, and its success flag is
        // dropped.
        getPreferences(name).edit().putString(key, value).commit();
    }

    public static Boolean getBooleanPreferences(String name, String key, boolean defValue) {
        return getPreferences(name).getBoolean(key, defValue);
    }

    public static void setBooleanPreferences(String name, String key, Boolean value) {
        // value is unboxed for putBoolean, so it must not be null.
        getPreferences(name).edit().putBoolean(key, value).commit();
    }
}
