/*
 * Helpers that check whether a server result is usable, reading its code by reflection, and
 * whether a string is a mobile number.
 */
package com.belrimex.util;

import com.belrimex.ui.ToastUtils;

import java.lang.reflect.Method;
import java.util.regex.Pattern;

/**
 * 通用处理
 */
public class CommonUtils {

    /** 手机号：1 开头，第二位 3-9，共 11 位 */
    private static final Pattern PHONE = Pattern.compile("^1[3-9]\\d{9}$");

    /**
     * 处理服务器返回结果中的异常情况：结果为空，或没有结果码（errorCode / status）时提示并返回 true，
     * 调用者不再使用该结果；结果可用时返回 false（结果码的含义由调用者判断）。
     *
     * @param result BaseDataResult、DataResult 等返回结果
     */
    public static boolean disposeSoapDataException(Object result) {
        if (result == null) {
            ToastUtils.show("数据异常，请稍后重试");
            return true;
        }
        String code = null;
        // The first of the two getters that exists decides; the loop breaks after it whether its
        // value was null or not. Other reflection failures are printed and end the search, leaving
        // code null.
        for (String getter : new String[]{"getErrorCode", "getStatus"}) {
            try {
                Method method = result.getClass().getMethod(getter);
                Object value = method.invoke(result);
                if (value != null) {
                    code = value.toString();
                }
                break;
            } catch (NoSuchMethodException e) {
                // not this kind of result, try the other code getter
            } catch (Exception e) {
                e.printStackTrace();
                break;
            }
        }
        // A null code means neither getter exists, the getter returned null, or calling it failed.
        if (code == null) {
            ToastUtils.show("数据异常，请稍后重试");
            return true;
        }
        return false;
    }

    /**
     * 是否为手机号码
     */
    public static boolean checkPhoneNo(String phone) {
        // null is never a phone number.
        return phone != null && PHONE.matcher(phone).matches();
    }
}
