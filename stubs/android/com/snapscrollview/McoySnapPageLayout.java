// Stand-in for the snapscrollview widget (com.snapscrollview.McoySnapPageLayout): holds two pages
// one above the other and shows one at a time. Dragging up past the bottom of the top page snaps
// to the bottom page; dragging down past the top of the bottom page snaps back.
package com.snapscrollview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

public class McoySnapPageLayout extends ViewGroup {

	/** One page of the layout: its root view and whether its content is scrolled to an end. */
	public interface McoySnapPage {
		View getRootView();

		boolean isAtTop();

		boolean isAtBottom();
	}

	private McoySnapPage topPage;
	private McoySnapPage bottomPage;
	/** 0 while the top page is shown, 1 while the bottom page is shown. */
	private int currentPage = 0;
	private final Scroller scroller;
	private final int touchSlop;
	private float downY;
	private float lastY;
	private boolean dragging;

	public McoySnapPageLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		scroller = new Scroller(context);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	/** Puts the two pages' root views into this layout, top first. */
	public void setSnapPages(McoySnapPage topPage, McoySnapPage bottomPage) {
		this.topPage = topPage;
		this.bottomPage = bottomPage;
		removeAllViews();
		addView(topPage.getRootView(), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(bottomPage.getRootView(), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		currentPage = 0;
		scrollTo(0, 0);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int width = getMeasuredWidth();
		int height = getMeasuredHeight();
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int height = b - t;
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).layout(0, i * height, r - l, (i + 1) * height);
		}
		scrollTo(0, currentPage * height);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (topPage == null || bottomPage == null) {
			return false;
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downY = lastY = ev.getY();
			dragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			float dy = ev.getY() - downY;
			if (currentPage == 0 && dy < -touchSlop && topPage.isAtBottom()) {
				dragging = true;
			} else if (currentPage == 1 && dy > touchSlop && bottomPage.isAtTop()) {
				dragging = true;
			}
			lastY = ev.getY();
			break;
		default:
			break;
		}
		return dragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downY = lastY = ev.getY();
			return true;
		case MotionEvent.ACTION_MOVE:
			int delta = (int) (lastY - ev.getY());
			int target = getScrollY() + delta;
			target = Math.max(0, Math.min(getHeight(), target));
			scrollTo(0, target);
			lastY = ev.getY();
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			dragging = false;
			// A drag over a fifth of the height switches the page; a shorter one springs back.
			float moved = ev.getY() - downY;
			if (currentPage == 0 && moved < -getHeight() / 5f) {
				snapTo(1);
			} else if (currentPage == 1 && moved > getHeight() / 5f) {
				snapTo(0);
			} else {
				snapTo(currentPage);
			}
			return true;
		default:
			return super.onTouchEvent(ev);
		}
	}

	private void snapTo(int page) {
		currentPage = page;
		int targetY = page * getHeight();
		scroller.startScroll(0, getScrollY(), 0, targetY - getScrollY(), 300);
		invalidate();
	}

	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			scrollTo(scroller.getCurrX(), scroller.getCurrY());
			postInvalidate();
		}
	}
}
