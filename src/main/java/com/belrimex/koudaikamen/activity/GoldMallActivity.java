/*
 * Shows a gold-coin mall screen: a swipe-to-refresh goods list whose header holds an auto-rotating
 * banner pager, its indicator dots and a category grid. onCreate inflates the views, then initData
 * starts the banner and category requests through setHeadView and asks for the first goods page.
 * getListViewData either replaces the shown goods (loadType 1) or appends a page to
 * mAllGoodsListInfos, and it shares pageIndex with the load-more listener, which raises it, while
 * its callbacks lower it again on failure. A background thread started for the banner advances the
 * pager every five seconds while isRunning is true, and onDestroy clears that flag. The adapters
 * read the activity's lists directly, so each list is filled before its adapter is set.
 */
package com.belrimex.koudaikamen.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belrimex.base.BaseActivity;
import com.belrimex.base.BaseDataResult;
import com.belrimex.bean.BannerImageInfo;
import com.belrimex.bean.GoodsListInfo;
import com.belrimex.bean.MallCategoryInfo;
import com.belrimex.koudaikamen.R;
import com.belrimex.ui.GridviewForScrrowView;
import com.belrimex.ui.ListViewFooter;
import com.belrimex.util.OkHttpClientManager;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.squareup.okhttp.Call;
import com.squareup.okhttp.Request;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 金币商城
 */
