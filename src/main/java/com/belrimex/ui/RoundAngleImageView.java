/*
 * Clips the canvas to a rounded rectangle covering the whole view before ImageView draws, then
 * restores the canvas, so everything ImageView paints is cut at the corners. The radius is 8dp
 * converted to pixels once, e.g. 24px at density 3. The path is rebuilt on every draw, so it
 * follows size changes.
 */
package com.belrimex.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView whose picture is drawn with rounded corners (8dp).
 */
public class RoundAngleImageView extends ImageView {
    private final Path clip = new Path();
    private final RectF rect = new RectF();
    private float radius;

    public RoundAngleImageView(Context context) {
        this(context, null);
    }

    public RoundAngleImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundAngleImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        radius = 8 * context.getResources().getDisplayMetrics().density;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        rect.set(0, 0, getWidth(), getHeight());
        clip.reset();
        clip.addRoundRect(rect, radius, radius, Path.Direction.CW);
        int save = canvas.save();
        canvas.clipPath(clip);
        super.onDraw(canvas);
        canvas.restoreToCount(save);
    }
}
