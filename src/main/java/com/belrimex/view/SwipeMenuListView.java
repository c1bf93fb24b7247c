/*
 * Decides for each touch whether it is a vertical scroll, which is left to the ListView, or a
 * horizontal swipe, which this view takes over and applies to the touched row. MenuAdapter wraps
 * every adapter row in a MenuRow, a frame whose content slides left over a strip of buttons built
 * from the SwipeMenuCreator's menu. The intercept and touch handlers share the touch state in
 * fields: the down point, the touched row and the decided direction. openRow tracks the one row
 * left open, which closes when another row is pressed, recycled or tapped. A scroll listener asks
 * for more data when the list comes to rest with its footer in view.
 */
package com.belrimex.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.WrapperListAdapter;

import java.util.List;

/**
 * A ListView whose rows can be swiped to the left to show the buttons of a swipe menu (made for
 * every row by the SwipeMenuCreator); a row swiped past half the menu's width stays open, a tap
 * on a button reports it and closes the row. Its footer loads more: when the list comes to rest
 * on the footer and more data is expected, OnRefreshListener.onLoadMore runs.
 */
public class SwipeMenuListView extends ListView {

    public interface OnMenuItemClickListener {
        void onMenuItemClick(int position, SwipeMenu menu, int index);
    }

    public interface OnSwipeListener {
        void onSwipeStart(int position);

        void onSwipeEnd(int position);
    }

    public interface OnRefreshListener {
        void onLoadMore();
    }

    /**
     * Direction of the current gesture: TOUCH_NONE until decide() picks one, then fixed until the
     * finger lifts or the gesture is cancelled.
     */
    private static final int TOUCH_NONE = 0;
    private static final int TOUCH_X = 1;
    private static final int TOUCH_Y = 2;

    private final String dataLoading = "数据加载中 ...";
    private final String noMoreData = "没有更多数据";

    private SwipeMenuCreator menuCreator;
    private OnMenuItemClickListener onMenuItemClickListener;
    private OnSwipeListener onSwipeListener;
    private OnRefreshListener onRefreshListener;
    private boolean hasMoreData = true;
    private TextView footView;
    /**
     * Distance a finger must move before a gesture counts as a scroll or a swipe, taken from the
     * platform's scaled touch slop.
     */
    private int touchSlop;
    private float downX;
    private float downY;
    private int touchState = TOUCH_NONE;
    /**
     * List position under the down point, or ListView.INVALID_POSITION; this is the position
     * reported to OnSwipeListener.
     */
    private int touchPosition = -1;
    /**
     * Row under the down point, or null when that is not a MenuRow, such as the footer or empty
     * space.
     */
    private MenuRow touchRow;
    private MenuRow openRow;

    public SwipeMenuListView(Context context) {
        super(context);
        init(context);
    }

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SwipeMenuListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        footView = new TextView(context);
        footView.setBackgroundColor(getResources().getColor(android.R.color.white));
        footView.setGravity(Gravity.CENTER);
        // The height is in plain pixels, not scaled for density.
        footView.setHeight(150);
        footView.setText(dataLoading);
        addFooterView(footView);
        setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // getCount() includes the footer, so the last visible position equals getCount() -
                // 1 only when the footer is on screen. More data is requested each time the list
                // comes to rest there while hasMoreData is true.
                if (scrollState == SCROLL_STATE_IDLE && view.getLastVisiblePosition() == view.getCount() - 1
                        && onRefreshListener != null && hasMoreData) {
                    onRefreshListener.onLoadMore();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
    }

    public void setMenuCreator(SwipeMenuCreator menuCreator) {
        this.menuCreator = menuCreator;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener onMenuItemClickListener) {
        this.onMenuItemClickListener = onMenuItemClickListener;
    }

    public void setOnSwipeListener(OnSwipeListener onSwipeListener) {
        this.onSwipeListener = onSwipeListener;
    }

    public void setOnRefreshListener(OnRefreshListener onRefreshListener) {
        this.onRefreshListener = onRefreshListener;
    }