public class GoldMallActivity extends BaseActivity {
	private ViewPager vp_goods_photo;
	private LinearLayout ll_point_container;
	private GridviewForScrrowView gv_category;
	/**
	 * Index of the indicator dot that is currently enabled, between 0 and the banner count minus
	 * one; onPageSelected disables this dot before enabling the new one.
	 */
	private int previousSelectedPosition = 0;
	private ArrayList<BannerImageInfo> mBannerImageInfo;
	private SwipeRefreshLayout srl_main;
	private ListViewFooter lv_goods;
	private ImageView titlebar_back;
	private View mHeadView;
	/**
	 * Volatile because the UI thread clears it in onDestroy while the rotation thread reads it on
	 * every loop pass.
	 */
	private volatile boolean isRunning;
	//商品种类
	private ArrayList<MallCategoryInfo> mMallCategoryInfos; 
	/**
	 * Goods shown by LvGoodsAdapter: a refresh replaces it with the first page, and load-more
	 * appends each later page to it.
	 */
	private ArrayList<GoodsListInfo> mAllGoodsListInfos;
	/**
	 * Holds only the latest page received; load-more compares its size with pagesize to decide
	 * whether another page may exist.
	 */
	private ArrayList<GoodsListInfo> mGoodsListInfos;
	/**
	 * One-based page number sent as "page"; a loadType 1 request resets it to 1.
	 */
	int pageIndex=1;
	int pagesize=10;
	private LvGoodsAdapter mLvGoodsAdapter;
	private RelativeLayout rl_title;
	private ImageView iv_mydata;
	private TextView tv_jilu;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gold_mall);
		initView();
		initData();
	}
	@Override
	protected void onDestroy() {
		// The rotation loop checks this flag after each sleep and exits once it is false, so page
		// changes stop being posted to this activity.
		isRunning = false;
		super.onDestroy();
	}
	private void initData() {
		setHeadView();
		// The header is added here, before the first goods response sets the list adapter in
		// getListViewData.
		lv_goods.addHeaderView(mHeadView);
		mGoodsListInfos=new ArrayList<>();
		mLvGoodsAdapter=new LvGoodsAdapter();
		// Until a successful goods response assigns it, mGoodsListInfos stays null.
		mGoodsListInfos=null;
		getListViewData(1);
		
		srl_main.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Cancels the request still in flight so that its response is not merged into the
				// list that the refresh rebuilds.
				cancelCall();
				getListViewData(1);
			}
		});
		lv_goods.setLoadMoreListener(new ListViewFooter.OnLoadMoreListener() {
			@Override
			public void loadMore() {
				// A page that is empty or shorter than pagesize is taken as the last one. For
				// example, 10 items with pagesize 10 request the next page, while 7 items end
				// loading; a final page of exactly 10 costs one more request.
				if (mGoodsListInfos.size() == 0 || mGoodsListInfos.size() % pagesize != 0) {
					lv_goods.loadComplete();
				} else {
					cancelCall();
					// pageIndex is raised before the request, and the callbacks undo this if the
					// request fails.
					pageIndex++;
					getListViewData(2);
				}
			}
		});
	}
	
	/**
	 * Only the latest goods-list request is kept, so that cancelCall can stop it; the banner and
	 * category requests are not stored.
	 */
	Call call;
	void cancelCall(){
		try {
			if(call!=null){
				call.cancel();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	//获取ListView数据
		private void getListViewData(final int loadType) {
			if (loadType == 1) {
				pageIndex = 1;
			}
		Map<String,String> params=new HashMap<>();
		// Captures the page this request asked for, so a rollback only happens if pageIndex has
		// not moved since. For example, if page 3 fails while pageIndex is still 3, it drops back
		// to 2.
		final int page = pageIndex;
		params.put("page", ""+pageIndex);
		params.put("limit", ""+pagesize);
		call=OkHttpClientManager
				.postAsyn(
						"https://mall.example/mkm/api/mall/goods",
						new OkHttpClientManager.ResultCallback<BaseDataResult<ArrayList<GoodsListInfo>>>() {
							@Override
							public void onError(Request request, Exception e) {
								// The refresh spinner is stopped on both the error path and the
								// response path.
								srl_main.setRefreshing(false);
								if (loadType != 1 && pageIndex == page) pageIndex--;
							}
							@Override
							public void onResponse(
									BaseDataResult<ArrayList<GoodsListInfo>> response) {
								srl_main.setRefreshing(false);
								if (response != null) {
									// An error code of "0" means success; any other code shows the
									// server message and rolls back a load-more page number.
									if (response.getErrorCode().equals("0")) {
										srl_main.setRefreshing(false);
										// Null data leaves both lists and pageIndex unchanged.
										if (null!=response.getData()) {
											mGoodsListInfos=response.getData();
										
										if (loadType == 1) {
											// After a refresh, both fields refer to the same list
											// object, and later pages are appended into that
											// object.
											mAllGoodsListInfos = mGoodsListInfos;
											lv_goods.setAdapter(mLvGoodsAdapter);
										} else {
											// Requires an earlier loadType 1 success to have set
											// mAllGoodsListInfos.
											mAllGoodsListInfos.addAll(mGoodsListInfos);
											mLvGoodsAdapter.notifyDataSetChanged();
										}
										}
									} else {
										if (loadType != 1 && pageIndex == page) pageIndex--;
										Toast.makeText(GoldMallActivity.this,
												response.getErrorMsg(),
												Toast.LENGTH_SHORT).show();
									}
								}
							}

						}, params);
	}
	/**
	 * Sends two independent async requests whose completion order is not fixed. Each fills its own
	 * part of the header, and both ignore network errors silently.
	 */
	private void setHeadView() {
		Map<String,String> params=new HashMap<>();
		params.put("location", "2");
		
		OkHttpClientManager
				.postAsyn(
						"https://mall.example/mkm/api/common/focus",
						new OkHttpClientManager.ResultCallback<BaseDataResult<ArrayList<BannerImageInfo>>>() {
							@Override
							public void onError(Request request, Exception e) {

							}

							@Override
							public void onResponse(
									BaseDataResult<ArrayList<BannerImageInfo>> response) {
								if (response != null) {
									if (response.getErrorCode().equals("0")) {
										// An empty banner list is skipped, because
										// setsetBannerAdapter takes positions modulo the banner
										// count.
										if (null != response.getData() && !response.getData().isEmpty()) {
											mBannerImageInfo = response
													.getData();
											setsetBannerAdapter();
										}
									} else {
										Toast.makeText(GoldMallActivity.this,
												response.getErrorMsg(),
												Toast.LENGTH_SHORT).show();
									}

								}

							}

						}, params);
		OkHttpClientManager
				.postAsyn(
						"https://mall.example/mkm/api/mall/cate",
						new OkHttpClientManager.ResultCallback<BaseDataResult<ArrayList<MallCategoryInfo>>>() {
							@Override
							public void onError(Request request, Exception e) {

							}

							@Override
							public void onResponse(
									BaseDataResult<ArrayList<MallCategoryInfo>> response) {
								if (response != null) {
									if (response.getErrorCode().equals("0")) {
										if (null != response.getData()) {
											mMallCategoryInfos = response
													.getData();
											// A new GvAdapter is bound after each successful
											// response, and it reads mMallCategoryInfos.
											gv_category.setAdapter(new GvAdapter());
										}
									} else {
										Toast.makeText(GoldMallActivity.this,
												response.getErrorMsg(),
												Toast.LENGTH_SHORT).show();
									}

								}

							}

						});

	}

	/**
	 * Builds one dot per banner, starts the rotation thread, binds the endless pager, and places
	 * it far from position 0 so it can be swiped in both directions.
	 */
	private void setsetBannerAdapter() {
		new Thread(){
			// Every five seconds, posts a move to the next item on the UI thread, because views
			// must only be changed there.
			public void run() {
				isRunning=true;
				while(isRunning){
					try {
						sleep(5000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							System.out.println("设置当前位置: "+vp_goods_photo.getCurrentItem());
							vp_goods_photo.setCurrentItem(vp_goods_photo.getCurrentItem()+1);
						}
					});
				}
			};
		}.start();
		// Each dot is 30x30 pixels, and every dot after the first gets a 10-pixel left margin.
		for (int i = 0; i < mBannerImageInfo.size(); i++) {
			View pointView = new View(this);
			pointView.setBackgroundResource(R.drawable.selector_bg_point);
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					30, 30);
			if (i != 0) {
				layoutParams.leftMargin = 10;
			}
			// 一上来，所有点都是不可用的。
			pointView.setEnabled(false);
			ll_point_container.addView(pointView, layoutParams);
		}
		vp_goods_photo.setAdapter(new VpMyAdapter());
		int totalNums = Integer.MAX_VALUE;
		// 最大整数的中间位置，取图片数量的整数倍。
		int currentIndex = totalNums / 2 - totalNums / 2
				% mBannerImageInfo.size();
		// 实际使用固定的起始位置
		currentIndex=5000000;
		// With 3 banners, 5000000 % 3 = 2, so the third dot is enabled first.
		vp_goods_photo.setCurrentItem(currentIndex);
		// 当前显示的图片对应的点是可用的
		previousSelectedPosition = currentIndex % mBannerImageInfo.size();
		ll_point_container.getChildAt(previousSelectedPosition).setEnabled(true);
		vp_goods_photo
				.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
					// 滚动到某一个位置的时候回调的方法。
					@Override
					public void onPageSelected(int position) {
						// Maps the virtual position to a banner index; with 3 banners, position
						// 5000001 maps to index 0.
						int newPagerPosition = position
								% mBannerImageInfo.size();
						// 1.前一个设置为不可用
						ll_point_container.getChildAt(
								previousSelectedPosition)
								.setEnabled(false);
						// 2.设置新的可用
						ll_point_container.getChildAt(newPagerPosition)
								.setEnabled(true);
						// 赋值给previousSelectedPosition
						previousSelectedPosition = newPagerPosition;
					}

					/**
					 * 当页面被拖拽、或者自动滚动的过程中调用。 1.positionOffset。表示是当前滚动的比例。 2.positionOffsetPixels.表示滚动的像素值。
					 */
					@Override
					public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

					}

					/**
					 * 当页面状态改变的时候调用。
					 */
					@Override
					public void onPageScrollStateChanged(int state) {

					}
				});
	}

	/**
	 * The header views are looked up in the inflated mHeadView, while the others come from the
	 * content view, which onCreate sets before calling this method.
	 */
	private void initView() {
		mHeadView = View.inflate(this, R.layout.head_gold_item, null);
		vp_goods_photo = (ViewPager) mHeadView.findViewById(R.id.vp_goods_photo);
		ll_point_container = (LinearLayout) mHeadView.findViewById(R.id.ll_point_container);
		gv_category = (GridviewForScrrowView) mHeadView.findViewById(R.id.gv_category);
		titlebar_back=(ImageView) findViewById(R.id.titlebar_back);
		rl_title=(RelativeLayout) findViewById(R.id.rl_title);
		srl_main=(SwipeRefreshLayout) findViewById(R.id.srl_main);
		lv_goods=(ListViewFooter) findViewById(R.id.lv_goods);
		titlebar_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		iv_mydata=(ImageView) findViewById(R.id.iv_mydata);
		iv_mydata.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			
				Intent intent=new Intent(GoldMallActivity.this,MyMallActivity.class);
				startActivity(intent);
			}
		});
		tv_jilu=(TextView) findViewById(R.id.tv_jilu);
		tv_jilu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(GoldMallActivity.this,GoldTakeActivity.class);
				startActivity(intent);
			}
		});
	}
	

	/**
	 * Builds new options on each call: cached in memory and on disk, decoded as RGB_565, stretched
	 * to fit, and shown with corners of radius 40.
	 */
	public static DisplayImageOptions MyDisplayImageOptions() {
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .delayBeforeLoading(10)//设置开始加载前的延迟
                .cacheInMemory(true)//是否緩存都內存中
                .cacheOnDisk(true)//是否緩存到sd卡上
                .considerExifParams(true)
                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)//设置图片的缩放方式
                .bitmapConfig(Bitmap.Config.RGB_565)//设置图片的解码类型
                .displayer(new RoundedBitmapDisplayer(40))
                .build();
        return options;
    }
	/**
	 * Reports Integer.MAX_VALUE pages so the banner appears endless, and maps each page to a
	 * banner by taking the position modulo the banner count.
	 */
	class VpMyAdapter extends PagerAdapter {

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public int getCount() {
			return Integer.MAX_VALUE;
		}

		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
		
			// Final so that the click listener below opens the banner this page was built from.
			final int newPosition = position % mBannerImageInfo.size();
			ImageView imageView = new ImageView(GoldMallActivity.this);
			ImageLoader.getInstance().displayImage("https://mall.example/mkm/api/common/download?id="+mBannerImageInfo.get(newPosition).getImg(), imageView, MyDisplayImageOptions());
			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				// Redirect type "0" does nothing; "1" and "2" both open WebViewActivity with
				// redirectContent as "url"; any other value does nothing.
				if (!mBannerImageInfo.get(newPosition).getRedirectType().equals("0")) {
					if (mBannerImageInfo.get(newPosition).getRedirectType().equals("1")) {
						Intent intent=new Intent(GoldMallActivity.this,WebViewActivity.class);
						intent.putExtra("url", mBannerImageInfo.get(newPosition).getRedirectContent());
						startActivity(intent);
					}else if (mBannerImageInfo.get(newPosition).getRedirectType().equals("2")) {
						Intent intent=new Intent(GoldMallActivity.this,WebViewActivity.class);
						intent.putExtra("url", mBannerImageInfo.get(newPosition).getRedirectContent());
						startActivity(intent);
					}
				}
				}
			});
			// The ImageView itself is returned as the page key, which is why isViewFromObject
			// compares identity and destroyItem removes that same view.
			container.addView(imageView);
			return imageView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

	}
	/**
	 * Reads mAllGoodsListInfos directly; it is only set as the list adapter after that list has
	 * been assigned.
	 */
	class LvGoodsAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mAllGoodsListInfos.size();
		}

		@Override
		public GoodsListInfo getItem(int position) {
			return mAllGoodsListInfos.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// Row views are recycled, and the holder on the tag avoids repeating the view lookups.
			if (convertView == null) {
				convertView = View.inflate(GoldMallActivity.this,
						R.layout.item_goods_data, null);
				viewHolder = new ViewHolder(convertView);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			final GoodsListInfo item = getItem(position);
			imageLoader.displayImage("https://mall.example/mkm/api/common/download?id="+item.getImg(), viewHolder.iv_photo,
					getOptions(null));
			viewHolder.tv_name.setText(item.getName());
			viewHolder.tv_number.setText("编号: "+item.getCode());
			viewHolder.tv_title.setText("库存: "+item.getTotal());
			// Pay type "1" shows coins only, "2" shows the RMB price, and "3" shows both; other
			// values leave the money text as it is.
			if (item.getPayType().equals("1")) {
				viewHolder.tv_money.setText(item.getCoin()+"金币");
			}else if (item.getPayType().equals("2")) {
				viewHolder.tv_money.setText(item.getPrice()+"RMB");
			}else if (item.getPayType().equals("3")) {
				viewHolder.tv_money.setText(item.getCoin()+"金币 或 "+item.getPrice()+"RMB");
			}
			
			// The listener is set again on each bind, so a recycled row opens the goods id of the
			// item it now shows.
			viewHolder.rootView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent=new Intent(GoldMallActivity.this,MallGoodsDetailActivity.class);
					intent.putExtra("id", item.getId());
					startActivity(intent);
				}
			});
			return convertView;
		}

		public class ViewHolder {
			public View rootView;
			public ImageView iv_photo;
			public TextView tv_name;
			public TextView tv_number;
			public TextView tv_title;
			public TextView tv_money;
			public ImageView imageView;

			public ViewHolder(View rootView) {
				this.rootView = rootView;
				this.iv_photo = (ImageView) rootView.findViewById(R.id.iv_photo);
				this.tv_name = (TextView) rootView.findViewById(R.id.tv_name);
				this.tv_number = (TextView) rootView.findViewById(R.id.tv_number);
				this.tv_title = (TextView) rootView.findViewById(R.id.tv_title);
				this.tv_money = (TextView) rootView.findViewById(R.id.tv_money);
				this.imageView = (ImageView) rootView.findViewById(R.id.imageView);

			}

		}
	}
	/**分类gridView的数据适配器*/
	public class GvAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Returns 0 while no category data has arrived.
			return mMallCategoryInfos == null ? 0 : mMallCategoryInfos.size();
		}

		@Override
		public MallCategoryInfo getItem(int position) {
			return mMallCategoryInfos.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			GvViewHolder viewHolder = null;
			if (convertView == null) {
				convertView = View.inflate(GoldMallActivity.this,
						R.layout.item_shop_category, null);
				viewHolder = new GvViewHolder(convertView);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (GvViewHolder) convertView.getTag();
			}
			viewHolder.tv_title.setText(mMallCategoryInfos.get(position).getName());
			imageLoader.displayImage("https://mall.example/mkm/api/common/download?id="+mMallCategoryInfos.get(position).getImg(), viewHolder.iv_head,
					getOptions(null));
		
			viewHolder.rootView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent=new Intent(GoldMallActivity.this,GoodsCategoryActivity.class);
					// Passes the category's code and name on to GoodsCategoryActivity as
					// "cateCode" and "name".
					intent.putExtra("cateCode", mMallCategoryInfos.get(position).getCode());
					intent.putExtra("name", mMallCategoryInfos.get(position).getName());
					startActivity(intent);
				}
			});
			return convertView;
		}

		/**
		 * Caches the title and icon views of one category cell.
		 */
		public class GvViewHolder {
			public View rootView;
			public ImageView iv_head;
			public TextView tv_title;

			public GvViewHolder(View rootView) {
				this.rootView = rootView;
				this.iv_head = (ImageView) rootView.findViewById(R.id.iv_head);
				this.tv_title = (TextView) rootView.findViewById(R.id.tv_title);
			}

		}
	}
	
}
