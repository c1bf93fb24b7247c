// Stand-in for Android-PickerView (com.bigkoo.pickerview.OptionsPickerView, 3.x Builder API): a
// small working picker of up to three linked lists shown in a dialog. Choosing an entry of the
// first list shows its entries of the second list, and so on; "确定" reports the chosen indexes,
// "取消" closes the picker.
package com.bigkoo.pickerview;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bigkoo.pickerview.model.IPickerViewData;

import java.util.ArrayList;
import java.util.List;

public class OptionsPickerView<T> {

	public interface OnOptionsSelectListener {
		void onOptionsSelect(int options1, int options2, int options3, View v);
	}

	public static class Builder {
		private Context context;
		private OnOptionsSelectListener listener;
		private String titleText = "";
		private int dividerColor = 0xFFD5D5D5;
		private int textColorCenter = 0xFF2A2A2A;
		private int textColorOut = 0xFFA8A8A8;
		private int contentTextSize = 18;
		private int cancelColor = 0xFF057DFF;
		private int submitColor = 0xFF057DFF;
		private int option1, option2, option3;
		private boolean outSideCancelable = true;

		public Builder(Context context, OnOptionsSelectListener listener) {
			this.context = context;
			this.listener = listener;
		}

		public Builder setTitleText(String titleText) {
			this.titleText = titleText;
			return this;
		}

		public Builder setDividerColor(int dividerColor) {
			this.dividerColor = dividerColor;
			return this;
		}

		public Builder setTextColorCenter(int textColorCenter) {
			this.textColorCenter = textColorCenter;
			return this;
		}

		public Builder setContentTextSize(int contentTextSize) {
			this.contentTextSize = contentTextSize;
			return this;
		}

		public Builder setCancelColor(int cancelColor) {
			this.cancelColor = cancelColor;
			return this;
		}

		public Builder setSubmitColor(int submitColor) {
			this.submitColor = submitColor;
			return this;
		}

		public Builder setSelectOptions(int option1, int option2, int option3) {
			this.option1 = option1;
			this.option2 = option2;
			this.option3 = option3;
			return this;
		}

		public Builder setOutSideCancelable(boolean cancelable) {
			this.outSideCancelable = cancelable;
			return this;
		}

		public OptionsPickerView build() {
			return new OptionsPickerView(this);
		}
	}

	private final Builder builder;
	private final Dialog dialog;
	/**
	 * Plain list views stand in for the library's scrolling wheels. An entry is picked by tapping
	 * it, not by scrolling it to the middle of a wheel.
	 */
	private final ListView[] wheels = new ListView[3];
	private List<T> options1Items;
	private List<List<T>> options2Items;
	private List<List<List<T>>> options3Items;
	private final int[] selected = new int[3];

