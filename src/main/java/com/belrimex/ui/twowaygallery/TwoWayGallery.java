/*
 * Lays adapter items out along one axis around the view's centre, driven by a fractional scroll
 * position, offset, measured in items; the item nearest the centre is the selection, and it is
 * reported through fireSelected whenever the rounded offset changes. Touch handling moves offset
 * directly while dragging. On release, a Scroller counting in thousandths of an item animates
 * offset to a whole position through settleStep, which is posted about every 16 ms, while
 * cycleStep advances the selection on a timer. onLayout places only the items that overlap the
 * visible length, reusing the children kept in active and parking the others in per-view-type
 * scrap lists, from which obtainView feeds convert views back to the adapter. The item size along
 * the axis is measured once from a single probe item, and only setAdapter resets it, so every item
 * is spaced by that pitch.
 */
package com.belrimex.ui.twowaygallery;

import android.content.Context;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Adapter;
import android.widget.LinearLayout;
import android.widget.Scroller;

import java.util.ArrayList;

/**
 * A gallery that runs vertically or horizontally (android:orientation, default horizontal) with
 * the selected item centred and its neighbours before and after it, android:spacing apart. Items
 * are dragged and flung along the axis and always come to rest with one item centred, which is
 * then the selected one. Tapping the selected item reports a click; tapping a neighbour brings it
 * to the centre. With auto cycle on, the selection moves on by itself every three seconds.
 */
public class TwoWayGallery extends TwoWayAdapterView<Adapter> {
    /**
     * Milliseconds between auto-cycle steps, and also the wait before the first step.
     */
    private static final long CYCLE_DELAY = 3000;
    /**
     * Length of a smoothScrollTo animation in milliseconds.
     */
    private static final int SETTLE_DURATION = 300;
    /**
     * Scroller works in ints, so offsets are scaled by this: offset 2.5 becomes 2500, and
     * settleStep divides back.
     */
    private static final float UNIT = 1000f;

    /**
     * The data observer is registered only on the current adapter; setAdapter moves it across.
     */
    private Adapter adapter;
    private final boolean vertical;
    /**
     * Pixels between neighbouring items; step() adds it to itemExtent.
     */
    private final int spacing;
    /**
     * Position nearest the centre, or -1 when there are no items; setOffset keeps it equal to
     * Math.round(offset).
     */
    private int selected = -1;
    /** Scroll position in items: the centre shows item number offset. */
    private float offset;
    /**
     * Size along the axis of one probe item; 0 means not measured yet, which makes onMeasure probe
     * again.
     */
    private int itemExtent;
    /**
     * Children currently laid out, keyed by adapter position.
     */
    private final SparseArray<View> active = new SparseArray<>();
    /**
     * View type each active child was obtained with, so dataChanged recycles it under that type
     * even if the adapter now reports another type for the position.
     */
    private final SparseIntArray activeTypes = new SparseIntArray();
    /**
     * Detached views by view type; obtainView takes the last one of a type as the adapter's
     * convert view.
     */
    private final SparseArray<ArrayList<View>> scrap = new SparseArray<>();
    private boolean autoCycle;
    private final Scroller scroller;
    /**
     * Obtained on the first touch event, recycled and nulled in endTouch.
     */
    private VelocityTracker velocityTracker;
    private final int touchSlop;
    private final int minFlingVelocity;
    /**
     * Pixel coordinate along the axis at ACTION_DOWN, compared with touchSlop to start a drag.
     */
    private float downPos;
    /**
     * Coordinate of the previous drag event; each move applies only the distance since then.
     */
    private float lastPos;
    /**
     * Becomes true once movement along the axis passes touchSlop, and is reset in startTouch and
     * endTouch.
     */
    private boolean dragging;

