/*
 * Public-field record of one moving text item, its TextView and its display numbers.
 */
package com.belrimex.bean;

import android.widget.TextView;

/**
 * 文本弹幕
 */
public class BarrageItem {
    public String text;
    public TextView textView;
    public int textColor;
    public int textSize;
    public int moveSpeed;
    public int textMeasuredWidth;
    public int verticalPos;

}
