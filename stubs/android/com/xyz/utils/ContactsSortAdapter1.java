// Stand-in for com.xyz.utils.ContactsSortAdapter1 (contact-sorting helper outside this project; no
// registry serves it). Row layout: the one passed in (R.layout.item_put_in_contact).
package com.xyz.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrimex.base.BaseActivity;
import com.belrimex.koudaikamen.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * Friend rows with a check box under letter headers. The selected list is the caller's own list:
 * toggling a row adds it to or removes it from that list, and a row shows checked while the list
 * holds an equal model.
 */
public class ContactsSortAdapter1 extends BaseAdapter {
    private final int layoutId;
    private final Context context;
    private List<SortModel> list;
    private final ArrayList<SortModel> selected;

    public ContactsSortAdapter1(int layoutId, Context context, ArrayList<SortModel> all, ArrayList<SortModel> selected) {
        this.layoutId = layoutId;
        this.context = context;
        this.list = all;
        this.selected = selected;
    }

    public void updateListView(List<SortModel> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    public void toggleChecked(int position) {
        SortModel model = list.get(position);
        if (selected.contains(model)) {
            selected.remove(model);
        } else {
            selected.add(model);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public SortModel getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /** First position whose letter is the given one, or -1. */
    public int getPositionForSection(int section) {
        for (int i = 0; i < list.size(); i++) {
            String letters = list.get(i).sortLetters;
            if (letters != null && letters.length() > 0 && letters.toUpperCase().charAt(0) == section) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
            holder = new ViewHolder();
            holder.tvLetter = (TextView) convertView.findViewById(R.id.tv_catalog);
            holder.ivHead = (ImageView) convertView.findViewById(R.id.iv_head);
            holder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
            holder.cbChecked = (CheckBox) convertView.findViewById(R.id.cb_checked);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        SortModel model = list.get(position);
        String letter = model.sortLetters == null ? "#" : model.sortLetters;
        if (position == getPositionForSection(letter.charAt(0))) {
            holder.tvLetter.setVisibility(View.VISIBLE);
            holder.tvLetter.setText(letter);
        } else {
            holder.tvLetter.setVisibility(View.GONE);
        }
        holder.tvName.setText(model.name);
        ImageLoader.getInstance().displayImage("https://api.example/mkm/api/common/download?id=" + model.getImgUrl(),
                holder.ivHead, BaseActivity.getOptions(null));
        holder.cbChecked.setChecked(selected.contains(model));
        return convertView;
    }

    public static class ViewHolder {
        public TextView tvLetter;
        public ImageView ivHead;
        public TextView tvName;
        public CheckBox cbChecked;
    }
}
