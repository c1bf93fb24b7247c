/*
 * A press is tracked with a task posted on a main-thread Handler for the system long-press
 * timeout. If the task runs, it sets isLongPressed, shrinks the dot and calls onLongClick. Up or
 * cancel removes the pending task, then reports onLift if the long press fired, or onClick for a
 * plain up. setProgress fires onOver once when progress reaches max and rearms when progress drops
 * below. onDraw paints a translucent ring, a white dot and a green arc that runs clockwise from
 * the top in proportion to progress/max.
 */
package com.belrimex.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * The round record button. A short tap reports onClick; holding it reports onLongClick once the
 * long-press time has passed, and letting go after that reports onLift. The ring around it shows
 * progress against max (both in the caller's unit, here milliseconds); reaching max reports
 * onOver.
 */
public class RecordedButton extends View {

    public interface OnGestureListener {
        void onClick();

        void onLongClick();

        void onLift();

        void onOver();
    }

    private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    /**
     * Uses the main looper, so onLongClick and invalidate run on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    private int max = 100;
    private int progress;
    private boolean isLongPressed;
    /**
     * Latches the end so onOver fires once per crossing; with max 100, setProgress(100) then
     * setProgress(120) fires once, and setProgress(0) rearms it.
     */
    private boolean isOver;
    private OnGestureListener onGestureListener;

    private final Runnable longPressTask = new Runnable() {
        @Override
        public void run() {
            isLongPressed = true;
            invalidate();
            if (onGestureListener != null) {
                onGestureListener.onLongClick();
            }
        }
    };

    public RecordedButton(Context context) {
        this(context, null);
    }

    public RecordedButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        circlePaint.setColor(Color.WHITE);
        ringPaint.setColor(0x88FFFFFF);
        ringPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setColor(0xFF2BB673);
        progressPaint.setStyle(Paint.Style.STROKE);
        setClickable(true);
    }

    public void setMax(int max) {
        this.max = max;
        invalidate();
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
        // With max 0 or below, the end is never reported.
        if (progress >= max && max > 0) {
            if (!isOver) {
                isOver = true;
                if (onGestureListener != null) {
                    onGestureListener.onOver();
                }
            }
        } else {
            isOver = false;
        }
    }

    public void setOnGestureListener(OnGestureListener onGestureListener) {
        this.onGestureListener = onGestureListener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only down, up and cancel are handled here; other actions, such as moves, go to the View
        // handling.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Clears a flag left over from the previous press.
                isLongPressed = false;
                handler.postDelayed(longPressTask, ViewConfiguration.getLongPressTimeout());
                // Returning true on down keeps the rest of this gesture coming to this view.
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The task is removed before the flag is checked, so a release before the timeout
                // never turns into a long click.
                handler.removeCallbacks(longPressTask);
                if (isLongPressed) {
                    isLongPressed = false;
                    invalidate();
                    if (onGestureListener != null) {
                        onGestureListener.onLift();
                    }
                } else if (event.getAction() == MotionEvent.ACTION_UP && onGestureListener != null) {
                    onGestureListener.onClick();
                }
                return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float size = Math.min(getWidth(), getHeight());
        // The stroke is 1/12 of the shorter side; e.g. at 120px the stroke is 10 and the ring
        // radius is 55, so the ring's outer edge touches the bounds.
        float stroke = size / 12f;
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float outer = size / 2f - stroke / 2f;
        ringPaint.setStrokeWidth(stroke);
        progressPaint.setStrokeWidth(stroke);
        canvas.drawCircle(cx, cy, outer, ringPaint);
        // The inner dot shrinks while recording.
        canvas.drawCircle(cx, cy, isLongPressed ? outer * 0.5f : outer * 0.75f, circlePaint);
        if (max > 0 && progress > 0) {
            oval.set(cx - outer, cy - outer, cx + outer, cy + outer);
            // The arc starts at 12 o'clock (-90 degrees); e.g. progress 2500 of max 10000 sweeps
            // 90 degrees, and progress above max is capped at a full circle.
            canvas.drawArc(oval, -90, 360f * Math.min(progress, max) / max, false, progressPaint);
        }
    }
}
