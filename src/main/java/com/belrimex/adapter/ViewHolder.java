/*
 * Holds one inflated row and caches its child views by id, so each id is looked up with
 * findViewById only once per row. The holder is stored as the row view's tag, which lets get
 * recover it when the list hands the view back for reuse. The setters return the holder so calls
 * can be chained.
 */
package com.belrimex.adapter;

import android.content.Context;
import android.os.CountDownTimer;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * 通用 ViewHolder：一行布局一个，按 id 缓存子控件，随 convertView 复用
 */
public class ViewHolder {

    /**
     * Keyed by view id. An id found nowhere is stored as null and looked up again on the next
     * call.
     */
    private final SparseArray<View> mViews;
    private int mPosition;
    private View mConvertView;

    /** 行内倒计时（行被复用时由使用者取消旧的） */
    public CountDownTimer countDownTimer;

    private ViewHolder(Context context, ViewGroup parent, int layoutId, int position) {
        this.mPosition = position;
        this.mViews = new SparseArray<View>();
        mConvertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        // The tag is how get finds this holder again from a recycled convertView.
        mConvertView.setTag(this);
    }

    /**
     * 取得 ViewHolder：reuse 为 true 且 convertView 可用时复用，否则新建一行
     */
    static ViewHolder get(Context context, View convertView, ViewGroup parent, int layoutId,
                          int position, boolean reuse) {
        // A new row is inflated when reuse is off, when there is no view to recycle, or when the
        // view's tag is not a ViewHolder.
        if (!reuse || convertView == null || !(convertView.getTag() instanceof ViewHolder)) {
            return new ViewHolder(context, parent, layoutId, position);
        }
        ViewHolder holder = (ViewHolder) convertView.getTag();
        // A recycled row now shows another item, so its position is updated.
        holder.mPosition = position;
        return holder;
    }

    public View getConvertView() {
        return mConvertView;
    }

    public int getPosition() {
        return mPosition;
    }

    /**
     * 通过控件 id 取得控件
     */
    @SuppressWarnings("unchecked")
    public <T extends View> T getView(int viewId) {
        View view = mViews.get(viewId);
        if (view == null) {
            view = mConvertView.findViewById(viewId);
            mViews.put(viewId, view);
        }
        // The cast is unchecked: asking for the wrong type fails with ClassCastException where the
        // result is used.
        return (T) view;
    }

    public ViewHolder setText(int viewId, String text) {
        TextView view = getView(viewId);
        view.setText(text);
        return this;
    }

    public ViewHolder setTextColor(int viewId, int color) {
        TextView view = getView(viewId);
        view.setTextColor(color);
        return this;
    }

    public ViewHolder setImageResource(int viewId, int drawableId) {
        ImageView view = getView(viewId);
        view.setImageResource(drawableId);
        return this;
    }
}
