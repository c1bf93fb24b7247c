package com.belrimex.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * A GridView that takes the full height of all its rows, so it can sit inside a ScrollView or a
 * list row without scrolling itself.
 */
public class GridviewForScrrowView extends GridView {

	public GridviewForScrrowView(Context context) {
		super(context);
	}

	public GridviewForScrrowView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public GridviewForScrrowView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Integer.MAX_VALUE >> 2 is the largest size a MeasureSpec holds; with AT_MOST the grid
		// measures every row.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
				MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
