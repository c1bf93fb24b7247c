/*
 * Adapter that feeds CardInfo rows to a TwoWayGallery, binding each entry of the shared list into
 * a recycled item_card view held by a ViewHolder. The showName flag picks one of two modes for the
 * adapter's life. When true, the use button is hidden and taps open ShopDetailActivity. When
 * false, the button's background shows ownership, and tapping a card that is not owned posts a
 * copy request. That request shows a loading dialog, toasts the result, and on status "200"
 * broadcasts the store type name. Clicks only act on the card currently selected in
 * mGalleryVertical.
 */
package com.belrimex.ui.twowaygallery;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrimex.application.BaseConstants;
import com.belrimex.base.BaseActivity;
import com.belrimex.base.DataResult;
import com.belrimex.bean.CardInfo;
import com.belrimex.koudaikamen.R;
import com.belrimex.koudaikamen.activity.ShopDetailActivity;
import com.belrimex.ui.RoundImageView;
import com.belrimex.ui.ToastUtils;
import com.belrimex.util.LoginUtil;
import com.belrimex.util.OkHttpClientManager;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.squareup.okhttp.Request;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class InfoAdapter extends BaseAdapter {

	Context mcontext;
	private LayoutInflater mInflater;
	private boolean isHorizontal = true;
	private ArrayList<CardInfo> list;
	/**
	 * Gallery whose selected position decides whether a tap on a row is acted on.
	 */
	TwoWayGallery mGalleryVertical;
	/**
	 * Fixed at construction from showFromName. True means detail mode with the use button hidden;
	 * false means copy mode.
	 */
	private boolean showName;

	public InfoAdapter(Context context, boolean isHorizontal, ArrayList<CardInfo> list,
			TwoWayGallery mGalleryVertical, boolean showFromName) {
		this.mcontext = context;
		this.mInflater = LayoutInflater.from(context);
		this.isHorizontal = isHorizontal;
		// The list is kept by reference, not copied, so getCount and getView always read the
		// caller's current contents.
		this.list = list;
		this.mGalleryVertical = mGalleryVertical;
		this.showName = showFromName;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder holder = null;
		// Read before the recycle check; it is used below to pick the button state.
		final CardInfo cardInfo = list.get(position);
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_card, parent, false);
			holder = new ViewHolder();

			holder.tv_card_shopname = (TextView) convertView.findViewById(R.id.tv_card_shopname);
			holder.tv_card_typename = (TextView) convertView.findViewById(R.id.tv_card_typename);
			holder.tv_card_addrs = (TextView) convertView.findViewById(R.id.tv_card_addrs);
			holder.tv_card_number = (TextView) convertView.findViewById(R.id.tv_card_number);
			holder.tv_card_use = (TextView) convertView.findViewById(R.id.tv_card_use);
			holder.ll_card = (LinearLayout) convertView.findViewById(R.id.ll_card);
			holder.riv_card_logo = (RoundImageView) convertView.findViewById(R.id.riv_card_logo);
			// Visibility is set only when a row is inflated. Because showName never changes,
			// recycled rows keep the right state.
			if (showName) {// 隐藏使用按钮
				holder.tv_card_use.setVisibility(View.GONE);
			}
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		if (!showName) {
			// An is_has of "1" selects the yongyou background and any other value selects fuzhi.
			// Calling equals on the getter means a null is_has throws here.
			int resid = cardInfo.getIs_has().equals("1") ? R.drawable.yongyou : R.drawable.fuzhi;
			holder.tv_card_use.setBackgroundResource(resid);
		}
		holder.tv_card_shopname.setText(cardInfo.getName());
		holder.tv_card_addrs.setText(cardInfo.getAddress());
		holder.tv_card_number.setText(cardInfo.getNumber());
		holder.tv_card_typename.setText("类型  " + cardInfo.getStoreTypeName());
		ImageLoader.getInstance().displayImage("https://files.example/mkm/api/common/download?id=" + cardInfo.getLogo(),
				holder.riv_card_logo, BaseActivity.getOptions(null));
		// Listeners are set again on every bind so the captured position and cardInfo match the
		// row now shown, not the one the recycled view last held.
		holder.tv_card_use.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A selection of -1 (nothing selected) counts as position 0. For example, with
				// card 0 selected, tapping the button on card 2 does nothing.
				int gallery_vertical = mGalleryVertical.getSelectedItemPosition() == -1 ? 0
						: mGalleryVertical.getSelectedItemPosition();
				if (gallery_vertical == position) {
					if (showName) {// 跳转到商家详情页面
						Intent intent = new Intent(mcontext, ShopDetailActivity.class);
						intent.putExtra("storeid", cardInfo.getStoreId());
						intent.putExtra("id", cardInfo.getId());
						mcontext.startActivity(intent);
					} else {
						// Copy only cards the user does not already have; owned cards ignore the
						// tap.
						if (!cardInfo.getIs_has().equals("1"))
							copyCard(cardInfo.getId(), cardInfo.getStoreTypeName());
					}
				}
			}
		});
		holder.riv_card_logo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int gallery_vertical = mGalleryVertical.getSelectedItemPosition() == -1 ? 0
						: mGalleryVertical.getSelectedItemPosition();
				if (gallery_vertical == position && showName) {
					Intent intent = new Intent(mcontext, ShopDetailActivity.class);
					intent.putExtra("storeid", cardInfo.getStoreId());
					intent.putExtra("id", cardInfo.getId());
					mcontext.startActivity(intent);
				}
			}
		});
		return convertView;
	}

	/**
	 * 
	 * @Description 复制卡
	 * 
	 */
	private void copyCard(String friend_card_id, final String store_type_name) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("token", LoginUtil.getToken());
		params.put("friend_card_id", friend_card_id);
		String url = BaseConstants.V_URL + "user/copy-card";
		((BaseActivity) mcontext).getlDialog().show();
		OkHttpClientManager.postAsyn(url, new OkHttpClientManager.ResultCallback<DataResult<?>>() {

			@Override
			public void onError(Request request, Exception e) {
				((BaseActivity) mcontext).getlDialog().dismiss();
				ToastUtils.show("复制失败");
			}

			@Override
			public void onResponse(DataResult<?> response) {
				((BaseActivity) mcontext).getlDialog().dismiss();
				// A null response gives no toast; the dialog is already closed.
				if (response != null) {
					String status = response.getStatus();
					String msg = response.getMsg();
					if (status.equals("200")) {
						ToastUtils.show("卡已复制到仓库中");
						// Action "MyCardActivity" carries the store type name so receivers can
						// refresh that category.
						sendBroadCast("MyCardActivity", store_type_name);
					} else {
						ToastUtils.show(msg, status);
					}
				}
			}
		}, params);
	}

	/**
	 * action[0] becomes the intent action and action[1] the store_type_name extra. With fewer than
	 * two values the exception is caught and printed, and the intent is still sent.
	 */
	private void sendBroadCast(String... action) {
		Intent intent = new Intent();
		try {
			intent.setAction(action[0]);
			intent.putExtra("store_type_name", action[1]);
		} catch (Exception e) {
			e.printStackTrace();
		}
		mcontext.sendBroadcast(intent);
	}

	/**
	 * Caches each row's child views, looked up once at inflation, so rebinding avoids repeated
	 * findViewById calls.
	 */
	private class ViewHolder {
		public TextView tv_card_shopname;
		public TextView tv_card_typename;
		public TextView tv_card_addrs;
		public TextView tv_card_number;
		public TextView tv_card_use;
		public RoundImageView riv_card_logo;
		public LinearLayout ll_card;
	}
}
