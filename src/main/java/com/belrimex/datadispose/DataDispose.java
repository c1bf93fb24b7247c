package com.belrimex.datadispose;

import java.util.regex.Pattern;

/**
 * 数据校验
 */
public class DataDispose {

    /** 手机号：1 开头，第二位 3-9，共 11 位 */
    private static final Pattern CELLPHONE = Pattern.compile("^1[3-9]\\d{9}$");

    /**
     * 是否为手机号码；null 或空串为 false
     */
    public static boolean isCellphone(String str) {
        return str != null && CELLPHONE.matcher(str).matches();
    }
}
