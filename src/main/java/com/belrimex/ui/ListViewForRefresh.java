/*
 * A ListView that adds a text footer once the adapter holds at least 10 rows, and asks its
 * OnRefreshListener for more when scrolling stops on the last row. The footer text follows
 * onHasMoreData. Loading is requested only while that flag is true and the footer exists. A
 * separate OnScrollStateListener, if set, is told whether scrolling is running or has stopped.
 */
package com.belrimex.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.belrimex.koudaikamen.R;

/**
 * 继承ListView的自定义控件（效果是滚动到底自动加载更多）
 * 
 */
public class ListViewForRefresh extends ListView{

	TextView footView;

	Context mContext;

	View v; 

	OnRefreshListener onRefreshListener=null;
	OnScrollStateListener onScrollStateListener=null;
	boolean hasMoreData;

	public ListViewForRefresh(Context context) {
		super(context);
		this.mContext = context;
		v = LayoutInflater.from(context).inflate(R.layout.pull_to_load_footer,
				null);
		setOnScrollChangeListener();

	}

	public ListViewForRefresh(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
		v = LayoutInflater.from(context).inflate(R.layout.pull_to_load_footer,
				null);
		setOnScrollChangeListener();

	}

	public ListViewForRefresh(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.mContext = context;
		v = LayoutInflater.from(context).inflate(R.layout.pull_to_load_footer,
				null);
		setOnScrollChangeListener();
	}

	/**
	 * The threshold is 10 rows. An adapter with 12 rows adds the footer once, and a later adapter
	 * with 7 rows removes it, so short lists show no loading line.
	 */
	@Override
	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(adapter);
		if ((adapter.getCount() >= 10)&&(footView == null)) {
			addFooter();
		}
		if (adapter.getCount() < 10 && footView != null) {
			removeFooterView(footView);
			footView = null;
		}
	}

	//加载更多回调接口
	public static interface OnRefreshListener{
		public void onLoadMore();
	}

	public static interface OnScrollStateListener{
		public void onScroll();
		public void onStop();
	}

	public void setOnRefreshListener(OnRefreshListener onRefreshListener){		this.onRefreshListener=onRefreshListener;	}
	public void setOnScrollStateListener(OnScrollStateListener onScrollStateListener){		this.onScrollStateListener=onScrollStateListener;	}
	public void setOnScrollChangeListener(){		setOnScrollListener(onScrollListener);	}


	OnScrollListener onScrollListener=new OnScrollListener() {

		public void onScrollStateChanged(AbsListView view, int scrollState) {

						// The count includes the footer row. With 10 data rows plus the footer the
						// test is 10 == 11 - 1, and after the callback the selection moves to the
						// end so the footer text stays in view.
						if (scrollState == SCROLL_STATE_IDLE && view.getLastVisiblePosition() == view.getCount() - 1)
			{
				if(onRefreshListener!=null&&footView!=null&&hasMoreData)	{onRefreshListener.onLoadMore();	ListViewForRefresh.this.setSelection(getAdapter().getCount());	}//加载更多回调
			}
			//是否在滚动中回调
			if(onScrollStateListener!=null){
				if(scrollState==SCROLL_STATE_IDLE)		onScrollStateListener.onStop();
				else onScrollStateListener.onScroll();
			}
		}

		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {

		}
	};
	public AbsListView.OnScrollListener getOnScrollListener() {
		return onScrollListener;
	}

	String dataLoadIng="数据加载中 ...";
	String noMoreData="没有更多数据";
	
	//添加底部加载更多视图
	void addFooter() {

			footView=new TextView(mContext);
			footView.setBackgroundColor(getResources().getColor(android.R.color.white));			
			footView.setGravity(Gravity.CENTER);
			// TextView.setHeight takes pixels, so this height does not scale with screen density.
			footView.setHeight(150);
			footView.setText(dataLoadIng);
			addFooterView(footView);

	}

	/**
	 * Callers set this after each load. Passing false changes the footer text and stops the scroll
	 * listener from calling onLoadMore.
	 */
	public void onHasMoreData(boolean hasMoreData){		
		this.hasMoreData=hasMoreData;
		if(footView!=null)
			footView.setText(hasMoreData?dataLoadIng:noMoreData);
	}

	/*手动移除底部视图*/
	public void RemoveFooterView() { 
		// With footView cleared, load-more stays off until a later setAdapter with at least 10
		// rows adds a footer again.
		if(footView!=null){
			removeFooterView(footView);
			this.footView = null;
		}}
}