    /** Whether the footer may load more; its text says which. */
    public void onHasMoreData(boolean hasMoreData) {
        this.hasMoreData = hasMoreData;
        // Passing false stops onLoadMore and shows the no-more-data text; passing true restores
        // the loading text.
        footView.setText(hasMoreData ? dataLoading : noMoreData);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // Rows of the old adapter are gone, so no open row is carried over to the new adapter.
        openRow = null;
        // A null adapter is passed on as it is; otherwise the list gets every row through
        // MenuAdapter.
        super.setAdapter(adapter == null ? null : new MenuAdapter(adapter));
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The down is recorded here as well as in onTouchEvent, because when a child takes
                // the touch only this method sees it.
                handleDown(ev);
                break;
            case MotionEvent.ACTION_MOVE:
                decide(ev);
                // Returning true once the gesture is horizontal takes the rest of it away from the
                // child, which receives a cancel, and sends later moves to onTouchEvent.
                if (touchState == TOUCH_X) {
                    return true;
                }
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // When no child took the down, it arrives here after onInterceptTouchEvent, and
                // handleDown records the same point again.
                handleDown(ev);
                break;
            case MotionEvent.ACTION_MOVE:
                boolean wasX = touchState == TOUCH_X;
                decide(ev);
                if (touchState == TOUCH_X) {
                    // The offset is measured from the down point rather than the last move, so the
                    // row follows the finger from where startSwipe found it.
                    touchRow.swipe(ev.getX() - downX);
                    if (!wasX) {
                        // On the first horizontal move the ListView gets a cancel, ending any
                        // press highlight, scroll or long-press it may have begun.
                        cancelSuper(ev);
                    }
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // touchRow is non-null here, since decide() only picks TOUCH_X for a row that has
                // a menu.
                if (touchState == TOUCH_X) {
                    touchState = TOUCH_NONE;
                    // A row that settles open becomes openRow, and the open row swiped shut is
                    // cleared. Any other openRow was already closed by handleDown.
                    if (touchRow.settle()) {
                        openRow = touchRow;
                    } else if (openRow == touchRow) {
                        openRow = null;
                    }
                    if (onSwipeListener != null) {
                        onSwipeListener.onSwipeEnd(touchPosition);
                    }
                    // Consuming the up keeps the ListView from treating the end of a swipe as an
                    // item click.
                    return true;
                }
                // Vertical gestures and taps end here, and the ListView handles the up as usual.
                touchState = TOUCH_NONE;
                break;
        }
        return super.onTouchEvent(ev);
    }

    private void cancelSuper(MotionEvent ev) {
        // A copy of the current event with its action changed, recycled once delivered.
        MotionEvent cancel = MotionEvent.obtain(ev);
        cancel.setAction(MotionEvent.ACTION_CANCEL);
        super.onTouchEvent(cancel);
        cancel.recycle();
    }

    private void handleDown(MotionEvent ev) {
        // Once a direction is decided, a down does not reset the gesture's fields.
        if (touchState != TOUCH_NONE) {
            return;
        }
        downX = ev.getX();
        downY = ev.getY();
        touchPosition = pointToPosition((int) downX, (int) downY);
        // Child indexes count from the first visible position. For INVALID_POSITION or an
        // off-screen position, the index is out of range, getChildAt gives null, and touchRow is
        // null.
        View v = getChildAt(touchPosition - getFirstVisiblePosition());
        touchRow = v instanceof MenuRow ? (MenuRow) v : null;
        // Pressing anywhere but the open row closes it; pressing the open row leaves it open, so
        // it can be swiped shut or its buttons tapped.
        if (openRow != null && openRow != touchRow) {
            openRow.close();
            openRow = null;
        }
    }

    private void decide(MotionEvent ev) {
        if (touchState != TOUCH_NONE) {
            return;
        }
        float dx = ev.getX() - downX;
        float dy = ev.getY() - downY;
        // Vertical wins when it passes the slop and outweighs the horizontal move; horizontal also
        // needs a row with menu items. With a slop of 16, dx 20 and dy 10 gives TOUCH_X, while dx
        // 10 and dy 20 gives TOUCH_Y. Below the slop in both, the state stays TOUCH_NONE and the
        // next move is checked again.
        if (Math.abs(dy) > touchSlop && Math.abs(dy) > Math.abs(dx)) {
            touchState = TOUCH_Y;
        } else if (Math.abs(dx) > touchSlop && touchRow != null && touchRow.hasMenu()) {
            touchState = TOUCH_X;
            touchRow.startSwipe();
            if (onSwipeListener != null) {
                onSwipeListener.onSwipeStart(touchPosition);
            }
        }
    }

    /** A row: the adapter's own view laid over the row's menu buttons at its right edge. */
    private class MenuRow extends FrameLayout {
        /**
         * Added first, so the content added after it is drawn on top and covers the buttons until
         * it slides left.
         */
        final LinearLayout menuView;
        View content;
        SwipeMenu menu;
        /**
         * Adapter position this row last showed, set in MenuAdapter.getView and reported when a
         * button is tapped.
         */
        int position;
        /**
         * Content translation when the swipe began: 0 for a closed row, -menuWidth() for an open
         * one.
         */
        float startTranslation;

        MenuRow(Context context, View content) {
            super(context);
            menuView = new LinearLayout(context);
            menuView.setOrientation(LinearLayout.HORIZONTAL);
            menuView.setVisibility(INVISIBLE);
            addView(menuView, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.MATCH_PARENT, Gravity.RIGHT));
            setContent(content);
        }

