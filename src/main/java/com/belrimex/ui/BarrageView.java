package com.belrimex.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Barrage (danmu): texts that enter at the right edge and drift to the left, one text per line
 * slot, each line keeping a gap between its texts. A tap on a moving text reports that text and its
 * position in the data list.
 */
public class BarrageView extends View {

	public interface OnClickActionListener {
		void onClick(String str, int position);
	}

	/** One text on its way across the view. */
	private static class Item {
		String text;
		int position;
		int line;
		float x;
		float width;
	}

	private static final long FRAME_MS = 16;

	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint bgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final ArrayList<Item> items = new ArrayList<>();
	private final RectF rect = new RectF();
	private ArrayList<String> data = new ArrayList<>();
	/** Index of the next entry of data that has not been sent across yet. */
	private int nextIndex = 0;
	private boolean running = false;
	private OnClickActionListener onClickActionListener;
	private Item touched;

	private final float speed;
	private final float lineHeight;
	private final float gap;
	private final float padding;

	private final Runnable frame = new Runnable() {
		@Override
		public void run() {
			step();
		}
	};

	public BarrageView(Context context) {
		this(context, null);
	}

	public BarrageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = context.getResources().getDisplayMetrics().density;
		textPaint.setColor(Color.WHITE);
		textPaint.setTextSize(14 * density);
		bgPaint.setColor(Color.parseColor("#66000000"));
		speed = 2 * density;
		lineHeight = 28 * density;
		gap = 24 * density;
		padding = 8 * density;
	}

	public void setOnClickActionListener(OnClickActionListener listener) {
		this.onClickActionListener = listener;
	}

	/**
	 * Sets the texts to show. Entries already sent across are not sent again when the same list
	 * comes back longer; a shorter list starts over from its first entry.
	 */
	public void setData(ArrayList<String> data) {
		this.data = data == null ? new ArrayList<String>() : data;
		if (nextIndex > this.data.size()) {
			nextIndex = 0;
		}
	}

	/**
	 * Sends every text not yet shown across the view and keeps them moving until all have left.
	 */
	public void openDanMu() {
		int lines = Math.max(1, (int) (getHeight() / lineHeight));
		while (nextIndex < data.size()) {
			Item item = new Item();
			item.text = data.get(nextIndex);
			item.position = nextIndex;
			item.width = textPaint.measureText(item.text == null ? "" : item.text) + padding * 2;
			item.line = nextIndex % lines;
			// Starts at the right edge, or behind the last text of its line when that one has not
			// fully entered yet.
			float start = getWidth();
			for (Item other : items) {
				if (other.line == item.line) {
					start = Math.max(start, other.x + other.width + gap);
				}
			}
			item.x = start;
			items.add(item);
			nextIndex++;
		}
		if (!running && !items.isEmpty()) {
			running = true;
			postDelayed(frame, FRAME_MS);
		}
		invalidate();
	}

	private void step() {
		Iterator<Item> it = items.iterator();
		while (it.hasNext()) {
			Item item = it.next();
			item.x -= speed;
			if (item.x + item.width < 0) {
				it.remove();
			}
		}
		invalidate();
		if (items.isEmpty()) {
			running = false;
		} else {
			postDelayed(frame, FRAME_MS);
		}
	}

	private void bounds(Item item) {
		float top = item.line * lineHeight;
		rect.set(item.x, top + 2, item.x + item.width, top + lineHeight - 2);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		Paint.FontMetrics fm = textPaint.getFontMetrics();
		for (Item item : items) {
			bounds(item);
			float radius = rect.height() / 2;
			canvas.drawRoundRect(rect, radius, radius, bgPaint);
			float baseline = rect.centerY() - (fm.ascent + fm.descent) / 2;
			canvas.drawText(item.text == null ? "" : item.text, item.x + padding, baseline, textPaint);
		}
	}

	private Item itemAt(float x, float y) {
		for (int i = items.size() - 1; i >= 0; i--) {
			Item item = items.get(i);
			bounds(item);
			if (rect.contains(x, y)) {
				return item;
			}
		}
		return null;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				touched = itemAt(event.getX(), event.getY());
				// Touches that miss every text are left to the views underneath.
				return touched != null;
			case MotionEvent.ACTION_UP:
				if (touched != null && onClickActionListener != null) {
					onClickActionListener.onClick(touched.text, touched.position);
				}
				touched = null;
				return true;
			case MotionEvent.ACTION_CANCEL:
				touched = null;
				return true;
		}
		return touched != null;
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		removeCallbacks(frame);
		running = false;
	}
}
