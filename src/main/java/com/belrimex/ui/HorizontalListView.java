/*
 * Scrolls by re-laying out its children, not by View scrolling: offset is how many pixels the
 * strip is shifted left. Every change to offset goes through scrollTo, which clamps it to
 * 0..maxOffset and requests a layout. An adapter change sets dataChanged, so the next onMeasure
 * rebuilds every item view from the adapter and then measures each one at its own width and the
 * inner height. onLayout sums those widths into maxOffset and places the items left to right,
 * offset pixels left of the padding. Touches go to the children first and then to a
 * GestureDetector that drives drag, fling and tap.
 */
package com.belrimex.ui;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

/**
 * A list that lays its items out side by side and scrolls sideways by drag and fling; tapping an
 * item reports it to the OnItemClickListener.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {
    private ListAdapter adapter;
    /**
     * Holds one view per adapter item, in position order, so a view's index here is its adapter
     * position for taps and setSelection.
     */
    private final List<View> itemViews = new ArrayList<>();
    /**
     * Pixels the strip is shifted left; kept within 0..maxOffset.
     */
    private int offset;
    /**
     * Total item width minus the inner width, floored at 0, and recomputed on each layout; e.g.
     * three 200px items in a 500px inner width give 100.
     */
    private int maxOffset;
    /**
     * Starts true so that the first measure builds the item views.
     */
    private boolean dataChanged = true;
    private final Scroller scroller;
    private final GestureDetector gesture;
    private final Rect hit = new Rect();

    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            dataChanged = true;
            requestLayout();
            invalidate();
        }

        @Override
        public void onInvalidated() {
            dataChanged = true;
            requestLayout();
            invalidate();
        }
    };

    /**
     * Moves offset to the Scroller's current x about every 16 ms until computeScrollOffset reports
     * the fling finished; scrollTo clamps each step.
     */
    private final Runnable flingStep = new Runnable() {
        @Override
        public void run() {
            if (scroller.computeScrollOffset()) {
                scrollTo(scroller.getCurrX());
                postDelayed(this, 16);
            }
        }
    };

    public HorizontalListView(Context context) {
        this(context, null);
    }

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context);
        gesture = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // A new touch stops any running fling and drops its pending step; returning true
                // lets the detector follow the rest of the gesture.
                scroller.forceFinished(true);
                removeCallbacks(flingStep);
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // Stops an enclosing scrolling parent from taking the drag. distanceX is positive
                // when the finger moves left, which raises offset and moves the items left.
                getParent().requestDisallowInterceptTouchEvent(true);
                scrollTo(offset + (int) distanceX);
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // velocityX is negated because a leftward fling (negative velocity) must raise
                // offset; the fling is bounded to 0..maxOffset.
                scroller.fling(offset, 0, (int) -velocityX, 0, 0, maxOffset, 0, 0);
                post(flingStep);
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                for (int i = 0; i < getChildCount(); i++) {
                    View child = getChildAt(i);
                    child.getHitRect(hit);
                    // The hit rect is in this view's coordinates, the same as the event's x and y.
                    if (hit.contains((int) e.getX(), (int) e.getY())) {
                        // A hit child that is not in itemViews still consumes the tap but reports
                        // no click.
                        int position = itemViews.indexOf(child);
                        if (position >= 0) {
                            performItemClick(child, position, adapter.getItemId(position));
                        }
                        return true;
                    }
                }
                return false;
            }
        });
    }

    @Override
    public ListAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        // Views made by the old adapter are dropped; the new adapter builds fresh ones on the next
        // measure.
        removeAllViewsInLayout();
        itemViews.clear();
        offset = 0;
        dataChanged = true;
        requestLayout();
    }

    @Override
    public View getSelectedView() {
        return null;
    }

    /** Scrolls so that the item at the position starts at the left edge. */
    @Override
    public void setSelection(int position) {
        if (position >= 0 && position < itemViews.size()) {
            // getLeft already includes -offset, so adding offset gives the item's place in the
            // unshifted strip; e.g. offset 100 and left 300 scroll to 400, capped at maxOffset.
            scrollTo(itemViews.get(position).getLeft() + offset);
        }
    }

    private void scrollTo(int newOffset) {
        // The clamp uses the maxOffset of the last layout; the new offset takes effect when
        // requestLayout re-places the children.
        offset = Math.max(0, Math.min(maxOffset, newOffset));
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The superclass sets this view's own size from the specs; the children are measured
        // against that height afterwards.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (dataChanged) {
            rebuildItems();
        }
        int childHeightSpec = MeasureSpec.makeMeasureSpec(
                Math.max(0, getMeasuredHeight() - getPaddingTop() - getPaddingBottom()), MeasureSpec.EXACTLY);
        for (View child : itemViews) {
            // An UNSPECIFIED width lets each item take its natural width, while the height is
            // exactly the inner height.
            child.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), childHeightSpec);
        }
    }

    private void rebuildItems() {
        dataChanged = false;
        // Old views are kept so that each one can be handed back to the adapter as the convert
        // view for the same position.
        List<View> old = new ArrayList<>(itemViews);
        removeAllViewsInLayout();
        itemViews.clear();
        if (adapter == null) {
            return;
        }
        for (int i = 0; i < adapter.getCount(); i++) {
            View convert = i < old.size() ? old.get(i) : null;
            View child = adapter.getView(i, convert, this);
            LayoutParams lp = child.getLayoutParams();
            if (lp == null) {
                // An item without layout params gets wrap-content width and full height.
                lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
            }
            // addViewInLayout adds the view without requesting another layout while measuring is
            // in progress.
            addViewInLayout(child, -1, lp, true);
            itemViews.add(child);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int total = 0;
        for (View child : itemViews) {
            total += child.getMeasuredWidth();
        }
        int visible = getWidth() - getPaddingLeft() - getPaddingRight();
        maxOffset = Math.max(0, total - visible);
        // Clamped again because new data or a new size can shrink maxOffset below the current
        // offset.
        offset = Math.max(0, Math.min(maxOffset, offset));
        int left = getPaddingLeft() - offset;
        for (View child : itemViews) {
            int w = child.getMeasuredWidth();
            child.layout(left, getPaddingTop(), left + w, getPaddingTop() + child.getMeasuredHeight());
            left += w;
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean handled = super.dispatchTouchEvent(ev);
        handled |= gesture.onTouchEvent(ev);
        return handled;
    }
}
