/*
 * Sizes the list to the total height of its rows so it can sit in a scrolling parent, and turns
 * scroll-state changes into onScroll or onStop calls on an optional OnScrollStateListener, which
 * each constructor wires up.
 */
package com.belrimex.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ListView;

public class ListViewForScrollView extends ListView {
	OnScrollStateListener onScrollStateListener = null;
	public ListViewForScrollView(Context context) {
		super(context);
		setOnScrollChangeListener();
	}

	public ListViewForScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnScrollChangeListener();
	}

	public ListViewForScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setOnScrollChangeListener();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// MAX_VALUE >> 2 (536870911) fits in a MeasureSpec's size bits; with AT_MOST every row is
		// measured and the list takes their full height instead of one screen.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
				MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
	
	public void setOnScrollStateListener(OnScrollStateListener onScrollStateListener) {
		this.onScrollStateListener = onScrollStateListener;
	}


	public void setOnScrollChangeListener() {
		setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if(onScrollStateListener != null){
					// Only a fling calls onScroll; the idle and finger-drag states both call
					// onStop.
					if(scrollState != SCROLL_STATE_IDLE && scrollState != SCROLL_STATE_TOUCH_SCROLL){
						onScrollStateListener.onScroll();
					}else{
						onScrollStateListener.onStop();
					}
				}
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});
	}

	public interface OnScrollStateListener{
		public void onStop();
		public void onScroll();
	}
}
