package com.belrimex.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring that fills clockwise from the top as progress goes from 0 to 100. The filled arc runs
 * from the start colour to the end colour; the rest of the ring shows the background colour.
 */
public class CircleProgressView extends View {

	private static final int MAX_PROGRESS = 100;

	private int mProgress = 0;
	/** Ring width in dp. */
	private float mStrokeWidth = 5;
	private int mStartColor = Color.parseColor("#42C6FF");
	private int mEndColor = Color.parseColor("#42C6FF");
	private int mBackgroundColor = Color.parseColor("#55FFFFFF");

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF mOval = new RectF();

	public CircleProgressView(Context context) {
		this(context, null);
	}

	public CircleProgressView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeCap(Paint.Cap.ROUND);
	}

	public void setmStrokeWidth(float strokeWidth) {
		this.mStrokeWidth = strokeWidth;
		invalidate();
	}

	/**
	 * @param startColor      colour at the start of the filled arc
	 * @param endColor        colour at the end of the filled arc
	 * @param backgroundColor colour of the unfilled ring
	 */
	public void setColors(int startColor, int endColor, int backgroundColor) {
		this.mStartColor = startColor;
		this.mEndColor = endColor;
		this.mBackgroundColor = backgroundColor;
		invalidate();
	}

	/**
	 * Sets the progress (clamped to 0..100) and redraws; call on the UI thread.
	 */
	public void setProgress(int progress) {
		mProgress = clamp(progress);
		invalidate();
	}

	/**
	 * Same as setProgress, but safe to call from any thread.
	 */
	public void setProgressNotInUiThread(int progress) {
		mProgress = clamp(progress);
		postInvalidate();
	}

	private int clamp(int progress) {
		return Math.max(0, Math.min(MAX_PROGRESS, progress));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float stroke = mStrokeWidth * getResources().getDisplayMetrics().density;
		float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
				getHeight() - getPaddingTop() - getPaddingBottom());
		if (size <= stroke) return;
		float cx = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
		float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
		float r = (size - stroke) / 2f;
		mOval.set(cx - r, cy - r, cx + r, cy + r);
		mPaint.setStrokeWidth(stroke);

		mPaint.setShader(null);
		mPaint.setColor(mBackgroundColor);
		canvas.drawArc(mOval, 0, 360, false, mPaint);

		if (mProgress > 0) {
			float sweep = 360f * mProgress / MAX_PROGRESS;
			// The gradient is laid out from 0 degrees (3 o'clock); rotating the canvas by -90
			// starts both the arc and its gradient at 12 o'clock.
			canvas.save();
			canvas.rotate(-90, cx, cy);
			mPaint.setShader(new SweepGradient(cx, cy, new int[]{mStartColor, mEndColor},
					new float[]{0f, sweep / 360f}));
			canvas.drawArc(mOval, 0, sweep, false, mPaint);
			canvas.restore();
		}
	}
}
