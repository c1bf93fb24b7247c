// Stand-in for com.xyz.utils.ContactsSortAdapter (contact-sorting helper outside this project; no
// registry serves it). Row layout: R.layout.item_contact.
package com.xyz.utils;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belrimex.koudaikamen.R;
import com.belrimex.koudaikamen.activity.AddFriendActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Phone-book rows under letter headers: name and number; a contact who is a registered user and
 * not yet a friend gets an add button that opens that user's card, a friend is marked as added.
 */
public class ContactsSortAdapter extends BaseAdapter {
    protected final Context context;
    protected List<SortModel> list;

    public ContactsSortAdapter(Context context, List<SortModel> list) {
        this.context = context;
        this.list = list == null ? new ArrayList<SortModel>() : list;
    }

    public void updateListView(List<SortModel> list) {
        this.list = list;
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

    /** Shows the row's letter header on the first row of each letter only. */
    protected void showLetter(TextView tvLetter, int position) {
        SortModel model = list.get(position);
        String letter = model.sortLetters == null ? "#" : model.sortLetters;
        if (position == getPositionForSection(letter.charAt(0))) {
            tvLetter.setVisibility(View.VISIBLE);
            tvLetter.setText(letter);
        } else {
            tvLetter.setVisibility(View.GONE);
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_contact, parent, false);
            holder = new ViewHolder();
            holder.tvLetter = (TextView) convertView.findViewById(R.id.tv_catalog);
            holder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
            holder.tvNumber = (TextView) convertView.findViewById(R.id.tv_number);
            holder.tvAction = (TextView) convertView.findViewById(R.id.tv_action);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final SortModel model = list.get(position);
        showLetter(holder.tvLetter, position);
        holder.tvName.setText(model.name);
        holder.tvNumber.setText(model.number);
        final Contact.Info info = model.getInfo();
        if (info == null || info.getId() == null) {
            holder.tvAction.setVisibility(View.GONE);
            holder.tvAction.setOnClickListener(null);
        } else if ("1".equals(info.getIsFriend())) {
            holder.tvAction.setVisibility(View.VISIBLE);
            holder.tvAction.setText("已添加");
            holder.tvAction.setEnabled(false);
            holder.tvAction.setOnClickListener(null);
        } else {
            holder.tvAction.setVisibility(View.VISIBLE);
            holder.tvAction.setText("添加");
            holder.tvAction.setEnabled(true);
            holder.tvAction.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, AddFriendActivity.class);
                    intent.putExtra("isjieshou", "2");
                    intent.putExtra("user_id", info.getId());
                    context.startActivity(intent);
                }
            });
        }
        return convertView;
    }

    public static class ViewHolder {
        public TextView tvLetter;
        public TextView tvName;
        public TextView tvNumber;
        public TextView tvAction;
    }
}