        void setContent(View view) {
            if (content != null) {
                removeView(content);
            }
            content = view;
            ViewGroup.LayoutParams lp = view.getLayoutParams();
            // The content keeps its own height when it has layout params and wraps otherwise; its
            // width always fills the row.
            int height = lp == null ? ViewGroup.LayoutParams.WRAP_CONTENT : lp.height;
            addView(view, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        }

        void setMenu(SwipeMenu menu) {
            this.menu = menu;
            // Buttons are rebuilt from scratch, one plain View per item in order, each as wide as
            // the item's width in pixels.
            menuView.removeAllViews();
            List<SwipeMenuItem> items = menu.getMenuItems();
            for (int i = 0; i < items.size(); i++) {
                final int index = i;
                SwipeMenuItem item = items.get(i);
                View button = new View(getContext());
                button.setBackgroundResource(item.getBackground());
                button.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (onMenuItemClickListener != null) {
                            // position is read at tap time, so a recycled row reports the item it
                            // shows now.
                            onMenuItemClickListener.onMenuItemClick(position, MenuRow.this.menu, index);
                        }
                        // The row animates closed after every tap and, if it was the open row,
                        // stops being tracked.
                        close();
                        if (openRow == MenuRow.this) {
                            openRow = null;
                        }
                    }
                });
                menuView.addView(button, new LinearLayout.LayoutParams(item.getWidth(),
                        ViewGroup.LayoutParams.MATCH_PARENT));
            }
        }

        boolean hasMenu() {
            return menu != null && !menu.getMenuItems().isEmpty();
        }

        int menuWidth() {
            int w = 0;
            for (SwipeMenuItem item : menu.getMenuItems()) {
                w += item.getWidth();
            }
            return w;
        }

        void startSwipe() {
            content.animate().cancel();
            startTranslation = content.getTranslationX();
        }

        void swipe(float dx) {
            // Clamps the offset to the range -menuWidth() to 0, so rows only slide left and never
            // further than the buttons. Example with a menu 300 wide: an open row (start -300)
            // dragged right by 50 gives -250, dragged left by 100 it stays at -300, and a closed
            // row dragged right stays at 0.
            float t = Math.max(-menuWidth(), Math.min(0, startTranslation + dx));
            content.setTranslationX(t);
            // The buttons show as soon as the content has moved at all.
            menuView.setVisibility(t < 0 ? VISIBLE : INVISIBLE);
        }

        /** Opens or closes by how far the row was swiped; true when it stays open. */
        boolean settle() {
            // Half the menu width is the threshold. With a menu 300 wide, a row at -160 animates
            // open to -300 and a row at -140 closes.
            if (content.getTranslationX() < -menuWidth() / 2f) {
                menuView.setVisibility(VISIBLE);
                content.animate().translationX(-menuWidth()).setDuration(200).start();
                return true;
            }
            close();
            return false;
        }

        void close() {
            // The buttons are hidden only when the slide back ends, so they stay visible under the
            // moving content.
            content.animate().translationX(0).setDuration(200).withEndAction(new Runnable() {
                @Override
                public void run() {
                    menuView.setVisibility(INVISIBLE);
                }
            }).start();
        }

        void closeNow() {
            // Cancels any running slide and resets at once, for a row about to show another item.
            content.animate().cancel();
            content.setTranslationX(0);
            menuView.setVisibility(INVISIBLE);
        }
    }

    /** Hands the wrapped adapter's rows out inside MenuRows. */
    private class MenuAdapter implements WrapperListAdapter {
        private final ListAdapter adapter;

        MenuAdapter(ListAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public ListAdapter getWrappedAdapter() {
            return adapter;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            MenuRow row;
            if (convertView instanceof MenuRow) {
                row = (MenuRow) convertView;
                // A recycled row may be open or mid-animation; it is reset before it shows another
                // item and stops being openRow.
                row.closeNow();
                if (openRow == row) {
                    openRow = null;
                }
                // The old content is offered to the wrapped adapter as its convertView; only a
                // different returned view replaces it.
                View content = adapter.getView(position, row.content, parent);
                if (content != row.content) {
                    row.setContent(content);
                }
            } else {
                row = new MenuRow(getContext(), adapter.getView(position, null, parent));
            }
            // A menu is built once per row, not per position: for a new row, or for one whose
            // empty menu was made before a creator was set.
            if (row.menu == null || (!row.hasMenu() && menuCreator != null)) {
                SwipeMenu menu = new SwipeMenu();
                if (menuCreator != null) {
                    menuCreator.create(menu);
                }
                row.setMenu(menu);
            }
            row.position = position;
            return row;
        }

        @Override
        public boolean areAllItemsEnabled() {
            // These methods pass straight to the wrapped adapter, so data-set observers, ids and
            // view types are those of the adapter itself.
            return adapter.areAllItemsEnabled();
        }

        @Override
        public boolean isEnabled(int position) {
            return adapter.isEnabled(position);
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            adapter.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            adapter.unregisterDataSetObserver(observer);
        }

        @Override
        public int getCount() {
            return adapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            return adapter.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return adapter.getItemId(position);
        }

        @Override
        public boolean hasStableIds() {
            return adapter.hasStableIds();
        }

        @Override
        public int getItemViewType(int position) {
            return adapter.getItemViewType(position);
        }

        @Override
        public int getViewTypeCount() {
            return adapter.getViewTypeCount();
        }

        @Override
        public boolean isEmpty() {
            return adapter.isEmpty();
        }
    }
}
