package com.belrimex.view;

import android.content.Context;

/**
 * One button of a row's swipe menu: its width in pixels and its background drawable.
 */
public class SwipeMenuItem {
    private final Context context;
    private int width;
    private int background;

    public SwipeMenuItem(Context context) {
        this.context = context;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setBackground(int resId) {
        this.background = resId;
    }

    int getWidth() {
        return width;
    }

    int getBackground() {
        return background;
    }

    Context getContext() {
        return context;
    }
}
