/*
 * Converts dp to pixels with a context's display density, and reads the screen width and height in
 * pixels from the application instance's display metrics, so those two need no context.
 */
package com.belrimex.util;

import android.content.Context;
import android.util.DisplayMetrics;

import com.belrimex.application.BaseApplication;

/**
 * 屏幕尺寸与单位换算
 */
public class ScreenUtils {

    /**
     * dp 转 px（四舍五入）
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to nearest: at density 1.5, 3dp gives 4.5 + 0.5 =
        // 5.0, which becomes 5.
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * 屏幕宽度(px)
     */
    public static int getWidth() {
        return getDisplayMetrics().widthPixels;
    }

    /**
     * 屏幕高度(px)
     */
    public static int getHeight() {
        return getDisplayMetrics().heightPixels;
    }

    private static DisplayMetrics getDisplayMetrics() {
        return BaseApplication.getInstance().getResources().getDisplayMetrics();
    }
}
