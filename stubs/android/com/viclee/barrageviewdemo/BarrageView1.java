/*
 * Stand-in for com.viclee.barrageviewdemo.BarrageView1, an outside barrage ("danmaku") view that
 * no package registry serves. Written from its one caller (PlayFragmentDialog): it lays out as a
 * view group from XML, init(list) replaces the messages and starts them flying, insert(text) sends
 * one new message at once.
 */
package com.viclee.barrageviewdemo;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Random;

/**
 * Messages fly from the right edge to the left, one every INTERVAL ms, on random rows, looping
 * through the list given to init.
 */
public class BarrageView1 extends FrameLayout {

    private static final long INTERVAL = 1200;
    private static final long FLY_TIME = 6000;
    private static final int ROWS = 6;

    private final ArrayList<String> messages = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Random random = new Random();
    private int next;

    private final Runnable sendNext = new Runnable() {
        @Override
        public void run() {
            if (!messages.isEmpty()) {
                if (next >= messages.size()) {
                    next = 0;
                }
                fly(messages.get(next++));
            }
            handler.postDelayed(this, INTERVAL);
        }
    };

    public BarrageView1(Context context) {
        super(context);
    }

    public BarrageView1(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BarrageView1(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Replaces the messages with list and starts sending them from the first.
     */
    public void init(ArrayList<String> list) {
        messages.clear();
        if (list != null) {
            messages.addAll(list);
        }
        next = 0;
        handler.removeCallbacks(sendNext);
        handler.post(sendNext);
    }

    /**
     * Sends text now and keeps it among the messages that loop.
     */
    public void insert(String text) {
        messages.add(text);
        fly(text);
    }

    private void fly(String text) {
        final TextView tv = new TextView(getContext());
        tv.setText(text);
        tv.setTextColor(Color.WHITE);
        tv.setShadowLayer(2, 1, 1, Color.BLACK);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        tv.setSingleLine(true);
        LayoutParams lp = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        int rowHeight = getHeight() > 0 ? getHeight() / ROWS : 0;
        lp.topMargin = rowHeight * random.nextInt(ROWS);
        addView(tv, lp);
        int width = getWidth();
        tv.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
        ObjectAnimator animator = ObjectAnimator.ofFloat(tv, "translationX", width, -tv.getMeasuredWidth());
        animator.setDuration(FLY_TIME);
        animator.setInterpolator(new LinearInterpolator());
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                removeView(tv);
            }
        });
        animator.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        handler.removeCallbacks(sendNext);
    }
}