	private OptionsPickerView(Builder builder) {
		this.builder = builder;
		Context context = builder.context;
		selected[0] = builder.option1;
		selected[1] = builder.option2;
		selected[2] = builder.option3;

		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(Color.WHITE);

		RelativeLayout bar = new RelativeLayout(context);
		bar.setBackgroundColor(0xFFF5F5F5);
		final Button cancel = new Button(context);
		cancel.setText("取消");
		cancel.setTextColor(builder.cancelColor);
		cancel.setBackgroundColor(Color.TRANSPARENT);
		RelativeLayout.LayoutParams lpCancel = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		lpCancel.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		bar.addView(cancel, lpCancel);
		TextView title = new TextView(context);
		title.setText(builder.titleText);
		title.setTextColor(Color.BLACK);
		RelativeLayout.LayoutParams lpTitle = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		lpTitle.addRule(RelativeLayout.CENTER_IN_PARENT);
		bar.addView(title, lpTitle);
		final Button submit = new Button(context);
		submit.setText("确定");
		submit.setTextColor(builder.submitColor);
		submit.setBackgroundColor(Color.TRANSPARENT);
		RelativeLayout.LayoutParams lpSubmit = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		lpSubmit.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		bar.addView(submit, lpSubmit);
		root.addView(bar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		LinearLayout wheelRow = new LinearLayout(context);
		wheelRow.setOrientation(LinearLayout.HORIZONTAL);
		for (int i = 0; i < 3; i++) {
			final int level = i;
			ListView wheel = new ListView(context);
			wheel.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
			wheel.setDivider(new ColorDrawable(builder.dividerColor));
			wheel.setDividerHeight(1);
			wheel.setAdapter(new WheelAdapter(level));
			// In this stub a tap on a row is the only way to change a level's choice. The
			// library's wheels report the entry left in the middle after a scroll.
			wheel.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					select(level, position);
				}
			});
			wheels[i] = wheel;
			wheelRow.addView(wheel, new LinearLayout.LayoutParams(0,
					(int) (220 * context.getResources().getDisplayMetrics().density), 1));
		}
		root.addView(wheelRow, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		dialog = new Dialog(context);
		dialog.requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
		dialog.setContentView(root);
		dialog.setCanceledOnTouchOutside(builder.outSideCancelable);
		if (dialog.getWindow() != null) {
			dialog.getWindow().setGravity(Gravity.BOTTOM);
		}

		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (builder.listener != null) {
					builder.listener.onOptionsSelect(selected[0], selected[1], selected[2], v);
				}
				dismiss();
			}
		});
	}

	/** Sets the lists: options2Items.get(i) belongs to options1Items.get(i), and so on. */
	public void setPicker(List<T> options1Items, List<List<T>> options2Items,
			List<List<List<T>>> options3Items) {
		this.options1Items = options1Items;
		this.options2Items = options2Items;
		this.options3Items = options3Items;
		// The preset selection is kept only where it exists in the lists.
		selected[0] = clamp(selected[0], size(0));
		selected[1] = clamp(selected[1], size(1));
		selected[2] = clamp(selected[2], size(2));
		refresh();
	}

	public void show() {
		dialog.show();
	}

	private void dismiss() {
		dialog.dismiss();
	}

	/** Entries of one level, for the current choice of the levels above it. */
	private List<T> items(int level) {
		if (level == 0) {
			return options1Items;
		}
		if (level == 1) {
			if (options2Items == null || selected[0] >= options2Items.size()) {
				return null;
			}
			return options2Items.get(selected[0]);
		}
		if (options3Items == null || selected[0] >= options3Items.size()) {
			return null;
		}
		List<List<T>> cities = options3Items.get(selected[0]);
		if (cities == null || selected[1] >= cities.size()) {
			return null;
		}
		return cities.get(selected[1]);
	}

	private int size(int level) {
		List<T> list = items(level);
		return list == null ? 0 : list.size();
	}

	private static int clamp(int index, int size) {
		return index >= 0 && index < size ? index : 0;
	}

	private void select(int level, int position) {
		selected[level] = position;
		// A new choice on one level starts the levels below it at their first entry.
		for (int i = level + 1; i < 3; i++) {
			selected[i] = 0;
		}
		refresh();
	}

	private void refresh() {
		for (int i = 0; i < 3; i++) {
			((BaseAdapter) wheels[i].getAdapter()).notifyDataSetChanged();
			wheels[i].setVisibility(items(i) == null ? View.GONE : View.VISIBLE);
			if (size(i) > 0) {
				wheels[i].setItemChecked(selected[i], true);
				wheels[i].setSelection(selected[i]);
			}
		}
	}

	private static String textOf(Object item) {
		if (item instanceof IPickerViewData) {
			return ((IPickerViewData) item).getPickerViewText();
		}
		return item == null ? "" : item.toString();
	}

	private class WheelAdapter extends BaseAdapter {
		private final int level;

		WheelAdapter(int level) {
			this.level = level;
		}

		@Override
		public int getCount() {
			return size(level);
		}

		@Override
		public Object getItem(int position) {
			return items(level).get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView tv = convertView instanceof TextView ? (TextView) convertView : new TextView(parent.getContext());
			tv.setGravity(Gravity.CENTER);
			int pad = (int) (10 * parent.getContext().getResources().getDisplayMetrics().density);
			tv.setPadding(pad / 2, pad, pad / 2, pad);
			tv.setTextSize(builder.contentTextSize);
			tv.setText(textOf(getItem(position)));
			boolean chosen = position == selected[level];
			tv.setTextColor(chosen ? builder.textColorCenter : builder.textColorOut);
			tv.setBackgroundColor(chosen ? 0xFFE8F0FE : Color.WHITE);
			return tv;
		}
	}
}
