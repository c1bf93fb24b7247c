/*
 * Tests strings for blankness and formats byte counts using 1024 as the step between units.
 */
package com.belrimex.util;

import java.text.DecimalFormat;

/**
 * 字符串工具
 */
public class StringUtils {

    /**
     * null、空串或只有空白时为 true
     */
    public static boolean isEmpty(String str) {
        return str == null || str.trim().length() == 0;
    }

    /**
     * 字节数转为可读大小，如 1536 → "1.50KB"
     */
    public static String getDataSize(long size) {
        // The pattern always prints two decimals, so 5,242,880 bytes becomes 5242880 / 1024 / 1024
        // = 5.0, shown as "5.00MB".
        DecimalFormat format = new DecimalFormat("###.00");
        // Negative sizes also land here and print as plain bytes.
        if (size < 1024) {
            return size + "B";
        } else if (size < 1024 * 1024) {
            return format.format(size / 1024f) + "KB";
        } else if (size < 1024 * 1024 * 1024) {
            return format.format(size / 1024f / 1024f) + "MB";
        } else {
            return format.format(size / 1024f / 1024f / 1024f) + "GB";
        }
    }
}
