/*
 * Builds a rectangle GradientDrawable with one solid fill colour and the same corner radius on all
 * four corners, for backgrounds made in code.
 */
package com.belrimex.util;

import android.graphics.drawable.GradientDrawable;

/**
 * 代码生成的背景
 */
public class DrawableUtils {

    /**
     * 纯色圆角矩形
     *
     * @param color  填充色
     * @param radius 圆角半径(px)
     */
    public static GradientDrawable getGradientDrawable(int color, int radius) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setColor(color);
        drawable.setCornerRadius(radius);
        return drawable;
    }
}
