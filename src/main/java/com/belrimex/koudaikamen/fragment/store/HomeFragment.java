/*
 * An Android activity builds the store home screen from two asynchronous POST requests. It shows
 * an ad slideshow, a pager of category pages, a flash-sale block with a live countdown, a VIP
 * block and a ranked hot list. onCreate binds the views and listeners, then fires both requests,
 * so the callbacks always find the widgets ready. The product response is first typed as
 * ProductHomeInfo2, whose rush and VIP entries are single objects. If that fails, onError re-reads
 * the text in OkHttpClientManager.json as ProductHomeInfo1, whose rush and VIP are lists, and uses
 * their first items. Click handlers later read info1, info2, rushInfo and hotList, which those
 * callbacks fill.
 */
package com.belrimex.koudaikamen.fragment.store;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrimex.adapter.CommonAdapter;
import com.belrimex.adapter.ViewHolder;
import com.belrimex.application.BaseConstants;
import com.belrimex.base.BaseActivity;
import com.belrimex.base.DataResult;
import com.belrimex.koudaikamen.R;
import com.belrimex.koudaikamen.fragment.store.bean.Home_HotInfo;
import com.belrimex.koudaikamen.fragment.store.bean.Home_RushInfo;
import com.belrimex.koudaikamen.fragment.store.bean.Home_TypeInfo;
import com.belrimex.koudaikamen.fragment.store.bean.Home_VipInfo;
import com.belrimex.koudaikamen.fragment.store.bean.PicAdListInfo;
import com.belrimex.koudaikamen.fragment.store.bean.ProductHomeInfo1;
import com.belrimex.koudaikamen.fragment.store.bean.ProductHomeInfo2;
import com.belrimex.ui.ListViewForScrollView;
import com.belrimex.ui.SlideShowView;
import com.belrimex.ui.ToastUtils;
import com.belrimex.util.LocalData;
import com.belrimex.util.LoginUtil;
import com.belrimex.util.OkHttpClientManager;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.squareup.okhttp.Request;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HomeFragment extends BaseActivity implements View.OnClickListener, ViewPager.OnPageChangeListener {
	private int NUM = 3;
	private int hSpacing = 20;
	private TextView tv_home_xianshi_more, tv_home_vip_more, tv_home_hot_more;
	private TextView tv_home_xianshi_name, tv_home_xianshi_nowprice, tv_home_xianshi_limit, tv_home_xianshi_price;
	private TextView tv_home_vip_name, tv_home_vip_bianhao, tv_home_vip_nowprice, tv_home_vip_price;
	private ImageView iv_home_xianshi_pic, iv_home_vip_pic;
	private ImageView iv_home_xianshi_nowbuy, iv_home_vip_nowbuy;
	private ListViewForScrollView mlv_home_hot;
	private LinearLayout ll_home_xianshi, ll_home_vip, ll_home_hot, ll_houme_qianggou_item, ll_home_vip_item;
	private TextView hour, minute, second;
	private ImageView iv_home_flash_qiang, iv_home_flash_vip;
	private DisplayMetrics dm;
	private SlideShowView ssv_home_pic;
	private ViewPager vp;
	/**
	 * Filled by the product-home callbacks, one TypeFragment per group of up to six categories,
	 * and read live by the pager adapter; it is only appended to in this class.
	 */
	public List<Fragment> fragments = new ArrayList<>();
	private CommonAdapter<Home_HotInfo> hotAdapter;
	/**
	 * Replaced by the response's hot list just before showHotList, and the list click handler
	 * reads items from this field by position rather than from the method argument.
	 */
	private ArrayList<Home_HotInfo> hotList = new ArrayList<>();
	/**
	 * Set only when the response parses as ProductHomeInfo2; onClick prefers it over info1 when
	 * choosing the rush or VIP item.
	 */
	private ProductHomeInfo2 info2;
	/**
	 * Set only on the onError fallback path, where rush and VIP arrive as lists.
	 */
	private ProductHomeInfo1 info1;
	/**
	 * The flash-sale item on screen, set by either response path; the buy button and the item
	 * click both read it, and it stays null until data arrives.
	 */
	Home_RushInfo rushInfo;
	/**
	 * Kept so onDestroy can remove the pending countdown tick from the hour view's queue.
	 */
	private Runnable rushTick;

	private Activity mMain;
	private View view;

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The order matters: views must be bound before the listeners are attached and before the
		// requests start, because the callbacks write straight into these fields.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_home);
		setView();
		setListener();
		getScreenDen();
		getAD();
		GetProductHomeTask();

	}

	private void setView() {
		setBack(null);
		setTitle("商城");
		ssv_home_pic = (SlideShowView) findViewById(R.id.ssv_home_pic);
		vp = (ViewPager) findViewById(R.id.vp);
		tv_home_xianshi_more = (TextView) findViewById(R.id.tv_home_xianshi_more);
		tv_home_xianshi_name = (TextView) findViewById(R.id.tv_home_xianshi_name);
		tv_home_xianshi_nowprice = (TextView) findViewById(R.id.tv_home_xianshi_nowprice);
		tv_home_xianshi_price = (TextView) findViewById(R.id.tv_home_xianshi_price);
		tv_home_vip_more = (TextView) findViewById(R.id.tv_home_vip_more);
		tv_home_vip_name = (TextView) findViewById(R.id.tv_home_vip_name);
		tv_home_vip_bianhao = (TextView) findViewById(R.id.tv_home_vip_bianhao);
		tv_home_xianshi_limit = (TextView) findViewById(R.id.tv_home_xianshi_limit);
		tv_home_vip_nowprice = (TextView) findViewById(R.id.tv_home_vip_nowprice);
		tv_home_vip_price = (TextView) findViewById(R.id.tv_home_vip_price);
		tv_home_hot_more = (TextView) findViewById(R.id.tv_home_hot_more);
		iv_home_xianshi_pic = (ImageView) findViewById(R.id.iv_home_xianshi_pic);
		iv_home_xianshi_nowbuy = (ImageView) findViewById(R.id.iv_home_xianshi_nowbuy);
		iv_home_vip_pic = (ImageView) findViewById(R.id.iv_home_vip_pic);
		iv_home_vip_nowbuy = (ImageView) findViewById(R.id.iv_home_vip_nowbuy);
		mlv_home_hot = (ListViewForScrollView) findViewById(R.id.mlv_home_hot);
		ll_home_xianshi = (LinearLayout) findViewById(R.id.ll_home_xianshi);
		ll_home_vip = (LinearLayout) findViewById(R.id.ll_home_vip);
		ll_home_hot = (LinearLayout) findViewById(R.id.ll_home_hot);
		ll_houme_qianggou_item = (LinearLayout) findViewById(R.id.ll_houme_qianggou_item);
		ll_home_vip_item = (LinearLayout) findViewById(R.id.ll_home_vip_item);
		hour = (TextView) findViewById(R.id.tv_home_flash_hour);
		minute = (TextView) findViewById(R.id.tv_home_flash_minute);
		second = (TextView) findViewById(R.id.tv_home_flash_second);
		iv_home_flash_qiang = (ImageView) findViewById(R.id.iv_home_flash_qiang);
		iv_home_flash_vip = (ImageView) findViewById(R.id.iv_home_flash_vip);
		// 列表不抢占焦点
		mlv_home_hot.setFocusable(false);
		mlv_home_hot.setFocusableInTouchMode(false);
	}

	private void setListener() {
		tv_home_xianshi_more.setOnClickListener(this);
		tv_home_vip_more.setOnClickListener(this);
		tv_home_hot_more.setOnClickListener(this);
		ll_houme_qianggou_item.setOnClickListener(this);
		ll_home_vip_item.setOnClickListener(this);
		iv_home_xianshi_nowbuy.setOnClickListener(this);
		iv_home_vip_nowbuy.setOnClickListener(this);
	}

	void initPager() {
		// Keeps every category page alive; for example, 14 categories make 3 pages and a limit of
		// 2.
		vp.setOffscreenPageLimit(fragments.size() - 1);
		// The adapter reads the fragments list on each call, so it must be filled before this
		// runs.
		vp.setAdapter(new FragmentStatePagerAdapter(getSupportFragmentManager()) {

			@Override
			public int getCount() {
				return fragments.size();
			}

			@Override
			public Fragment getItem(int arg0) {
				return fragments.get(arg0);
			}
		});
		vp.setCurrentItem(0);
		vp.setOnPageChangeListener(this);
	}

	private void getScreenDen() {
		// Fills dm with the default display's metrics.
		dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.tv_home_xianshi_more) {
			// 限时抢购更多
			Intent intent = new Intent(this, FlashSaleActivity.class);
			startActivity(intent);
		} else if (v.getId() == R.id.iv_home_xianshi_nowbuy) {
			// 限时抢购现在购买
			if (LocalData.getInstance().isLogin()) {
				Intent intent = new Intent(this, PayAcitivity.class);
				// info2's single rush object wins; otherwise the first of info1's list is used. If
				// neither exists, rushInfo keeps its earlier value, which may be null.
				if (info2 != null) {
					rushInfo = info2.getRush();
				} else if (info1 != null && info1.getRush().size() > 0) {
					rushInfo = info1.getRush().get(0);
				}
				intent.putExtra("rushInfo", rushInfo);
				// The quantity is passed as the string "1", not as an int.
				intent.putExtra("goodsNum", "1");
				startActivity(intent);
			}
		} else if (v.getId() == R.id.iv_home_vip_nowbuy || v.getId() == R.id.tv_home_vip_more) {
			// VIP 按钮不做处理
		} else if (v.getId() == R.id.tv_home_hot_more) {
			// 金币热销更多
			Intent intent = new Intent(this, HotGoodsActivity.class);
			startActivity(intent);
		} else if (v.getId() == R.id.ll_houme_qianggou_item) {
			// 限时抢购
			if (rushInfo == null || rushInfo.getGood_id() == null || rushInfo.getGood_id().length() == 0) {
				return;
			}
			Intent intent = new Intent(this, GoodsDetailsActivity.class);
			String picUrl = "";
			if (!rushInfo.getPic().equals("")) {
				if (!rushInfo.getPic().contains("http://")
						&& !rushInfo.getPic().contains("https://")) {
					picUrl = "http://" + rushInfo.getPic();
				} else {
					picUrl = rushInfo.getPic();
				}
			}
			intent.putExtra("goodsId", rushInfo.getGood_id());
			intent.putExtra("picUrl", picUrl);
			startActivity(intent);
		} else if (v.getId() == R.id.ll_home_vip_item) {
			// VIP专区
			String goodsId = "";
			Intent intent = new Intent(this, GoodsDetailsActivity.class);
			// Without home data the detail page opens with an empty goodsId.
			if (info2 != null) {
				// info2 wins over info1 here too; for info1, the first VIP entry supplies the id.
				goodsId = info2.getVip().getGood_id();
			} else if (info1 != null && info1.getVip() != null && info1.getVip().size() > 0) {
				goodsId = info1.getVip().get(0).getGood_id();
			}
			intent.putExtra("goodsId", goodsId);
			startActivity(intent);
		}
	}

	/**
	 * Page changes need no handling; the listener exists only to satisfy the interface attached in
	 * initPager.
	 */
	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	@Override
	public void onPageSelected(int arg0) {
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	// 获取广告图片
	private void getAD() {
		Map<String, String> params = new HashMap<String, String>();

		// The ad list request carries the login token as its only parameter.
		params.put("token", LoginUtil.getToken());
		String url = BaseConstants.Base_URL + "pic/ad-list";
		OkHttpClientManager.postAsyn(url, new OkHttpClientManager.ResultCallback<DataResult<ArrayList<PicAdListInfo>>>() {
			@Override
			public void onError(Request request, Exception e) {
			}

			@Override
			public void onResponse(DataResult<ArrayList<PicAdListInfo>> response) {
				// Errors, a null response and any status other than "200" all leave the slideshow
				// untouched.
				if (response != null) {
					String status = response.getStatus();
					String msg = response.getMsg();

					if (status.equals("200")) {
						ArrayList<PicAdListInfo> list = response.getData();
						// The array has one slot per ad. A slot whose pic is empty stays null, and
						// it is still handed to the slideshow.
						String[] urls = new String[list.size()];
						for (int i = 0; i < list.size(); i++) {
							if (!list.get(i).getPic().equals("")) {
								if (!list.get(i).getPic().contains("http://")
										&& !list.get(i).getPic().contains("https://")) {
									urls[i] = "http://" + list.get(i).getPic();
								} else {
									urls[i] = list.get(i).getPic();
								}
							}
						}
						// An empty ad list skips the slideshow setup entirely.
						if (urls.length > 0) {
							ssv_home_pic.initAndSetImagesUrl(urls, new SlideShowView.OnImageClickListener() {
								@Override
								public void onClick(View view, int position) {
								}
							});
						}
					}
				}
			}
		}, params);
	}

	/**
	 * 商城首页
	 */
	private void GetProductHomeTask() {

		// The loading dialog is dismissed at the start of both callbacks, so it closes whichever
		// path runs.
		getlDialog().show();
		String url = BaseConstants.Base_URL + "product/home";
		OkHttpClientManager.postAsyn(url, new OkHttpClientManager.ResultCallback<DataResult<ProductHomeInfo2>>() {
			@Override
			public void onError(Request request, Exception e) {
				// On any error, the code falls back to re-parsing the text in
				// OkHttpClientManager.json as ProductHomeInfo1. No status check is made on this
				// path.
				getlDialog().dismiss();
				try {
					Type classtype = new TypeToken<DataResult<ProductHomeInfo1>>() {
					}.getType();
					DataResult<ProductHomeInfo1> response = null;
					try {
						// A JsonSyntaxException leaves response null, so the whole block is
						// skipped and the screen stays hidden.
						response = new Gson().fromJson(OkHttpClientManager.json, classtype);

					} catch (JsonSyntaxException e1) {
						e1.printStackTrace();
					}

					if (response != null) {
						if (response.getData() != null) {
							info1 = response.getData();
							if (info1 != null) {
								ArrayList<Home_TypeInfo> types = response.getData().getType();
								if (types != null) {
									// The categories are split into pages of six, giving ceil(n /
									// 6) pages. For example, 14 types give ceil(2.33) = 3 pages
									// covering indices 0–5, 6–11 and 12–13. The j <= size - 1
									// bound stops the last, shorter page.
									for (int i = 0; i < Math.ceil(types.size() / 6.0); i++) {
										ArrayList<Home_TypeInfo> types_c = new ArrayList<Home_TypeInfo>();
										for (int j = i * 6; j < (i + 1) * 6 && j <= types.size() - 1; j++) {
											types_c.add(types.get(j));
										}
										fragments.add(TypeFragment.newInstance(types_c));
									}
									// Runs even when types is empty, which gives a pager with zero
									// pages.
									initPager();
								}

								// On this path the rush and VIP blocks show the first item of
								// their lists.
								if (info1.getRush().size() > 0) {
									ll_home_xianshi.setVisibility(View.VISIBLE);
									rushInfo = info1.getRush().get(0);
									setRushData(rushInfo);
								} else {
									ll_home_xianshi.setVisibility(View.GONE);
								}

								// A null VIP list is checked here; the rush and hot lists are used
								// without a null check, and a failure there ends in the outer
								// catch.
								if (info1.getVip() == null || info1.getVip().size() <= 0) {
									ll_home_vip.setVisibility(View.GONE);
								} else {
									ll_home_vip.setVisibility(View.VISIBLE);
									setVipData(info1.getVip().get(0));
								}

								if (info1.getHot().size() > 0) {
									ll_home_hot.setVisibility(View.VISIBLE);
									hotList = info1.getHot();
									showHotList(info1.getHot());
								} else {
									ll_home_hot.setVisibility(View.GONE);
								}
								findViewById(R.id.ll).setVisibility(View.VISIBLE);
							}
						}
					}
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}

			@Override
			@SuppressWarnings("unchecked")
			public void onResponse(DataResult<ProductHomeInfo2> response) {
				getlDialog().dismiss();
				// The response is dereferenced without a null check, unlike getAD.
				String status = response.getStatus();
				String msg = response.getMsg();

				// A non-200 status shows the server message and status in a toast and does not
				// fill the screen.
				if (status.equals("200")) {
					if (response.getData() != null) {
						info2 = response.getData();

						ArrayList<Home_TypeInfo> types = response.getData().getType();
						if (types != null) {
							for (int i = 0; i < Math.ceil(types.size() / 6.0); i++) {
								ArrayList<Home_TypeInfo> types_c = new ArrayList<Home_TypeInfo>();
								for (int j = i * 6; j < (i + 1) * 6 && j <= types.size() - 1; j++) {
									types_c.add(types.get(j));
								}
								fragments.add(TypeFragment.newInstance(types_c));
							}
							initPager();
						}

						// Here rush is a single object, and null hides the whole flash-sale block.
						if (info2.getRush() != null) {
							ll_home_xianshi.setVisibility(View.VISIBLE);
							rushInfo = info2.getRush();
							setRushData(info2.getRush());
						} else {
							ll_home_xianshi.setVisibility(View.GONE);
						}

						if (info2.getVip() != null) {
							ll_home_vip.setVisibility(View.VISIBLE);
							setVipData(info2.getVip());
						} else {
							ll_home_vip.setVisibility(View.GONE);
						}

						// getHot is used without a null check on this path.
						if (info2.getHot().size() > 0) {
							ll_home_hot.setVisibility(View.VISIBLE);
							hotList = info2.getHot();
							showHotList(info2.getHot());
						} else {
							ll_home_hot.setVisibility(View.GONE);
						}
						// The container is made visible only after the data is parsed, so a failed
						// load leaves it at its layout default.
						findViewById(R.id.ll).setVisibility(View.VISIBLE);

					}
				} else {
					ToastUtils.show(msg, status);
				}
			}
		});
	}

	private void setRushData(final Home_RushInfo rushInfo) {
		String picUrl;
		if (!rushInfo.getPic().contains("http://") && !rushInfo.getPic().contains("https://")) {
			picUrl = "http://" + rushInfo.getPic();
		} else {
			picUrl = rushInfo.getPic();
		}
		// Loads the normalized image URL into the flash-sale picture with the shared imageLoader
		// and options.
		imageLoader.displayImage(picUrl, iv_home_xianshi_pic, options);

		tv_home_xianshi_name.setText(rushInfo.getName() + "(" + rushInfo.getVolum() + ")");
		tv_home_xianshi_nowprice.setText(rushInfo.getSale_price() + "/" + rushInfo.getUnit());
		// The per-person limit line appears only when limit is non-null and non-empty.
		if (rushInfo.getLimit() != null && !rushInfo.getLimit().equals("")) {
			tv_home_xianshi_limit.setText("每人限购" + rushInfo.getLimit() + rushInfo.getUnit());
			tv_home_xianshi_limit.setVisibility(View.VISIBLE);
		} else {
			tv_home_xianshi_limit.setVisibility(View.GONE);
		}
		tv_home_xianshi_price.setText("市场售价：" + rushInfo.getOriginal_price() + "/" + rushInfo.getUnit());
		// The strike-through flag is ORed onto the existing paint flags, so anti-aliasing and
		// other flags are kept.
		tv_home_xianshi_price.getPaint().setFlags(tv_home_xianshi_price.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG); // 中间划线

		SimpleDateFormat d = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date date = new Date();
		// end_at is treated as a time of day and joined to today's date. For example, a current
		// time of 14:00:00 and an end_at of 18:30:00 give 16200 seconds. A past end is clamped to
		// 0, and a parse failure leaves the duration unchanged.
		String nyr = d.format(date).split(" ")[0];
		try {
			Date endTime = d.parse(nyr + " " + rushInfo.getEnd_at());// 结束时间
			Date nowTime = date;// 当前时间
			long duration = endTime.getTime() / 1000 - nowTime.getTime() / 1000;
			rushInfo.setDuration(Math.max(0, duration));
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Each tick formats the stored duration into zero-padded fields. For example, 16200 gives
		// h=4, m=30 and s=0, shown as "04", "30", "00". Hours above 99 print three digits. While
		// the duration is above zero, the tick decrements it in place and reposts itself after
		// 1000 ms, so the display stops at 00:00:00.
		rushTick = new Runnable() {

			@Override
			public void run() {
				String h = (int) (rushInfo.getDuration() / 3600) + "";
				String m = (int) ((rushInfo.getDuration() / 60) % 60) + "";
				String s = (int) (rushInfo.getDuration() % 60) + "";
				hour.setText(h.length() == 1 ? "0" + h : h);
				minute.setText(m.length() == 1 ? "0" + m : m);
				second.setText(s.length() == 1 ? "0" + s : s);
				if (rushInfo.getDuration() > 0) {
					rushInfo.setDuration(rushInfo.getDuration() - 1);
					hour.postDelayed(this, 1000);
				}
			}
		};
		// The first tick is posted so it runs on the UI thread through the hour view's queue.
		hour.post(rushTick);
	}

	@Override
	public void onDestroy() {
		// Removing the pending tick stops the countdown from reposting against destroyed views.
		if (rushTick != null) {
			hour.removeCallbacks(rushTick);
		}
		super.onDestroy();
	}

	private void setVipData(Home_VipInfo vipInfo) {
		// The VIP image is loaded only when pic is non-empty; otherwise the view keeps whatever
		// image it had.
		if (!vipInfo.getPic().equals("")) {
			String picUrl;
			if (!vipInfo.getPic().contains("http://") && !vipInfo.getPic().contains("https://")) {
				picUrl = "http://" + vipInfo.getPic();
			} else {
				picUrl = vipInfo.getPic();
			}
			imageLoader.displayImage(picUrl, iv_home_vip_pic, options);
		}
		tv_home_vip_bianhao.setText("编号：" + vipInfo.getNumber());
		tv_home_vip_name.setText(vipInfo.getName() + "(" + vipInfo.getVolum() + ")");
		tv_home_vip_nowprice.setText(vipInfo.getSale_price() + "/" + vipInfo.getUnit());
		tv_home_vip_price.setText("市场售价：" + vipInfo.getOriginal_price() + "/" + vipInfo.getUnit());
		tv_home_vip_price.getPaint().setFlags(tv_home_vip_price.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG); // 中间划线
	}

	private void showHotList(ArrayList<Home_HotInfo> result) {
		// The first call builds the adapter over hotList and attaches the item click handler.
		// Later calls pass hotList to onDateChange, and they read the result argument only for its
		// size.
		if (hotAdapter == null) {
			hotAdapter = new CommonAdapter<Home_HotInfo>(this, hotList, R.layout.item_home_hot) {
				@Override
				public void convert(final ViewHolder helper, Home_HotInfo item) {
					// Recycled rows clear their image when pic is empty, so an earlier item's
					// picture does not linger.
					if (!item.getPic().equals("")) {
						String picUrl;
						if (!item.getPic().contains("http://") && !item.getPic().contains("https://")) {
							picUrl = "http://" + item.getPic();
						} else {
							picUrl = item.getPic();
						}
						imageLoader.displayImage(picUrl, (ImageView) helper.getView(R.id.iv_homehot_pic), options);
					} else {
						((ImageView) helper.getView(R.id.iv_homehot_pic)).setImageDrawable(null);
					}

					helper.setText(R.id.tv_homehot_name, item.getName() + "(" + item.getVolum() + ")");
					helper.setText(R.id.tv_homehot_bianhao, "编号：" + item.getNumber());
					helper.setText(R.id.tv_homehot_price, item.getPromotion_price() + "/" + item.getUnit());
					// The promotion price is written but then hidden; the row shows the gold price
					// instead.
					helper.getView(R.id.tv_homehot_price).setVisibility(View.GONE);
					helper.setText(R.id.tv_homehot_marketprice, item.getGold_price() + "个金币");
					// compareTo is a string comparison: "5" and "10" are greater than "0", while
					// "" and "0" are not. So only a limit beginning above "0" adds the red limit
					// note.
					if (item.getLimit().compareTo("0") > 0) {
						// Html.fromHtml renders the font tag, so only the limit part of the text
						// is colored.
						String source = item.getGold_price() + "个金币" + "<font color='#E74747'>(限购" + item.getLimit()
								+ "个)</font>";
						TextView tv = helper.getView(R.id.tv_homehot_marketprice);
						tv.setText(Html.fromHtml(source));
					}
					// Gives the row's buy icon a click listener that does nothing.
					helper.getView(R.id.iv_homehot_nowbuy).setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// 热卖现在购买区域监听
						}
					});
					// The first three positions get rank badges. The default case hides the badge
					// so a recycled row does not keep one.
					switch (helper.getPosition()) {
					case 0:
						helper.setImageResource(R.id.iv_homehot_num, R.drawable.one);
						helper.getView(R.id.iv_homehot_num).setVisibility(View.VISIBLE);
						break;
					case 1:
						helper.setImageResource(R.id.iv_homehot_num, R.drawable.two);
						helper.getView(R.id.iv_homehot_num).setVisibility(View.VISIBLE);
						break;
					case 2:
						helper.setImageResource(R.id.iv_homehot_num, R.drawable.three);
						helper.getView(R.id.iv_homehot_num).setVisibility(View.VISIBLE);
						break;
					default:
						helper.getView(R.id.iv_homehot_num).setVisibility(View.GONE);
						break;

					}
				}
			};
			mlv_home_hot.setAdapter(hotAdapter);
			mlv_home_hot.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// The goods id and image come from hotList at the clicked position, with the
					// picture URL normalized the same way as the rows.
					String goodsId = hotList.get(position).getGood_id();
					Home_HotInfo item = hotList.get(position);
					String picUrl = "";
					if (!item.getPic().equals("")) {
						if (!item.getPic().contains("http://") && !item.getPic().contains("https://")) {
							picUrl = "http://" + item.getPic();
						} else {
							picUrl = item.getPic();
						}
					}
					Intent intent = new Intent(HomeFragment.this, GoodsDetailsActivity.class);
					intent.putExtra("goodsId", goodsId);
					intent.putExtra("picUrl", picUrl);
					startActivity(intent);
				}

			});
		} else {
			hotAdapter.onDateChange(hotList);
			// When the new result holds exactly one item, the list scrolls to the last entry.
			if (result.size() == 1) {
				mlv_home_hot.setSelection(hotList.size() - 1);
			}
		}
	}
}
