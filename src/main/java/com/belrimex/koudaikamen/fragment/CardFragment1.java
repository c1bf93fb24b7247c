/*
 * Shows a friend's cards in a vertical gallery, filtered by the store type chosen from a
 * horizontal tab strip. onCreateView reads friend_id, wires the views, registers a receiver and
 * calls getCards. That reply fills cardList and starts getCardType, whose reply builds the tabs
 * with a leading "全部" entry and loads that entry through getCardList. Tab clicks and
 * "CardFragment" broadcasts both end in getCardList, which caches each type's filtered list and
 * last gallery position in map, so switching back to a type restores where the user was.
 */
package com.belrimex.koudaikamen.fragment;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.CheckBox;

import com.belrimex.adapter.CommonAdapter;
import com.belrimex.adapter.ViewHolder;
import com.belrimex.application.BaseConstants;
import com.belrimex.application.MyBroadCast;
import com.belrimex.base.DataResult;
import com.belrimex.bean.CardInfo;
import com.belrimex.bean.CardTypeInfo;
import com.belrimex.koudaikamen.R;
import com.belrimex.ui.HorizontalListView;
import com.belrimex.ui.ToastUtils;
import com.belrimex.ui.twowaygallery.InfoAdapter;
import com.belrimex.ui.twowaygallery.TwoWayGallery;
import com.belrimex.util.LoginUtil;
import com.belrimex.util.OkHttpClientManager;
import com.squareup.okhttp.Request;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class CardFragment1 extends BaseFragment {

	public static final String action = "CardFragment";
	private InfoAdapter cardAdapter;
	private TwoWayGallery mGalleryVertical;
	private ArrayList<CardInfo> cardList = new ArrayList<CardInfo>();
	private ArrayList<CardInfo> filtercardList = new ArrayList<CardInfo>();
	private MyBroadCast myBroadCast;
	private HorizontalListView hlv;
	/**
	 * cAdapter stays null until the first store-type reply arrives, hence the null check before
	 * notifying it.
	 */
	CommonAdapter<CardTypeInfo> cAdapter;
	private ArrayList<CardTypeInfo> menuList = new ArrayList<CardTypeInfo>();
	/**
	 * Cache keyed by store type name; each Cards holds its own copy of that type's cards and the
	 * gallery position to restore.
	 */
	HashMap<String, Cards> map = new HashMap<String, Cards>();
	private String friend_id;

	/**
	 * Name of the type now shown; getCardList uses it as the key for saving the outgoing position
	 * before replacing it.
	 */
	String store_type_name = "";

	/**
	 * The friend id travels in the arguments Bundle so onCreateView can read it back.
	 */
	public static CardFragment1 newInstance(String friend_id) {
		CardFragment1 fragment = new CardFragment1();
		Bundle bdl = new Bundle();
		bdl.putString("friend_id", friend_id);
		fragment.setArguments(bdl);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_card1, container, false);
		friend_id = getArguments().getString("friend_id");

		initView(v);
		initBroadCast();
		getCards();
		return v;
	}

	/**
	 * Listens for the "CardFragment" action that CardMenuFragment sends when its index is 1,
	 * reading the same two extras it puts. The null guard stops a second view creation from
	 * registering another receiver while the field still holds the first.
	 */
	void initBroadCast() {
		if (myBroadCast != null) {
			return;
		}
		myBroadCast = new MyBroadCast(
				new MyBroadCast.OnRefreshInterfaceListener() {

					@Override
					public void OnRefreshInterface(Intent intent) {
						String store_type_name = intent
								.getStringExtra("store_type_name");
						String store_type = intent.getStringExtra("store_type");
						getCardList(store_type_name, store_type);
					}
				});
		IntentFilter filter = new IntentFilter();
		filter.addAction(CardFragment1.action);
		getActivity().registerReceiver(myBroadCast, filter);
	}

	@Override
	public void onDestroy() {
		getActivity().unregisterReceiver(myBroadCast);
		super.onDestroy();
	}

	/**
	 * Slides in from the left on enter and out to the left on exit, whatever transit and nextAnim
	 * are.
	 */
	@Override
	public Animation onCreateAnimation(int transit, boolean enter,
			int nextAnim) {
		Animation mAnimation = null;
		if (enter)
			mAnimation = AnimationUtils.loadAnimation(getActivity(),
					R.anim.slide_in_from_left);
		else
			mAnimation = AnimationUtils.loadAnimation(getActivity(),
					R.anim.slide_out_to_left);
		return mAnimation;
	}

	void initView(View v) {
		mGalleryVertical = (TwoWayGallery) v.findViewById(R.id.gallery_vertical);
		mGalleryVertical.setAutoCycle(false);
		hlv = (HorizontalListView) v.findViewById(R.id.hlv);
		hlv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Acts only when the tapped tab is not yet checked, so tapping the current tab
				// does nothing. Because cb.isChecked() is false inside this branch, the loop
				// checks the tapped entry and unchecks all others, leaving exactly one selected.
				CheckBox cb = (CheckBox) view.findViewById(R.id.cb);
				if (!cb.isChecked()) {
					for (int i = 0; i < menuList.size(); i++) {
						if (i == position) {
							menuList.get(i).setChecked(!cb.isChecked());
						} else {
							menuList.get(i).setChecked(cb.isChecked());
						}
					}
					if (cAdapter != null) {
						cAdapter.notifyDataSetChanged();
					}
					getCardList(menuList.get(position).getName(), menuList.get(
							position).getCode());
				}
			}
		});
	}

	/**
	 * Asks for the store types this friend's cards use; status "200" means success, any other
	 * status is shown as a toast, and a failed request is ignored.
	 */
	private void getCardType() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("token", LoginUtil.getToken());
		params.put("friend_id", friend_id);
		String url = BaseConstants.V_URL + "friend/store-type";
		OkHttpClientManager.postAsyn(url,
				new OkHttpClientManager.ResultCallback<DataResult<ArrayList<CardTypeInfo>>>() {

					@Override
					public void onError(Request request, Exception e) {
					}

					@Override
					public void onResponse(
							DataResult<ArrayList<CardTypeInfo>> response) {
						if (response != null) {
							String status = response.getStatus();
							String msg = response.getMsg();
							if (status.equals("200")) {
								if (response.getData() != null) {
									try {
										// The synthetic "全部" entry goes first and starts checked;
										// getCardList treats that name as no filter.
										CardTypeInfo c = new CardTypeInfo();
										c.setName("全部");
										c.setChecked(true);
										menuList.clear();
										menuList.add(c);
										menuList.addAll(response.getData());
										cAdapter = new CommonAdapter<CardTypeInfo>(
												getActivity(), menuList,
												R.layout.item_title) {

											@Override
											public void convert(
													ViewHolder helper,
													CardTypeInfo item) {
												CheckBox cb = helper
														.getView(R.id.cb);
												helper.setText(R.id.cb,
														item.getName());
												cb.setChecked(item.isChecked());
											}
										};
										hlv.setAdapter(cAdapter);
										// Loads the first entry right away, so the gallery shows
										// every card as soon as the tabs appear.
										getCardList(menuList.get(0).getName(),
												menuList.get(0).getCode());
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
	 * A new InfoAdapter is built whenever cardAdapter is null, which getCardList forces before
	 * each call. The selection lookup throws if map has no entry for store_type_name; that is
	 * caught and the gallery keeps its default position.
	 */
	private void setCardAdapter(ArrayList<CardInfo> cardList) {
		if (cardAdapter == null) {
			cardAdapter = new InfoAdapter(getActivity(), false, cardList,
					mGalleryVertical, false);
			mGalleryVertical.setAdapter(cardAdapter);
		} else {
			cardAdapter.notifyDataSetChanged();
		}
		try {
			mGalleryVertical.setSelection(map.get(store_type_name).position);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Shows the loading dialog and dismisses it on both outcomes. getCardType is started before
	 * cardList is refilled in the same callback; its reply later filters cardList through
	 * getCardList.
	 */
	private void getCards() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("token", LoginUtil.getToken());
		params.put("friend_id", friend_id);
		String url = BaseConstants.V_URL + "friend/cards";
		getlDialog().show();
		OkHttpClientManager.postAsyn(url,
				new OkHttpClientManager.ResultCallback<DataResult<ArrayList<CardInfo>>>() {

					@Override
					public void onError(Request request, Exception e) {
						getlDialog().dismiss();
					}

					@Override
					public void onResponse(
							DataResult<ArrayList<CardInfo>> response) {
						getlDialog().dismiss();
						if (response != null) {
							String status = response.getStatus();
							String msg = response.getMsg();
							if (status.equals("200")) {
								getCardType();
								if (response.getData() != null) {
									cardList.clear();
									cardList.addAll(response.getData());
								}
							} else {
								ToastUtils.show(msg, status);
							}
						}
					}
				}, params);
	}

	/**
	 * First stores the gallery position of the outgoing type, then switches store_type_name. An
	 * uncached type is filtered from cardList by store type name ("全部" keeps every card), stored
	 * as a clone with position 0, and shown; a cached type is copied back from its clone. For
	 * example, leaving "全部" at position 3 for type X saves 3, and returning to "全部" later restores
	 * its list and selects 3. The store_type code is not used here.
	 */
	public void getCardList(String name, String store_type) {
		if (map.get(store_type_name) != null) {
			map.get(store_type_name).position = mGalleryVertical
					.getSelectedItemPosition();
		}
		store_type_name = name;
		if (map.get(name) == null) {
			filtercardList = new ArrayList<CardInfo>();
			if (name.equals("全部")) {
				filtercardList.addAll(cardList);
			} else {
				for (CardInfo c : cardList) {
					if (c.getStoreTypeName().equals(store_type_name)) {
						filtercardList.add(c);
					}
				}
			}
			// The cache keeps a clone so later clear() calls on filtercardList do not empty it.
			map.put(store_type_name, new Cards(
					(ArrayList<CardInfo>) filtercardList.clone(), 0));
			// Nulling the adapter makes setCardAdapter build a new InfoAdapter around
			// filtercardList instead of only notifying the old one.
			cardAdapter = null;
			setCardAdapter(filtercardList);
		} else {
			filtercardList.clear();
			filtercardList.addAll((ArrayList<CardInfo>) map.get(name).data
					.clone());
			cardAdapter = null;
			setCardAdapter(filtercardList);
		}
	}

	/**
	 * Pairs a cached card list with the gallery position last seen for it.
	 */
	class Cards {
		ArrayList<CardInfo> data;
		int position;

		public Cards(ArrayList<CardInfo> data, int position) {
			super();
			this.data = data;
			this.position = position;
		}

	}
}
