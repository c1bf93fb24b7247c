/*
 * Shows the signed-in user's cards in a vertical gallery, under a profile header, a version label,
 * an unread-message dot and a popup menu. onCreate binds the views, fetches the profile and the
 * full card list in the background, and registers a broadcast receiver that fetches the cards
 * again. The cards are cached per store-type name in map: getCardList filters cardList by type,
 * saves a copy with its gallery position, and rebuilds the adapter over filtercardList. Switching
 * back to a type restores its copy and its selection. The network callbacks share the loading
 * dialog and the fields cardList, filtercardList, map and store_type_name.
 */
package com.belrimex.koudaikamen.activity;

import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.belrimex.application.MyBroadCast;
import com.belrimex.base.BaseActivity;
import com.belrimex.base.BaseDataResult;
import com.belrimex.bean.CardInfo;
import com.belrimex.bean.MessageCount;
import com.belrimex.bean.MyUserInfo;
import com.belrimex.koudaikamen.R;
import com.belrimex.koudaikamen.fragment.CardMenuFragment;
import com.belrimex.ui.CameraDialogFragment;
import com.belrimex.ui.RoundImageView;
import com.belrimex.ui.twowaygallery.InfoAdapter;
import com.belrimex.ui.twowaygallery.TwoWayAdapterView;
import com.belrimex.ui.twowaygallery.TwoWayGallery;
import com.belrimex.util.LocalData;
import com.belrimex.util.OkHttpClientManager;
import com.squareup.okhttp.Request;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class MyCardActivity extends BaseActivity implements View.OnClickListener, TwoWayAdapterView.OnItemClickListener, TwoWayAdapterView.OnItemSelectedListener {
	/**
	 * Request code used to start MyDataActivity; onActivityResult reloads the header for it
	 * whatever the result code.
	 */
	private static final int LODING_HEAD = 30;
	private RoundImageView riv_card_head;
	private TwoWayGallery mGalleryVertical;
	private InfoAdapter cardAdapter;

	private TextView tv_card_myname;
	private TextView tv_version;
	private LinearLayout mLl_mydata;
	private CameraDialogFragment cameraDialogFragment;
	private CheckBox cb;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_card);
		setView();
		getMyData();
		// setListener uses mLl_mydata and iv_card_menu, which setView looks up, so it has to run
		// after setView.
		setListener();
		// An empty name means no type is filtered again once the list arrives, and storeType is
		// sent as an empty string.
		getCards("", "");

		// 注册广播，收到后重新加载卡片列表
		initBroadCast();
	}

	/**
	 * Posts the stored login token and, on error code "0", caches the profile in LocalData and
	 * fills the header; any other code shows the server message as a toast. The loading dialog
	 * shown here is dismissed on both success and failure.
	 */
	private void getMyData() {
		getlDialog().show();
		Map<String, String> params = new HashMap<String, String>();
		params.put("token", LocalData.getInstance().getUserLoginInfo().getToken());
		OkHttpClientManager.postAsyn("https://server.example/mkm/api/home/userInfo", new OkHttpClientManager.ResultCallback<BaseDataResult<MyUserInfo>>() {

			@Override
			public void onError(Request request, Exception e) {
				getlDialog().dismiss();
			}

			@Override
			public void onResponse(BaseDataResult<MyUserInfo> response) {
				getlDialog().dismiss();
				if (response.getErrorCode().equals("0")) {// 请求成功
					if (response.getData() != null) {
						LocalData.getInstance().setMyUserInfo(response.getData());
						// setMyInfo reads from LocalData, so the profile must be cached before it
						// runs.
						setMyInfo();
					}
				} else {
					Toast.makeText(MyCardActivity.this, response.getErrorMsg(), Toast.LENGTH_SHORT).show();
				}
			}

		}, params);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so the red dot is refreshed each time the user comes back to this
		// screen.
		getUserIsReadCount();
	}

	private void setMyInfo() {
		imageLoader.displayImage("https://server.example/mkm/api/common/download?id=" + LocalData.getInstance().getMyUserInfo().getHeadImg(), riv_card_head, getOptions(null));
		tv_card_myname.setText(LocalData.getInstance().getMyUserInfo().getNickName());
	}

	private void setView() {
		cb = (CheckBox) findViewById(R.id.cb);
		riv_card_head = (RoundImageView) findViewById(R.id.riv_card_head);
		tv_card_myname = (TextView) findViewById(R.id.tv_card_myname);
		mLl_mydata = (LinearLayout) findViewById(R.id.ll_mydata);
		mGalleryVertical = (TwoWayGallery) findViewById(R.id.gallery_vertical);
		mGalleryVertical.setAutoCycle(false);

		iv_card_menu = (ImageView) findViewById(R.id.iv_card_menu);
		tv_version = (TextView) findViewById(R.id.tv_version);
		// If the package lookup throws, the exception is swallowed and the label keeps its layout
		// text. Otherwise versionName "1.2" and versionCode 5 show as "版本号：v 1.2    Bulid：5".
		try {
			String VersionName = getApplicationContext().getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
			int VersionCode = getApplicationContext().getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
			tv_version.setText("版本号：v " + VersionName + "    Bulid：" + VersionCode);
		} catch (Exception e) {
		}
	}

	private void setListener() {
		mLl_mydata.setOnClickListener(this);
		iv_card_menu.setOnClickListener(this);
		findViewById(R.id.tv_card_find).setOnClickListener(this);
		findViewById(R.id.tv_card_msg).setOnClickListener(this);
	}

	/**
	 * Builds a new InfoAdapter over the current filtercardList object. It then restores the
	 * selection saved for store_type_name and attaches the listeners again after the adapter swap.
	 */
	private void setCardAdapter() {
		cardAdapter = null;
		if (cardAdapter == null) {
			cardAdapter = new InfoAdapter(this, false, filtercardList, mGalleryVertical, true);
			mGalleryVertical.setAdapter(cardAdapter);
		} else {
			cardAdapter.notifyDataSetChanged();
		}
		// The position is the one getCardList saved when the user left this type, or 0 for an
		// entry just built.
		if (map.get(store_type_name) != null) {
			mGalleryVertical.setSelection(map.get(store_type_name).position);
		}
		mGalleryVertical.setOnItemClickListener(this);
		mGalleryVertical.setOnItemSelectedListener(this);
	}

	/**
	 * Shared by every click handler below, including those in the popup menu.
	 */
	Intent intent;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.tv_card_find:
				finish();
				break;
			case R.id.ll_mydata:
				intent = new Intent(MyCardActivity.this, MyDataActivity.class);
				startActivityForResult(intent, LODING_HEAD);
				break;
			case R.id.tv_card_msg:
				intent = new Intent(MyCardActivity.this, MessageListActivity.class);
				startActivity(intent);
				break;
			case R.id.iv_card_menu:// 显示菜单弹出框
				showPopupWindow();
				break;
			default:
				break;
		}
	}


	ImageView iv_card_menu;

	/**
	 * measure(0, 0) uses unspecified specs, so the wrap_content size is known before the popup is
	 * shown. The x value centres the popup over the icon, and the y value puts its bottom edge at
	 * the icon's top. For an icon at x=300 and width 60, with a popup 200 wide and 400 tall, and
	 * the icon's top at 1000: x = 300 + 30 - 100 = 230 and y = 1000 - 400 = 600.
	 */
	private void showPopupWindow() {
		View popView = View.inflate(getApplicationContext(), R.layout.pop_card_menu, null);
		final PopupWindow window = new PopupWindow(popView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		window.setOutsideTouchable(true);
		window.setFocusable(true);
		// With outside touch enabled, the popup needs a background so that a touch outside it can
		// dismiss it.
		window.setBackgroundDrawable(new ColorDrawable());
		popView.measure(0, 0);
		int measuredWidth = popView.getMeasuredWidth();
		int measuredHeight = popView.getMeasuredHeight();
		int[] location = new int[2];
		iv_card_menu.getLocationOnScreen(location);
		window.setAnimationStyle(R.style.ppp);
		window.showAtLocation(iv_card_menu, Gravity.NO_GRAVITY, location[0] + iv_card_menu.getWidth() / 2 - measuredWidth / 2, location[1] - measuredHeight);
		popView.findViewById(R.id.iv_setting).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				intent = new Intent(MyCardActivity.this, SettingActivity.class);
				intent.putExtra("title", "设置");
				startActivity(intent);
				window.dismiss();
			}
		});
		popView.findViewById(R.id.iv_myfriends).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				intent = new Intent(MyCardActivity.this, MyFriendActivity.class);
				startActivity(intent);
				window.dismiss();
			}
		});
		popView.findViewById(R.id.iv_ranking).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				intent = new Intent(MyCardActivity.this, RankingListActivity.class);
				startActivity(intent);
				window.dismiss();
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request codes 1 to 3 go to the camera dialog fragment. Code 10 with result 20, or
		// LODING_HEAD with any result, redraws the header from the cached profile.
		if (requestCode == 1 || requestCode == 2 || requestCode == 3) {
			cameraDialogFragment.onActivityResult(requestCode, resultCode, data);
		} else if (requestCode == 10 && resultCode == 20) {
			setMyInfo();
		} else if (requestCode == LODING_HEAD) {
			setMyInfo();
		}
	}

	@Override
	public void onItemClick(TwoWayAdapterView<?> parent, View view, int position, long id) {

	}

	@Override
	public void onItemSelected(TwoWayAdapterView<?> parent, View view, int position, long id) {

	}

	@Override
	public void onNothingSelected(TwoWayAdapterView<?> parent) {

	}

	/**
	 * cardList holds the full server list; filtercardList is the list the adapter currently shows.
	 */
	private ArrayList<CardInfo> cardList = new ArrayList<CardInfo>();
	private ArrayList<CardInfo> filtercardList = new ArrayList<CardInfo>();

	/**
	 * Stays true until the category menu fragment has been installed once.
	 */
	private boolean isR = true;

	/**
	 * Fetches all cards. A non-empty name marks a type whose cached entry must be rebuilt once the
	 * new list is in.
	 */
	private void getCards(final String name, String store_type) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("token", LocalData.getInstance().getUserLoginInfo().getToken());
		params.put("storeType", store_type);
		String url = "https://server.example/mkm/api/store/cards";
		OkHttpClientManager.postAsyn(url, new OkHttpClientManager.ResultCallback<BaseDataResult<ArrayList<CardInfo>>>() {

			@Override
			public void onError(Request request, Exception e) {
				getlDialog().dismiss();
			}

			@Override
			public void onResponse(BaseDataResult<ArrayList<CardInfo>> response) {
				getlDialog().dismiss();
				if (response != null) {
					String status = response.getErrorCode();
					String message = response.getErrorMsg();

					if (status.equals("0")) {// 请求成功
						if (response.getData() != null) {
							cardList.clear();
							cardList.addAll(response.getData());
							// From here filtercardList and cardList are the same list object, so
							// the gallery shows every card.
							filtercardList = cardList;
							setCardAdapter();
							// The "全部" entry keeps the response list itself and starts at position
							// 0.
							map.put("全部", new Cards(response.getData(), 0));
							// Dropping the entry for name, then calling getCardList with the
							// current store_type_name, makes getCardList filter again from the new
							// cardList whenever name equals the current type.
							if (!name.equals("")) {
								map.put(name, null);
								getCardList(store_type_name, "");
							}
							// commitAllowingStateLoss lets the menu be committed even if this
							// callback arrives after the activity state was saved.
							if (isR) { // 首次加载时放入分类菜单
								try {

									FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();

									fragmentTransaction.replace(R.id.frame_fragment, CardMenuFragment.newInstance(0, ""), "menu");

									fragmentTransaction.commitAllowingStateLoss();

								} catch (Exception e) {
									e.printStackTrace();
								}
								isR = false;
							}

						}

					} else {
						Toast.makeText(MyCardActivity.this, message, Toast.LENGTH_SHORT).show();
					}
				}
			}

		}, params);
	}

	/**
	 * Keyed by store-type name; a missing or null value means that type must be filtered again.
	 * store_type_name is the type on screen, "" until the first switch.
	 */
	HashMap<String, Cards> map = new HashMap<String, Cards>();
	String store_type_name = "";
	Handler handler = new Handler();

	/**
	 * A filtered list for one type, plus the gallery position to restore when the user returns to
	 * that type.
	 */
	class Cards {
		ArrayList<CardInfo> data;
		int position;

		public Cards(ArrayList<CardInfo> data, int position) {
			this.data = data;
			this.position = position;
		}
	}

	/**
	 * Saves the gallery position under the type being left, then switches. Say cardList is [A(X),
	 * B(Y), C(X)]. getCardList("X") builds [A, C] and caches a copy at position 0. After scrolling
	 * to C, switching to Y saves position 1 under X. Switching back to X restores a copy of [A, C]
	 * with C selected.
	 */
	public void getCardList(String name, String store_type) {

		if (map.get(store_type_name) != null) {
			map.get(store_type_name).position = mGalleryVertical.getSelectedItemPosition();
		}
		store_type_name = name;

		if (map.get(name) == null) {
			filtercardList = new ArrayList<>();
			if (name.equals("全部")) {
				filtercardList.addAll(cardList);
			} else {
				for (CardInfo c : cardList) {
					if (c.getStoreTypeName().equals(store_type_name)) {
						filtercardList.add(c);
					}
				}
			}

			// A clone is cached so that later clear/addAll calls on filtercardList leave the
			// cached entry unchanged.
			map.put(store_type_name, new Cards((ArrayList) filtercardList.clone(), 0));

			cardAdapter = null;
			setCardAdapter();
		} else {
			filtercardList.clear();
			// Restores a clone, so the cached entry is never the list object the adapter holds.
			filtercardList.addAll((ArrayList) map.get(name).data.clone());
			cardAdapter = null;
			setCardAdapter();
		}
	}

	/**
	 * Each broadcast with action "MyCardActivity" fetches the cards again. Without a
	 * store_type_name extra, the whole per-type cache is discarded and the current type is
	 * reloaded.
	 */
	void initBroadCast() {
		myBroadCast = new MyBroadCast(new MyBroadCast.OnRefreshInterfaceListener() {
			@Override
			public void OnRefreshInterface(Intent intent) {
				String store_type_name = intent.getStringExtra("store_type_name");
				if(store_type_name == null){
					store_type_name = MyCardActivity.this.store_type_name;
					map = new HashMap<String, Cards>();
				}
				getCards(store_type_name, "");
			}
		});
		IntentFilter filter = new IntentFilter();
		filter.addAction(action);
		registerReceiver(myBroadCast, filter);
	}

	/**
	 * Action the receiver registered in initBroadCast listens for.
	 */
	public static final String action = "MyCardActivity";
	long time;
	float x2, y2;

	/**
	 * Shows the red dot when the unread count is above 0 and hides it otherwise. Network errors
	 * are ignored and leave the dot as it was.
	 */
	private void getUserIsReadCount() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("token", LocalData.getInstance().getUserLoginInfo().getToken());
		OkHttpClientManager.postAsyn("https://server.example/mkm/api/home/getUserIsReadCount", new OkHttpClientManager.ResultCallback<BaseDataResult<MessageCount>>() {

			@Override
			public void onError(Request request, Exception e) {

			}

			@Override
			public void onResponse(BaseDataResult<MessageCount> response) {
				if (response.getErrorCode().equals("0")) {// 请求成功
					if (response.getData() != null) {
						if (response.getData().getCount() > 0) {
							findViewById(R.id.iv_card_reddot).setVisibility(View.VISIBLE);
						} else {
							findViewById(R.id.iv_card_reddot).setVisibility(View.GONE);
						}
					}
				} else {
					Toast.makeText(MyCardActivity.this, response.getErrorMsg(), Toast.LENGTH_SHORT).show();
				}
			}

		}, params);
	}

	@Override protected void onDestroy() {
		super.onDestroy();
		// Removes all callbacks and messages posted to handler, so none of them run after the
		// activity is destroyed.
		handler.removeCallbacksAndMessages(null);
	}

	class Msg {
		String is_has;

		public String getIs_has() {
			return is_has;
		}

		public void setIs_has(String is_has) {
			this.is_has = is_has;
		}
	}
}
