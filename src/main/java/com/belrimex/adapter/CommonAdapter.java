/*
 * Base for list adapters where a subclass fills one row from one item in convert. getView gets a
 * ViewHolder for the row, reusing the recycled view's holder unless isReuse is false, and then
 * hands it with the item to convert.
 */
package com.belrimex.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * 通用列表适配器：子类只需在 convert 中把一项数据填到一行上
 */
public abstract class CommonAdapter<T> extends BaseAdapter {

    protected Context mContext;
    /**
     * May be null, and getCount then reports 0 rows.
     */
    protected List<T> mDatas;
    protected final int mItemLayoutId;
    /** 是否复用 convertView */
    protected boolean isReuse = true;

    public CommonAdapter(Context context, List<T> mDatas, int itemLayoutId) {
        this.mContext = context;
        this.mDatas = mDatas;
        this.mItemLayoutId = itemLayoutId;
    }

    /**
     * @param isReuse false 时每行都新建，不复用 convertView
     */
    public CommonAdapter(Context context, List<T> mDatas, int itemLayoutId, boolean isReuse) {
        this(context, mDatas, itemLayoutId);
        this.isReuse = isReuse;
    }

    /**
     * 换成新数据并刷新
     */
    public void onDateChange(List<T> mDatas) {
        // The given list is kept as is, so later changes to it show on the next refresh.
        this.mDatas = mDatas;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // With 0 rows, the list never calls getItem, so getItem never reaches a null mDatas.
        return mDatas == null ? 0 : mDatas.size();
    }

    @Override
    public T getItem(int position) {
        return mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is the position, so ids are not stable when items move.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = ViewHolder.get(mContext, convertView, parent, mItemLayoutId, position, isReuse);
        convert(viewHolder, getItem(position));
        return viewHolder.getConvertView();
    }

    public abstract void convert(ViewHolder helper, T item);
}
