/*
 * Keeps one timestamp per listener instance and drops clicks that arrive too soon after the last
 * accepted one.
 */
package com.belrimex.util;

import android.view.View;

/**
 * 防止重复点击：距上次有效点击不足 MIN_CLICK_DELAY_TIME 毫秒的点击被忽略
 */
public abstract class NoDoubleClickListener implements View.OnClickListener {

    public static final int MIN_CLICK_DELAY_TIME = 1000;
    /** 上次有效点击的时间，-1 表示还没有点击过 */
    private long lastClickTime = -1;

    @Override
    public void onClick(View v) {
        long currentTime = System.currentTimeMillis();
        // Ignored clicks don't move the timestamp, so clicks at 0, 600 and 1100 ms run, are
        // skipped, and run.
        if (lastClickTime < 0 || currentTime - lastClickTime >= MIN_CLICK_DELAY_TIME) {
            lastClickTime = currentTime;
            onNoDoubleClick(v);
        }
    }

    protected abstract void onNoDoubleClick(View v);
}
