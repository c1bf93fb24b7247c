// Stand-in for com.xyz.utils.ContactsSortAdapter1 (contact-sorting helper outside this project; no
// registry serves it). Row layout: the one passed in (R.layout.item_put_in_contact).
package com.xyz.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrimex.base.BaseActivity;
import com.belrimex.koudaikamen.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * Friend rows with a check box under letter headers. The selected list is the caller's own list:
 * toggling a row adds it to or removes it from that list, and a row shows checked while the list
 * holds an equal model.
 */
public class ContactsSortAdapter1 extends ContactsSortAdapter {
    private final int layoutId;
    private final ArrayList<SortModel> selected;

    public ContactsSortAdapter1(int layoutId, Context context, ArrayList<SortModel> all, ArrayList<SortModel> selected) {
        super(context, all);
        this.layoutId = layoutId;
        this.selected = selected;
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
        showLetter(holder.tvLetter, position);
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
