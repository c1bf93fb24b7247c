/*
 * Shows a vertical list of card store types, highlights the chosen one and passes each choice on.
 * onCreateView reads index and friend_id, binds the list, fetches the types and registers a
 * receiver for "MyCardActivity" broadcasts that trigger a refetch. The index decides where a
 * choice goes: 0 calls getCardList on the hosting MyCardActivity, and 1 sends a "CardFragment"
 * broadcast that CardFragment1 reads. selPos and sname record the current row and its name, and
 * setAdapter draws that row highlighted.
 */
package com.belrimex.koudaikamen.fragment;

import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.belrimex.adapter.CommonAdapter;
import com.belrimex.adapter.ViewHolder;
import com.belrimex.application.MyBroadCast;
import com.belrimex.base.BaseDataResult;
import com.belrimex.bean.CardTypeInfo;
import com.belrimex.koudaikamen.R;
import com.belrimex.koudaikamen.activity.MyCardActivity;
import com.belrimex.ui.ToastUtils;
import com.belrimex.util.OkHttpClientManager;
import com.squareup.okhttp.Request;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class CardMenuFragment extends Fragment {

	private ListView lv_card_menu;
	/**
	 * Position of the highlighted row; 0 matches the "全部" entry that every fetch puts first.
	 */
	private int selPos = 0;
	private ArrayList<CardTypeInfo> menuList = new ArrayList<CardTypeInfo>();
	private CommonAdapter adapter;
	MyBroadCast myBroadCast;
	private String friend_id;
	/**
	 * Name of the last chosen type, used after a refetch to find the same row again.
	 */
	private String sname = "全部";
	/**
	 * 0 routes choices to MyCardActivity and 1 to a broadcast; other values only update the
	 * highlight.
	 */
	private int index;

	public static CardMenuFragment newInstance(int index, String friend_id) {
		CardMenuFragment fragment = new CardMenuFragment();
		Bundle bdl = new Bundle();
		bdl.putInt("index", index);
		bdl.putString("friend_id", friend_id);
		fragment.setArguments(bdl);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_menuleft, container, false);
		Bundle bundle = getArguments();
		index = bundle.getInt("index");
		friend_id = bundle.getString("friend_id");
		setView(v);
		setListener(v);
		getCardType("");
		initBroadCast();
		return v;
	}

	private void setListener(View v) {
		lv_card_menu.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Tapping the row already selected does nothing; otherwise the choice is routed by
				// index before selPos and sname change and the list is redrawn.
				if (selPos != position) {
					if (index == 0) {
						((MyCardActivity) getActivity()).getCardList(
								menuList.get(position).getName(), menuList.get(
										position).getCode());
					} else if (index == 1) {
						sendBroadCast(
								"CardFragment",
								menuList.get(position).getName(), menuList.get(
										position).getCode());
					}
					selPos = position;
					sname = menuList.get(position).getName();
					setAdapter();
				}
			}
		});
		lv_card_menu.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

			}
		});
	}

	private void setView(View v) {
		lv_card_menu = (ListView) v.findViewById(R.id.lv_card_menu);
	}

	/**
	 * Creates the adapter once; later calls pass menuList to it through onDateChange and reattach
	 * it if the list holds a different adapter. convert colours the row at selPos white on the
	 * leftmenu_yes background and every other row light gray on leftmenu_no.
	 */
	private void setAdapter() {
		if (adapter == null) {
			adapter = new CommonAdapter<CardTypeInfo>(getActivity(), menuList,
					R.layout.item_card_menu) {

				@Override
				public void convert(ViewHolder helper, CardTypeInfo item) {
					TextView tv_left_menu = helper.getView(R.id.tv_left_menu);
					helper.setText(R.id.tv_left_menu, item.getName());
					if (helper.getPosition() == selPos) {
						tv_left_menu.setTextColor(Color.parseColor("#FFFFFF"));
						((FrameLayout) tv_left_menu.getParent())
								.setBackgroundResource(R.drawable.leftmenu_yes);
					} else {
						tv_left_menu.setTextColor(getActivity()
								.getResources().getColor(
										R.color.light_gray));
						((FrameLayout) tv_left_menu.getParent())
								.setBackgroundResource(R.drawable.leftmenu_no);
					}

				}
			};
			lv_card_menu.setAdapter(adapter);
		} else {
			adapter.onDateChange(menuList);
			if (lv_card_menu.getAdapter() != adapter) {
				lv_card_menu.setAdapter(adapter);
			}
		}
	}

	/**
	 * An empty name marks the first load: the "全部" entry is chosen and routed by index as a click
	 * would be. A non-empty name, from a broadcast, only decides the branch; selPos is set by
	 * matching sname, so the earlier choice stays highlighted if that type still exists. Error
	 * code "0" means success.
	 */
	private void getCardType(final String name) {
		Map<String, String> params = new HashMap<String, String>();
		String url = "https://shop.example/mkm/api/store/cate";
		OkHttpClientManager.postAsyn(url,
				new OkHttpClientManager.ResultCallback<BaseDataResult<ArrayList<CardTypeInfo>>>() {

					@Override
					public void onError(Request request, Exception e) {
						ToastUtils.show("网络错误，请稍后重试");
					}

					@Override
					public void onResponse(
							BaseDataResult<ArrayList<CardTypeInfo>> response) {
						if (response != null) {
							String status = response.getErrorCode();
							String msg = response.getErrorMsg();
							if (status.equals("0")) {
								if (response.getData() != null) {
									try {
										menuList.clear();
										CardTypeInfo c = new CardTypeInfo();
										c.setName("全部");
										c.setChecked(true);
										menuList.add(c);
										menuList.addAll(response.getData());
										if (!name.equals("")) {
											for (int i = 0; i < menuList.size(); i++) {
												if (sname.equals(menuList
														.get(i).getName())) {
													selPos = i;
												}
											}
										} else {
											// The reply may arrive after the fragment has left its
											// activity, so routing is skipped when getActivity()
											// returns null.
											if (getActivity() != null) {
												if (index == 0) {
													((MyCardActivity) getActivity())
															.getCardList(
																	menuList
																			.get(0)
																			.getName(),
																	menuList.get(
																			0)
																			.getCode());
												} else if (index == 1) {
													sendBroadCast(
															"CardFragment",
															menuList.get(0)
																	.getName(),
															menuList.get(0)
																	.getCode());
												}
											}
										}
										setAdapter();
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							} else {
								ToastUtils.show(msg, status);
							}
						}
					}
				}, params);
	}

	/**
	 * Expects action, store type name and store type code in that order; if fewer are passed, the
	 * index error is caught and the intent is still sent with whatever was set.
	 */
	private void sendBroadCast(String... action) {
		Intent intent = new Intent();
		try {
			intent.setAction(action[0]);
			intent.putExtra("store_type_name", action[1]);
			intent.putExtra("store_type", action[2]);
		} catch (Exception e) {
			e.printStackTrace();
		}
		getActivity().sendBroadcast(intent);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (myBroadCast != null) {
			getActivity().unregisterReceiver(myBroadCast);
		}
	}

	/**
	 * Unregisters any earlier receiver first so a recreated view leaves only one registered; the
	 * broadcast's store_type_name goes to getCardType, where a non-empty value keeps the current
	 * selection.
	 */
	void initBroadCast() {
		if (myBroadCast != null) {
			getActivity().unregisterReceiver(myBroadCast);
		}
		myBroadCast = new MyBroadCast(
				new MyBroadCast.OnRefreshInterfaceListener() {

					@Override
					public void OnRefreshInterface(Intent intent) {
						String store_type_name = intent
								.getStringExtra("store_type_name");
						getCardType(store_type_name);
					}
				});
		IntentFilter filter = new IntentFilter();
		filter.addAction("MyCardActivity");
		getActivity().registerReceiver(myBroadCast, filter);
	}
}
