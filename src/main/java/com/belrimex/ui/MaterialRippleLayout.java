/*
 * Both effects are drawn in dispatchDraw after the children, so they lie over the wrapped view,
 * with one Paint set to the builder's colour and alpha. A down event records the touch point and
 * turns on the hover tint. Up clears the tint and starts an animator that grows a circle from
 * radius 0 to the distance of the farthest corner. Cancel only clears the tint. Every event is
 * still passed on to FrameLayout handling, so clicks set on the layout work.
 */
package com.belrimex.ui;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Wraps one view and draws a touch feedback over it: while pressed the view is tinted with the
 * ripple colour (hover), and on release a circle of that colour grows from the touch point.
 * Build it with {@code MaterialRippleLayout.on(view)...create()}, which puts the layout in the
 * view's place; clicks are set on the returned layout.
 */
public class MaterialRippleLayout extends FrameLayout {

	/**
	 * Milliseconds for the circle to grow to its full radius.
	 */
	private static final int RIPPLE_DURATION = 350;

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int rippleColor = Color.BLACK;
	/**
	 * A fraction from 0 to 1, turned into a 0..255 paint alpha when drawing; 0.2 gives 51.
	 */
	private float rippleAlpha = 0.2f;
	private boolean rippleHover = true;
	private boolean pressedNow;
	private float rippleX, rippleY, radius;
	private ValueAnimator rippleAnimator;

	public static RippleBuilder on(View view) {
		return new RippleBuilder(view);
	}

	public MaterialRippleLayout(Context context) {
		super(context);
		// Lets the layout draw itself. Being clickable makes the superclass accept the down event,
		// so the up and cancel that follow are delivered here.
		setWillNotDraw(false);
		setClickable(true);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			rippleX = event.getX();
			rippleY = event.getY();
			pressedNow = true;
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
			pressedNow = false;
			startRipple();
			break;
		case MotionEvent.ACTION_CANCEL:
			pressedNow = false;
			invalidate();
			break;
		default:
			break;
		}
		return super.onTouchEvent(event);
	}

	private void startRipple() {
		// A ripple that is still growing is cancelled, so only one circle grows at a time.
		if (rippleAnimator != null) {
			rippleAnimator.cancel();
		}
		// The farthest corner from the touch point; e.g. a 100x50 layout touched at (30, 10) gives
		// hypot(70, 40), about 80.6.
		float maxRadius = (float) Math.hypot(Math.max(rippleX, getWidth() - rippleX),
				Math.max(rippleY, getHeight() - rippleY));
		rippleAnimator = ValueAnimator.ofFloat(0f, maxRadius);
		rippleAnimator.setDuration(RIPPLE_DURATION);
		rippleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				radius = (Float) animation.getAnimatedValue();
				// On the last frame the radius goes back to 0, so the circle is gone once the
				// animation ends.
				if (animation.getAnimatedFraction() >= 1f) {
					radius = 0;
				}
				invalidate();
			}
		});
		rippleAnimator.start();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		paint.setColor(rippleColor);
		paint.setAlpha((int) (255 * rippleAlpha));
		if (rippleHover && pressedNow) {
			canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
		}
		if (radius > 0) {
			canvas.drawCircle(rippleX, rippleY, radius, paint);
		}
	}

	public static class RippleBuilder {
		private final View child;
		private int rippleColor = Color.BLACK;
		private float rippleAlpha = 0.2f;
		private boolean rippleHover = true;

		private RippleBuilder(View child) {
			this.child = child;
		}

		public RippleBuilder rippleColor(int color) {
			this.rippleColor = color;
			return this;
		}

		public RippleBuilder rippleAlpha(float alpha) {
			this.rippleAlpha = alpha;
			return this;
		}

		public RippleBuilder rippleHover(boolean hover) {
			this.rippleHover = hover;
			return this;
		}

		/** Puts a new ripple layout where the view was (same parent, index and size) and the view inside it. */
		public MaterialRippleLayout create() {
			MaterialRippleLayout layout = new MaterialRippleLayout(child.getContext());
			layout.rippleColor = rippleColor;
			layout.rippleAlpha = rippleAlpha;
			layout.rippleHover = rippleHover;

			// The parent, index and params are read before the view is removed, so the layout can
			// take the same slot; a view with no parent is only wrapped, and the caller must add
			// the layout.
			ViewGroup parent = (ViewGroup) child.getParent();
			ViewGroup.LayoutParams params = child.getLayoutParams();
			int index = 0;
			if (parent != null) {
				index = parent.indexOfChild(child);
				parent.removeView(child);
			}
			// The wrapped view fills the layout.
			layout.addView(child, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
			if (parent != null) {
				if (params != null) {
					parent.addView(layout, index, params);
				} else {
					parent.addView(layout, index);
				}
			}
			return layout;
		}
	}
}
