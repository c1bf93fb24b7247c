/*
 * A ListView with a hidden loading footer that asks its OnLoadMoreListener for more data once the
 * user stops scrolling at the bottom. onScroll only records that the last row came into view.
 * onScrollStateChanged acts on that flag when scrolling goes idle and shows the footer, and the
 * caller hides it again with loadComplete.
 */
package com.belrimex.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.belrimex.koudaikamen.R;

public class ListViewFooter extends ListView implements AbsListView.OnScrollListener {
	private View mFooter;
	private LayoutInflater mInflater;
	public OnLoadMoreListener moreListener;
	private boolean isLastRow = false;

	public ListViewFooter(Context context) {
		super(context);
		initView();
	}

	public ListViewFooter(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public ListViewFooter(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initView();
	}

	public void setLoadMoreListener(OnLoadMoreListener moreListener) {
		this.moreListener = moreListener;
	}

	/**
	 * Every constructor runs this, so the footer is added before any caller can set an adapter,
	 * and it starts hidden.
	 */
	private void initView() {
		mInflater = LayoutInflater.from(getContext());
		mFooter = mInflater.inflate(R.layout.listview_footer, null);
		addFooterView(mFooter);
		mFooter.setVisibility(View.GONE);
		setOnScrollListener(this);
	}

	@Override
	public void onScrollStateChanged(AbsListView absListView, int scrollState) {
		// The flag is cleared at once, so one stop at the bottom triggers one loadMore call. The
		// next call needs another scroll that reaches the end.
		if (isLastRow && scrollState == SCROLL_STATE_IDLE) {
			mFooter.setVisibility(View.VISIBLE);
			isLastRow = false;
			if (moreListener != null) {
				moreListener.loadMore();//加载数据
			}
		}
	}

	/*firstVisibleItem为当前第一个可见的item的位置，
	visibleItemCount为当前在屏幕可见的item的个数，totalItemCount为总共的item的个数*/
	@Override
	public void onScroll(AbsListView absListView, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Example: first 5, visible 5 and total 10 gives 5 + 5 == 10. The footer row counts in
		// totalItemCount, and an empty list never sets the flag.
		if (firstVisibleItem + visibleItemCount == totalItemCount
				&& totalItemCount > 0) {//如果到了最后一条
			isLastRow = true;
		}
	}

	public void loadComplete() {
		mFooter.setVisibility(View.GONE);
	}

	/**
	 * 在onScrollStateChanged回调函数中,
	 * 当SCROLL_STATE_IDLE状态时候表示滚动结束，根据一个标识符isLastRow，
	 * 判断如果滚动到最后一个Item的时候，显示底部视图，
	 * 并且通过listener.loadMore()加载数据。
	 * */
	public interface OnLoadMoreListener {
		void loadMore();
	}
}
