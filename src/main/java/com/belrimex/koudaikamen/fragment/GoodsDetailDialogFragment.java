/*
 * Shows one or more goods in a full-screen dialog with a swipeable pager, a title, description and
 * validity-date block, arrow buttons and share buttons. getInstance packs the goods list and a
 * mode string into the arguments, and onCreate unpacks them. onCreateView then builds the views,
 * wires the listeners and starts a request for the share link. Paging by swipe or by the arrows
 * calls initData to refresh the text block for the current item, while shareUrl is filled
 * asynchronously and must be non-empty before a share sheet opens. The mode string changes the
 * close behaviour and the window background, and decides whether the guide overlay appears.
 */
package com.belrimex.koudaikamen.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.belrimex.application.BaseConstants;
import com.belrimex.base.BaseDataResult;
import com.belrimex.bean.DataInfo;
import com.belrimex.bean.GoodsInfo;
import com.belrimex.koudaikamen.R;
import com.belrimex.koudaikamen.activity.WebViewActivity;
import com.belrimex.ui.ToastUtils;
import com.belrimex.util.AppUtils;
import com.belrimex.util.LocalData;
import com.belrimex.util.NoDoubleClickListener;
import com.belrimex.util.OkHttpClientManager;
import com.squareup.okhttp.Request;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GoodsDetailDialogFragment extends DialogFragment implements View.OnClickListener, ViewPager.OnPageChangeListener {

	/**
	 * One page fragment per goods item, in the same order as goods, so a pager index is also a
	 * goods index.
	 */
	public List<Fragment> fragments = new ArrayList<Fragment>();
	private ImageView iv_close, iv_left, iv_right;
	private TextView tv_cname, tv_intro, tv_date, tv_bianhao, tv_no;
	CheckBox cb_lock, cb_del;
	private ArrayList<GoodsInfo> goods;
	/**
	 * Goods ids joined with hyphens, built once in setView; for ids "a" and "b" the loop yields
	 * "a-b-" and the trailing hyphen is cut to give "a-b". An empty list leaves it empty.
	 */
	String ids = "";
	private String imagePath;
	private ViewPager vp;
	private String type;
	private View view;
	/**
	 * Detail page address of the item on screen, replaced by initData on every page change and
	 * opened by the detail button.
	 */
	String weburl;
	FrameLayout fl;

	/**
	 * Values go into the arguments bundle, which survives fragment re-creation, and onCreate reads
	 * goods and type back from it.
	 */
	public static GoodsDetailDialogFragment getInstance(ArrayList<GoodsInfo> info, String type) {
		GoodsDetailDialogFragment f = new GoodsDetailDialogFragment();
		Bundle b = new Bundle();
		b.putSerializable("goods", info);
		b.putString("type", type);
		f.setArguments(b);
		return f;
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setStyle(DialogFragment.STYLE_NORMAL, (android.R.style.Theme_Translucent_NoTitleBar_Fullscreen));
		Bundle b = getArguments();
		if (b != null) {
			goods = (ArrayList<GoodsInfo>) b.getSerializable("goods");
			type = b.getString("type");
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The title feature has to be requested before the dialog window gets its content, so this
		// comes before inflating.
		getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		// rid is set before setView and setListener run, because they and initData branch on it.
		rid = R.layout.dialogfragment_goodsdetail_new;
		view = inflater.inflate(rid, container);
		setView(view);
		// setListener runs after setView because it attaches this listener to iv_left and
		// iv_right, which setView looks up.
		setListener(view);
		ShareSDK.initSDK(getActivity());
		// type is expected to be non-null here; the "yd" mode adds the guide overlay.
		if (type.equals("yd"))
			yd();
		return view;
	}

	/**
	 * Shows the guide overlay after layout. In the older layout the overlay is padded down to the
	 * top of the detail area and the main close button is replaced by the overlay's own, which
	 * dismisses the dialog. Otherwise the overlay and its close icon are only made visible.
	 */
	void yd() {
		if (rid == R.layout.dialogfragment_goodsdetail) {
			final FrameLayout v_yd = (FrameLayout) view.findViewById(R.id.v_yd);
			// 将渲染层的显示放到 tv_intro执行完初始化后 执行，不然初始状态可能无法获取到
			tv_intro.post(new Runnable() {
				@Override
				public void run() {
					v_yd.setOnClickListener(null);
					// getTop of v_detail has a value only once layout has run, which is why this
					// sits inside the posted runnable.
					v_yd.setPadding(0, view.findViewById(R.id.v_detail).getTop(), 0, 0);
					iv_close.setVisibility(View.GONE);
					v_yd.setVisibility(View.VISIBLE);
					view.findViewById(R.id.iv_close1).setOnClickListener(new NoDoubleClickListener() {

						@Override
						protected void onNoDoubleClick(View v) {
							GoodsDetailDialogFragment.this.dismiss();
						}
					});
				}
			});
		} else {
			final View v_yd = view.findViewById(R.id.v_yd);
			// 将渲染层的显示放到 tv_intro执行完初始化后 执行，不然初始状态可能无法获取到
			tv_intro.post(new Runnable() {
				@Override
				public void run() {
					v_yd.setOnClickListener(null);
					v_yd.setVisibility(View.VISIBLE);
					view.findViewById(R.id.iv_close1).setVisibility(View.VISIBLE);

				}
			});

		}

	}

	/**
	 * Looks up the views, builds one page per goods item and connects the pager to initData. It
	 * needs a non-empty goods list, because initData(0) and getShareurl both read the first item.
	 */
	@SuppressLint({ "NewApi", "NewApi" })
	private void setView(View view) {
		tv_cname = (TextView) view.findViewById(R.id.tv_cname);
		tv_intro = (TextView) view.findViewById(R.id.tv_intro);
		tv_date = (TextView) view.findViewById(R.id.tv_date);
		cb_del = (CheckBox) view.findViewById(R.id.cb_del);
		iv_close = (ImageView) view.findViewById(R.id.iv_close);
		iv_left = (ImageView) view.findViewById(R.id.iv_left);
		iv_right = (ImageView) view.findViewById(R.id.iv_right);
		if (rid == R.layout.dialogfragment_goodsdetail) {
			fl = (FrameLayout) view.findViewById(R.id.fl);
			// 非ar类型时隐藏关闭按钮
			if (type != null)
				if (!type.equals("ar")) {
					iv_close.setVisibility(View.INVISIBLE);
				}
		}
		iv_close.setOnClickListener(this);
		vp = (ViewPager) view.findViewById(R.id.vp);
		cb_lock = (CheckBox) view.findViewById(R.id.cb_lock);
		// With a single item there is nowhere to page to, and initData leaves the arrows alone in
		// that case, so they are hidden here.
		if (goods.size() == 1) {
			iv_left.setVisibility(View.INVISIBLE);
			iv_right.setVisibility(View.INVISIBLE);
		}
		initData(0);
		for (int i = 0; i < goods.size(); i++) {
			ids += goods.get(i).getGoodsId() + "-";
		}
		if (ids.length() > 0)
			ids = ids.substring(0, ids.length() - 1);
		cb_del.setVisibility(View.INVISIBLE);
		cb_lock.setVisibility(View.INVISIBLE);
		for (GoodsInfo g : goods) {
			fragments.add(ShareContentFragment.newInstance(g));
		}
		// Keeps every page alive; three items give a limit of 2. For one item the value is 0,
		// which ViewPager raises to its minimum of 1.
		vp.setOffscreenPageLimit(fragments.size() - 1);
		vp.setAdapter(new FragmentStatePagerAdapter(GoodsDetailDialogFragment.this.getChildFragmentManager()) {
			@Override
			public int getCount() {
				return fragments.size();
			}

			@Override
			public Fragment getItem(int index) {
				return fragments.get(index);
			}

		});
		vp.setCurrentItem(0);
		vp.setOnPageChangeListener(this);
		// This second listener is the one that refreshes the text block; the listener registered
		// just above has empty callbacks.
		vp.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageSelected(int arg0) {
				initData(arg0);
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
		// The share link is fetched for the first item only, so it stays the same whichever page
		// is shown.
		getShareurl();
	}

	int rid;

	/**
	 * Refreshes the arrows and the text for position. For three items, position 0 hides the left
	 * arrow, position 2 hides the right one, and position 1 shows both.
	 */
	@SuppressLint("NewApi")
	void initData(int position) {
		if (goods.size() > 1)
			if (position == 0) {
				iv_left.setVisibility(View.INVISIBLE);
				iv_right.setVisibility(View.VISIBLE);
			} else {
				if (position == goods.size() - 1) {
					iv_left.setVisibility(View.VISIBLE);
					iv_right.setVisibility(View.INVISIBLE);
				} else {
					iv_left.setVisibility(View.VISIBLE);
					iv_right.setVisibility(View.VISIBLE);
				}
			}
		if (goods != null && goods.size() > 0) {
			GoodsInfo gd = goods.get(position);
			tv_cname.setText(gd.getGoodsName());
			tv_cname.setTextSize(15);
			tv_intro.setTextSize(14);
			if (rid == R.layout.dialogfragment_goodsdetail) {
				// Line counts exist only after layout, so the resizing is posted. A name on more
				// than one line drops from 15 to 13, and an intro on more than one line drops from
				// 14 to 10.
				tv_cname.post(new Runnable() {
					@Override
					public void run() {
						if (tv_cname.getLineCount() > 1) {
							tv_cname.setTextSize(13);
						} else {
							tv_cname.setTextSize(15);
						}
					}
				});
				tv_intro.post(new Runnable() {
					@Override
					public void run() {
						if (tv_intro.getLineCount() > 1) {
							tv_intro.setTextSize(10);
						} else {
							tv_intro.setTextSize(14);
						}
					}
				});
			}
			tv_intro.setText(gd.getInfo());
			tv_date.setVisibility(View.VISIBLE);
			// The end date is optional; without it only the begin date follows the label.
			tv_date.setText("有效期：" + gd.getBegin() + (gd.getEnd() == null ? "" : (" - " + gd.getEnd())));
			weburl = gd.getDetailUrl();
		}

	}

	/**
	 * In "ar" mode the camera close and detail buttons are hidden, and the camera close button
	 * also loses its listener.
	 */
	private void setListener(View view) {
		view.findViewById(R.id.iv_camera_close).setOnClickListener(this);
		view.findViewById(R.id.iv_share_qq).setOnClickListener(this);
		view.findViewById(R.id.iv_share_wechat).setOnClickListener(this);
		view.findViewById(R.id.iv_share_pyq).setOnClickListener(this);
		view.findViewById(R.id.iv_share_weibo).setOnClickListener(this);
		if (type != null)
			if (type.equals("ar")) {
				view.findViewById(R.id.iv_camera_close).setVisibility(View.GONE);
				view.findViewById(R.id.iv_camera_close).setOnClickListener(null);
				view.findViewById(R.id.iv_detail).setVisibility(View.GONE);
			}
		iv_left.setOnClickListener(this);
		iv_right.setOnClickListener(this);
		view.findViewById(R.id.iv_detail).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// In "ar" mode closing only dismisses the dialog. Otherwise the older layout dismisses,
		// and the newer one finishes the host activity.
		case R.id.iv_close:
			if (type != null && type.equals("ar")) {
				dismiss();
			} else {
				if (rid == R.layout.dialogfragment_goodsdetail) {
					dismiss();
				} else {
					getActivity().finish();
				}
			}
			break;
		case R.id.iv_detail:
			Intent intent = new Intent(getActivity(), WebViewActivity.class);
			intent.putExtra("url", weburl);
			intent.putExtra("name", "物品详情");
			startActivity(intent);
			break;
		case R.id.iv_camera_close:
			if (rid == R.layout.dialogfragment_goodsdetail) {
				getActivity().finish();
			}
			break;
		case R.id.iv_left:
			if (vp.getCurrentItem() > 0) {
				vp.setCurrentItem(vp.getCurrentItem() - 1);
			}
			break;
		case R.id.iv_right:
			if (vp.getCurrentItem() < goods.size() - 1) {
				vp.setCurrentItem(vp.getCurrentItem() + 1);
			}
			break;
		case R.id.iv_share_qq:
			// The QQ and WeChat shares open only if the client app is found by its package name;
			// the Weibo share has no such check.
			if (AppUtils.isAppInstalled(getActivity(), "com.tencent.mobileqq")) {
				showShare(QQ.NAME);
			} else {
				ToastUtils.show("请先安装QQ客户端");
			}
			break;
		case R.id.iv_share_wechat:
			if (AppUtils.isAppInstalled(getActivity(), "com.tencent.mm")) {
				showShare(Wechat.NAME);
			} else {
				ToastUtils.show("请先安装微信客户端");
			}
			break;
		case R.id.iv_share_pyq:
			if (AppUtils.isAppInstalled(getActivity(), "com.tencent.mm")) {
				showShare(WechatMoments.NAME);
			} else {
				ToastUtils.show("请先安装微信客户端");
			}
			break;
		case R.id.iv_share_weibo:
			showShare(SinaWeibo.NAME);
			break;
		}
	}

	/**
	 * Sizes the window to the full screen. In "ar" mode the background is partly transparent
	 * black, otherwise it is fully transparent, and a dimAmount of 0 leaves the screen behind
	 * undimmed.
	 */
	@SuppressLint("NewApi")
	@Override
	public void onStart() {
		super.onStart();
		WindowManager.LayoutParams layoutParams = getDialog().getWindow().getAttributes();
		if (type != null && type.equals("ar")) {
			layoutParams.width = getActivity().getResources().getDisplayMetrics().widthPixels;
			layoutParams.height = getActivity().getResources().getDisplayMetrics().heightPixels;
			getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#50000000")));
		} else {
			layoutParams.width = getActivity().getResources().getDisplayMetrics().widthPixels;
			layoutParams.height = getActivity().getResources().getDisplayMetrics().heightPixels;
			getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		}
		// fl is found only in the older layout. Its sizes scale from the width on a base of 674: a
		// width of 1080 gives a height of 1080*520/674 = 833, left padding 208, right padding 176,
		// top padding 224 and intro bottom padding 32.
		if (fl != null) {
			FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) fl.getLayoutParams();
			lp.width = layoutParams.width;
			lp.height = lp.width * 520 / 674;
			int paddingLeft = lp.width * 130 / 674;
			int paddingRight = lp.width * 110 / 674;
			int paddingTop = lp.width * 140 / 674;
			if (tv_intro != null)
				tv_intro.setPadding(0, 0, 0, lp.width * 20 / 674);
			fl.setPadding(paddingLeft, paddingTop, paddingRight, 0);
			fl.setLayoutParams(lp);
		}
		layoutParams.gravity = Gravity.CENTER;
		layoutParams.dimAmount = 0.0f;
		getDialog().getWindow().setAttributes(layoutParams);
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	@Override
	public void onPageSelected(int arg0) {
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	@Override
	public void onDestroy() {
		// Tells receivers of these two actions that this dialog is gone; each intent carries the
		// extra "dismiss".
		sendBroadCast("PlayFragmentDialog");
		sendBroadCast("GetGoodsDialogFragment");
		super.onDestroy();
	}

	/**
	 * Only the first action given is used, and any further ones are ignored.
	 */
	private void sendBroadCast(String... action) {
		Intent intent = new Intent();
		try {
			intent.setAction(action[0]);
			intent.putExtra("dismiss", "dismiss");
		} catch (Exception e) {
			e.printStackTrace();
		}
		getActivity().sendBroadcast(intent);
	}

	String shareUrl = "";

	/**
	 * Does nothing until getShareurl has stored a link, so taps before the response arrives or
	 * after a failed request open nothing. For Weibo the link is also appended to the text. A
	 * locally saved share image takes precedence over the default icon address.
	 */
	private void showShare(String platformName) {
		if (!shareUrl.equals("")) {
			OnekeyShare oks = new OnekeyShare();
			oks.setTitle("梦可梦");
			oks.setTitleUrl(shareUrl);
			oks.setText("梦可梦");
			oks.setUrl(shareUrl);
			oks.setTitleUrl(shareUrl);
			if (platformName.equals(SinaWeibo.NAME)) {
				oks.setText("梦可梦" + shareUrl);
			}
			if (BaseConstants.sharePath != null) {
				oks.setImagePath(BaseConstants.sharePath);
			} else {
				oks.setImageUrl(BaseConstants.getShareIcon());
			}

			// 地址是url在微信中使用
			oks.setUrl(shareUrl);
			oks.setPlatform(platformName);
			oks.setSilent(false);
			oks.setCallback(new PlatformActionListener() {
				@Override
				public void onError(Platform arg0, int arg1, Throwable arg2) {
					ToastUtils.show("分享失败");
				}

				@Override
				public void onComplete(Platform arg0, int arg1, HashMap<String, Object> arg2) {
					ToastUtils.show("分享成功");
				}

				@Override
				public void onCancel(Platform arg0, int arg1) {
					ToastUtils.show("分享取消");
				}
			});
			oks.show(getActivity());
		}
	}

	/**
	 * Sends the login token with the first item's id and count. The link is stored only when the
	 * error code is "0" and data is present.
	 */
	private void getShareurl() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("token", LocalData.getInstance().getUserLoginInfo().getToken());
		params.put("goodsId", goods.get(0).getGoodsId());
		params.put("num", goods.get(0).getNum());
		OkHttpClientManager.postAsyn("https://share-host.example/mkm/api/share/goods",
				new OkHttpClientManager.ResultCallback<BaseDataResult<DataInfo>>() {

					@Override
					public void onError(Request request, Exception e) {
						ToastUtils.show("分享链接获取失败");
					}

					@Override
					public void onResponse(BaseDataResult<DataInfo> response) {
						// A non-zero error code is shown to the user; a network error leaves
						// shareUrl empty and says so.
						if (response != null)
							if (response.getErrorCode().equals("0")) {
								if (response.getData() != null)
									shareUrl = response.getData().getUrl();
							} else
								ToastUtils.show(response.getErrorMsg(), response.getErrorCode());
					}
				}, params);
	}
}
