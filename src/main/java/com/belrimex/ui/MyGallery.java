/*
 * Gallery that moves one item every 3 seconds and wraps to the first item after the last. A Timer
 * thread sends a message to a Handler that moves the selection on the view's thread, and isCircle
 * gates each send. A touch down cancels the timer; lifting or cancelling the touch starts a new
 * one unless destroy() has run. A fling always moves one item and notifies the optional
 * OnScrollListener first.
 */
package com.belrimex.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Gallery;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 自动轮播的画廊（Gallery）
 * 
 */
public class MyGallery extends Gallery {
	OnScrollListener mOnScrollListener;
	private static final int timerAnimation = 0x01;
	/**
	 * Made without a Looper, this Handler runs on the thread that built the view, not on the
	 * Timer's thread.
	 */
	private final Handler mHandler = new Handler() {
		@SuppressWarnings("deprecation")
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case timerAnimation:
				int i = getSelectedItemPosition();
				// Example: with 5 items at position 4 the selection goes back to 0; at position 2
				// it steps right to 3.
				if (i >= getCount() - 1) {
					onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT, null);
					setSelection(0);
				} else {
					onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, null);
				}
				break;
			}
		}
	};
	boolean isCircle = true;
	private boolean destroyed = false;

	/**
	 * 设置是否循环
	 * 
	 * @param isCircle
	 */
	public void setCircle(boolean isCircle) {
		this.isCircle = isCircle;
	}

	public MyGallery(Context context) {
		super(context);
		// timer and task are field initialisers, which run before any constructor body, so they
		// already exist here despite being declared below.
		timer.schedule(task, 3000, 3000);
	}

	private Timer timer = new Timer();
	private TimerTask task = new TimerTask() {
		@Override
		public void run() {
			if (isCircle) {
				mHandler.sendEmptyMessage(timerAnimation);

			}

		}
	};

	public MyGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
		timer.schedule(task, 3000, 3000);
	}

	public MyGallery(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		timer.schedule(task, 3000, 3000);
	}

	private boolean isScrollingLeft(MotionEvent e1, MotionEvent e2) {
		return e2.getX() > e1.getX();
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		int keyCode;
		// A finger moving right (e2 to the right of e1) brings the previous item into view, hence
		// DPAD_LEFT.
		if (isScrollingLeft(e1, e2)) {
			keyCode = KeyEvent.KEYCODE_DPAD_LEFT;
		} else {
			keyCode = KeyEvent.KEYCODE_DPAD_RIGHT;
		}
		if (mOnScrollListener != null) {
			mOnScrollListener.OnScrollChanged();
		}
		onKeyDown(keyCode, null);

		return true;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		if (mOnScrollListener != null) {
			mOnScrollListener.OnScroll();
		}
		return super.onScroll(e1, e2, distanceX, distanceY);
	}

	/**
	 * 添加手势监听
	 */
	public void setOnScrollListener(OnScrollListener l) {
		mOnScrollListener = l;
	}

	public interface OnScrollListener {
		public void OnScrollChanged();

		public void OnScroll();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
    	case MotionEvent.ACTION_DOWN:
    		if(timer != null){
    			timer.cancel();
            	timer = null;
    		}
    		break;
    	case MotionEvent.ACTION_MOVE:
    		
    		break;
    	case MotionEvent.ACTION_UP:
    	case MotionEvent.ACTION_CANCEL:
    		if (destroyed) {
    			break;
    		}
    		// A cancelled Timer takes no new tasks and a TimerTask can be scheduled only once, so
    		// both are created anew on each release.
    		timer = new Timer();
        	// This task posts only while isCircle is set.
        	TimerTask task = new TimerTask(){
    			@Override
    			public void run() {
    				if (isCircle) {
    					mHandler.sendEmptyMessage(timerAnimation);
    				}
    			}
    		};
        	timer.schedule(task, 3000, 3000);
    		break;		
    	}
		return super.onTouchEvent(event);
	}
	/**
	 * 
	 * 停止轮播
	 */
	public void destroy(){
		destroyed = true;
		if(timer != null){
			timer.cancel();
        	timer = null;
		}
	}
}