    /**
     * Both a change and an invalidation are handled the same way, by rebinding every visible item.
     */
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            dataChanged();
        }

        @Override
        public void onInvalidated() {
            dataChanged();
        }
    };

    /**
     * Each frame advances the Scroller and moves offset. The last run sets the final value, so the
     * gallery lands exactly on a whole item and the loop stops reposting.
     */
    private final Runnable settleStep = new Runnable() {
        @Override
        public void run() {
            if (scroller.computeScrollOffset()) {
                setOffset(scroller.getCurrX() / UNIT);
                postDelayed(this, 16);
            } else {
                setOffset(scroller.getFinalX() / UNIT);
            }
        }
    };

    /**
     * Moves to the next item, wrapping from the last to the first (count 3, selected 2 gives 0),
     * then reposts itself. The chain ends once autoCycle is off or fewer than two items remain.
     */
    private final Runnable cycleStep = new Runnable() {
        @Override
        public void run() {
            int count = getCount();
            if (autoCycle && count > 1) {
                smoothScrollTo((selected + 1) % count);
                postDelayed(this, CYCLE_DELAY);
            }
        }
    };

    public TwoWayGallery(Context context) {
        this(context, null);
    }

    /**
     * Each obtainStyledAttributes call asks for a single attribute, so index 0 reads it.
     * Orientation defaults to horizontal and spacing defaults to 0 px.
     */
    public TwoWayGallery(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.orientation});
        vertical = a.getInt(0, LinearLayout.HORIZONTAL) == LinearLayout.VERTICAL;
        a.recycle();
        a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.spacing});
        spacing = a.getDimensionPixelSize(0, 0);
        a.recycle();
        scroller = new Scroller(context);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
    }

    /**
     * Removing any pending step first keeps a single cycle chain running however often this is
     * called.
     */
    public void setAutoCycle(boolean autoCycle) {
        this.autoCycle = autoCycle;
        removeCallbacks(cycleStep);
        if (autoCycle) {
            postDelayed(cycleStep, CYCLE_DELAY);
        }
    }

    @Override
    public Adapter getAdapter() {
        return adapter;
    }

    @Override
    public void setAdapter(Adapter adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        stopSettling();
        removeAllViewsInLayout();
        active.clear();
        scrap.clear();
        itemExtent = 0;
        offset = 0;
        selected = getCount() > 0 ? 0 : -1;
        requestLayout();
        invalidate();
        // Reports the selection directly, even when it equals the old one; the id is 0 when
        // nothing is selected.
        fireSelected(null, selected, selected < 0 ? 0 : adapter.getItemId(selected));
    }

    @Override
    public int getSelectedItemPosition() {
        return selected;
    }

    /** Centres the item at the position at once. */
    public void setSelection(int position) {
        if (position < 0 || position >= getCount()) {
            return;
        }
        stopSettling();
        setOffset(position);
    }

    private int getCount() {
        return adapter == null ? 0 : adapter.getCount();
    }

    /**
     * Every active child is recycled under its recorded type and removed, so the next layout
     * rebinds each visible item through getView. An empty adapter resets offset to 0 and reports
     * nothing selected once. If items remain and offset lies past the new last item, it is
     * clamped: offset 7 with 5 items becomes 4. When items appear after being empty, selected is
     * -1, so setOffset(0) selects and reports item 0.
     */
    private void dataChanged() {
        int count = getCount();
        for (int i = 0; i < active.size(); i++) {
            View child = active.valueAt(i);
            recycleAs(activeTypes.get(active.keyAt(i)), child);
            removeViewInLayout(child);
        }
        active.clear();
        activeTypes.clear();
        if (count == 0) {
            stopSettling();
            offset = 0;
            if (selected != -1) {
                selected = -1;
                fireSelected(null, -1, 0);
            }
        } else if (offset > count - 1 || selected < 0) {
            stopSettling();
            setOffset(Math.min(Math.max(offset, 0), count - 1));
        }
        requestLayout();
        invalidate();
    }

    /**
     * Clamps to the range 0 to count - 1, then rounds to find the selection: 1.49 selects 1, 1.5
     * selects 2. A layout is requested every time because child positions follow offset. The
     * listener hears only of changes, and the view it gets is null if that position has not been
     * laid out yet.
     */
    private void setOffset(float newOffset) {
        int count = getCount();
        offset = count == 0 ? 0 : Math.max(0, Math.min(count - 1, newOffset));
        int nearest = count == 0 ? -1 : Math.round(offset);
        requestLayout();
        invalidate();
        if (nearest != selected) {
            selected = nearest;
            fireSelected(active.get(nearest), nearest, nearest < 0 ? 0 : adapter.getItemId(nearest));
        }
    }

    /**
     * Animates from the current offset to a whole position in Scroller units: offset 1.2 to
     * position 3 starts at 1200 and moves 1800 over 300 ms. The first step runs one frame later.
     */
    private void smoothScrollTo(int position) {
        stopSettling();
        int from = Math.round(offset * UNIT);
        int to = Math.round(position * UNIT);
        scroller.startScroll(from, 0, to - from, 0, SETTLE_DURATION);
        postDelayed(settleStep, 16);
    }

    /**
     * Both removes the pending frame and finishes the Scroller, so endTouch sees it as finished.
     */
    private void stopSettling() {
        removeCallbacks(settleStep);
        scroller.forceFinished(true);
    }

    /**
     * Pixel distance between the centres of neighbouring items.
     */
    private int step() {
        return itemExtent + spacing;
    }

    /**
     * Length of the scrolling axis inside the padding.
     */
    private int mainSize() {
        return vertical ? getHeight() - getPaddingTop() - getPaddingBottom()
                : getWidth() - getPaddingLeft() - getPaddingRight();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        if (getCount() > 0 && itemExtent == 0) {
            View probe = obtainView(Math.max(selected, 0));
            measureItem(probe, width, height);
            itemExtent = vertical ? probe.getMeasuredHeight() : probe.getMeasuredWidth();
            recycle(Math.max(selected, 0), probe);
        }
        if (vertical && MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            height = itemExtent + getPaddingTop() + getPaddingBottom();
        }
        if (!vertical && MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            width = itemExtent + getPaddingLeft() + getPaddingRight();
        }
        setMeasuredDimension(width, height);
    }

    /**
     * The cross axis is measured exactly to the padded inner size. Along the axis the item gets
     * its fixed layout size if it has one, or is unspecified so it takes its natural size.
     * Children without params get MATCH_PARENT by WRAP_CONTENT.
     */
    private void measureItem(View child, int width, int height) {
        LayoutParams lp = child.getLayoutParams();
        if (lp == null) {
            lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            child.setLayoutParams(lp);
        }
        int innerW = Math.max(0, width - getPaddingLeft() - getPaddingRight());
        int innerH = Math.max(0, height - getPaddingTop() - getPaddingBottom());
        int widthSpec;
        int heightSpec;
        if (vertical) {
            widthSpec = MeasureSpec.makeMeasureSpec(innerW, MeasureSpec.EXACTLY);
            heightSpec = lp.height >= 0 ? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY)
                    : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        } else {
            heightSpec = MeasureSpec.makeMeasureSpec(innerH, MeasureSpec.EXACTLY);
            widthSpec = lp.width >= 0 ? MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY)
                    : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        }
        child.measure(widthSpec, heightSpec);
    }

    /**
     * Reuses the newest scrap view of the same type as convertView; the adapter may return it or a
     * new view.
     */
    private View obtainView(int position) {
        int type = adapter.getItemViewType(position);
        ArrayList<View> views = scrap.get(type);
        View convert = views == null || views.isEmpty() ? null : views.remove(views.size() - 1);
        return adapter.getView(position, convert, this);
    }

    private void recycle(int position, View view) {
        recycleAs(adapter.getItemViewType(position), view);
    }

    /**
     * The list for a type is created the first time that type is recycled.
     */
    private void recycleAs(int type, View view) {
        ArrayList<View> views = scrap.get(type);
        if (views == null) {
            views = new ArrayList<>();
            scrap.put(type, views);
        }
        views.add(view);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int count = getCount();
        if (count == 0) {
            removeAllViewsInLayout();
            active.clear();
            return;
        }
        int step = step();
        int main = mainSize();
        float center = main / 2f;
        SparseArray<View> keep = new SparseArray<>();
        for (int p = 0; p < count; p++) {
            // Example: length 1000, step 300, offset 1.5 puts item 1's centre at 350, item 2 at
            // 650 and item 0 at 50.
            float itemCenter = center + (p - offset) * step;
            // An item is kept if any part of an itemExtent-sized box around its centre lies within
            // the axis.
            if (itemCenter + itemExtent / 2f > 0 && itemCenter - itemExtent / 2f < main) {
                View child = active.get(p);
                if (child != null) {
                    // Removing the child from active marks it as still in use for this pass.
                    active.remove(p);
                } else {
                    child = obtainView(p);
                    // Records the type for dataChanged, which recycles without asking the adapter.
                    activeTypes.put(p, adapter.getItemViewType(p));
                    LayoutParams lp = child.getLayoutParams();
                    if (lp == null) {
                        lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                    }
                    // Adding during layout must not request another layout, so the last argument
                    // is true.
                    addViewInLayout(child, -1, lp, true);
                }
                measureItem(child, getWidth(), getHeight());
                // Places each child by itemExtent, whatever its own measured size: centre 350 with
                // extent 200 starts at 250, plus padding.
                int start = Math.round(itemCenter - itemExtent / 2f);
                if (vertical) {
                    int top = getPaddingTop() + start;
                    child.layout(getPaddingLeft(), top, getPaddingLeft() + child.getMeasuredWidth(),
                            top + child.getMeasuredHeight());
                } else {
                    int left = getPaddingLeft() + start;
                    child.layout(left, getPaddingTop(), left + child.getMeasuredWidth(),
                            getPaddingTop() + child.getMeasuredHeight());
                }
                keep.put(p, child);
            }
        }
        // Children still in active no longer overlap the axis.
        for (int i = 0; i < active.size(); i++) {
            View gone = active.valueAt(i);
            recycle(active.keyAt(i), gone);
            removeViewInLayout(gone);
        }
        active.clear();
        for (int i = 0; i < keep.size(); i++) {
            active.put(keep.keyAt(i), keep.valueAt(i));
        }
    }

    /**
     * Touch coordinate along the scrolling axis.
     */
    private float along(MotionEvent ev) {
        return vertical ? ev.getY() : ev.getX();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startTouch(ev);
                return false;
            case MotionEvent.ACTION_MOVE:
                trackVelocity(ev);
                if (!dragging && Math.abs(along(ev) - downPos) > touchSlop) {
                    dragging = true;
                    lastPos = along(ev);
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                return dragging;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!dragging) {
                    endTouch();
                }
                return dragging;
            default:
                return dragging;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (getCount() == 0) {
            return false;
        }
        trackVelocity(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startTouch(ev);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && Math.abs(along(ev) - downPos) > touchSlop) {
                    dragging = true;
                    lastPos = along(ev);
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                if (dragging && step() > 0) {
                    float delta = along(ev) - lastPos;
                    lastPos = along(ev);
                    // Pixels become items through step: a 150 px move with step 300 shifts offset
                    // by 0.5, against the finger, so the content follows it.
                    setOffset(offset - delta / step());
                }
                return true;
            // Velocity is in pixels per second, and a fast release projects about 0.15 s of
            // travel: offset 2, velocity -2000, step 300 gives round(2 + 1) = 3. Slower releases
            // snap to the nearest item, and the target is clamped to the items.
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    velocityTracker.computeCurrentVelocity(1000);
                    float v = vertical ? velocityTracker.getYVelocity() : velocityTracker.getXVelocity();
                    int target = Math.round(offset);
                    if (Math.abs(v) > minFlingVelocity && step() > 0) {
                        target = Math.round(offset - v * 0.15f / step());
                    }
                    smoothScrollTo(Math.max(0, Math.min(getCount() - 1, target)));
                } else {
                    // A touch that never passed touchSlop counts as a tap.
                    tapAt(ev.getX(), ev.getY());
                }
                // smoothScrollTo has just started the Scroller, so endTouch does not start a
                // second snap.
                endTouch();
                return true;
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    // A cancelled drag settles on the nearest item.
                    smoothScrollTo(Math.round(offset));
                }
                endTouch();
                return true;
        }
        return true;
    }

    /**
     * Stopping the animation lets a touch catch the gallery where it is. The tracker is reused if
     * one exists and cleared of older movement.
     */
    private void startTouch(MotionEvent ev) {
        stopSettling();
        dragging = false;
        downPos = along(ev);
        lastPos = downPos;
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.clear();
        velocityTracker.addMovement(ev);
    }

    private void trackVelocity(MotionEvent ev) {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(ev);
    }

    /**
     * Recycles the tracker. If nothing is animating and offset is fractional, the gallery snaps to
     * the nearest whole item.
     */
    private void endTouch() {
        dragging = false;
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
        if (scroller.isFinished() && Math.round(offset) != offset) {
            smoothScrollTo(Math.round(offset));
        }
    }

    /**
     * Hit-tests the laid-out children in view coordinates. A tap on the selected item plays the
     * click sound and reports a click, a tap on another item scrolls it to the centre, and a miss
     * does nothing.
     */
    private void tapAt(float x, float y) {
        for (int i = 0; i < active.size(); i++) {
            View child = active.valueAt(i);
            if (x >= child.getLeft() && x < child.getRight() && y >= child.getTop() && y < child.getBottom()) {
                int position = active.keyAt(i);
                if (position == selected) {
                    playSoundEffect(android.view.SoundEffectConstants.CLICK);
                    performItemClick(child, position, adapter.getItemId(position));
                } else {
                    smoothScrollTo(position);
                }
                return;
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        removeCallbacks(cycleStep);
        stopSettling();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (autoCycle) {
            removeCallbacks(cycleStep);
            postDelayed(cycleStep, CYCLE_DELAY);
        }
    }
}
