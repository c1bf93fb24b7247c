/*
 * ViewPager that catches exceptions from its touch handling, printing them and reporting the event
 * as not handled, and lets a map view child keep horizontal drags.
 */
package com.belrimex.ui;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class MViewPager extends ViewPager {

	public MViewPager(Context context) {
		super(context);
	}

	public MViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 捕获父类处理触摸事件时抛出的异常
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		boolean isIntercept = false;
		try {
			isIntercept = super.onInterceptTouchEvent(ev);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isIntercept;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		boolean isTouchEvent = false;
		try {
			isTouchEvent = super.onTouchEvent(ev);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isTouchEvent;
	}

	/**
	 * 处理高德地图MapView与ViewPager的滑动冲突问题
	 */
	@Override
	protected boolean canScroll(View v, boolean checkV, int dx, int x, int y) {
		// With x (in v's coordinates) under 150 px the normal check runs, so paging can still
		// begin there; otherwise a view whose class name matches the map's MapView reports it can
		// scroll, leaving the drag to the map, e.g. x = 300 over the map returns true.
		if (x < 150) {
			return super.canScroll(v, checkV, dx, x, y);
		} else {
			if (v.getClass().getName().equals("com.amap.api.maps.MapView")) {
				return true;
			} else {
				return super.canScroll(v, checkV, dx, x, y);
			}
		}
	}
}
