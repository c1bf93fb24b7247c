/*
 * All sizes come from density-scaled constants: 4dp radius, 8dp gap and a 1dp stroke. onMeasure
 * asks for the width of the whole row plus padding. onDraw centres the row both ways, filling the
 * dot at currentPage white and outlining the others in light grey.
 */
package com.belrimex.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A row of dots, one per page, with the current page's dot filled and the others hollow.
 */
public class PageIndicatorView extends View {

	private int totalPage = 0;
	private int currentPage = 0;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float radius;
	private final float gap;

	public PageIndicatorView(Context context) {
		this(context, null);
	}

	public PageIndicatorView(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = context.getResources().getDisplayMetrics().density;
		radius = 4 * density;
		gap = 8 * density;
		paint.setStrokeWidth(density);
	}

	public void setTotalPage(int totalPage) {
		this.totalPage = totalPage;
		// A current page past the new count goes back to the first. requestLayout is needed
		// because the width depends on the count.
		if (currentPage >= totalPage) {
			currentPage = 0;
		}
		requestLayout();
		invalidate();
	}

	public void setCurrentPage(int currentPage) {
		// The index is not checked; a value outside 0..totalPage-1 leaves every dot hollow.
		this.currentPage = currentPage;
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// At density 2 with three pages: 3*16 + 2*16 = 80px wide, and 16 + 2*2 = 20px high, each
		// plus padding; the stroke is added so hollow dots aren't clipped.
		int w = (int) (totalPage * radius * 2 + Math.max(0, totalPage - 1) * gap) + getPaddingLeft() + getPaddingRight();
		int h = (int) (radius * 2 + paint.getStrokeWidth() * 2) + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (totalPage <= 0) return;
		float rowWidth = totalPage * radius * 2 + (totalPage - 1) * gap;
		// x starts at the centre of the first dot, which is one radius in from the left end of the
		// row.
		float x = (getWidth() - rowWidth) / 2 + radius;
		float y = getHeight() / 2f;
		for (int i = 0; i < totalPage; i++) {
			if (i == currentPage) {
				paint.setStyle(Paint.Style.FILL);
				paint.setColor(Color.WHITE);
			} else {
				paint.setStyle(Paint.Style.STROKE);
				paint.setColor(Color.LTGRAY);
			}
			canvas.drawCircle(x, y, radius, paint);
			x += radius * 2 + gap;
		}
	}
}
