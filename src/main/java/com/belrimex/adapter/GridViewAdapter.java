/*
 * Supplies label cells to a grid, building each cell's view from a LabelInfo in mLabelInfos: the
 * background is a gradient drawable made from the label's color string, and the text is the
 * label's name. Two flags then change individual cells. When isVisible is false, the last cell is
 * blanked and selected. The cell at remove_position is also blanked. To delete a cell, callers
 * mark it with setRemove and then call remove. addItem, setRemove and remove each call
 * notifyDataSetChanged so the grid redraws.
 */
package com.belrimex.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belrimex.bean.LabelInfo;
import com.belrimex.koudaikamen.R;
import com.belrimex.util.DrawableUtils;

import java.util.ArrayList;

public class GridViewAdapter extends BaseAdapter {

    boolean isVisible = true;
    public ArrayList<LabelInfo> mLabelInfos;//item信息集合
    private Context context;
    private TextView item_text;
    /**
     * -1 means no cell is waiting to be removed, because getView never receives -1 as a position.
     */
    public int remove_position = -1;
    /**
     * When true, cells 0 and 1 are disabled.
     */
    private boolean isUser =false;


    public GridViewAdapter(Context context, ArrayList<LabelInfo> labelInfos,boolean isUser) {
        this.context = context;
        this.mLabelInfos = labelInfos;
        this.isUser=isUser;
    }

    @Override
    public int getCount() {
        return mLabelInfos == null ? 0 : mLabelInfos.size();
    }

    @Override
    public LabelInfo getItem(int position) {
        // A null or empty list returns null instead of indexing into the list.
        return mLabelInfos == null || mLabelInfos.size() == 0 ? null : mLabelInfos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // The recycled convertView is not reused, so a new item layout is inflated on every call.
        convertView = LayoutInflater.from(context).inflate(R.layout.item, null);
        item_text = (TextView) convertView.findViewById(R.id.tv);
        LabelInfo labelInfo = getItem(position);
        // Color.parseColor throws IllegalArgumentException if the label's color string is not in a
        // format it understands.
        GradientDrawable drawable = DrawableUtils.getGradientDrawable(Color.parseColor(labelInfo.getColor()), 40);
        item_text.setBackground(drawable);
        item_text.setGravity(Gravity.CENTER);
        item_text.setText(labelInfo.getName());
        if(isUser){
            if (position == 0||position==1) {
                item_text.setEnabled(false);
            }
        }

        // For example, with 5 labels, cell 4 loses its text and is selected and enabled, which
        // undoes the isUser disabling when the list holds only one or two labels.
        if (!isVisible && (position == -1 + mLabelInfos.size())) {
            item_text.setText("");
            item_text.setSelected(true);
            item_text.setEnabled(true);
        }
        if (remove_position == position) {
            item_text.setText("");
        }
        return convertView;
    }
    public ArrayList<LabelInfo> getLabelInfoList() {
        return mLabelInfos;
    }
    public void addItem(LabelInfo labelInfo) {
        mLabelInfos.add(labelInfo);
        notifyDataSetChanged();
    }
    public void setRemove(int position) {
        remove_position = position;
        notifyDataSetChanged();
    }
    /**
     * setRemove must first have set a valid index. Resetting it to -1 afterwards ensures no later
     * cell stays blank.
     */
    public void remove() {
        mLabelInfos.remove(remove_position);
        remove_position = -1;
        notifyDataSetChanged();
    }
    /**
     * Unlike addItem, this does not call notifyDataSetChanged, so the grid shows the new list only
     * when it next refreshes.
     */
    public void setListDate(ArrayList<LabelInfo> list) {
        mLabelInfos = list;
    }
    public boolean isVisible() {
        return isVisible;
    }
    public void setVisible(boolean visible) {
        isVisible = visible;
    }

}
