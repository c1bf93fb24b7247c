/*
 * Shows a paged, sortable list of goods for the category passed in by the starting intent, and
 * opens the detail screen when a row is tapped. onCreate copies the intent extras into fields,
 * binds the views, attaches the refresh and sort listeners, and then requests page 1. Each request
 * posts the category fields together with page, sortKey and sortVal. A successful response appends
 * to goodsList, and showGoodsList binds that list and decides whether scrolling to the bottom
 * should load another page. Pull-to-refresh and the sort menus reset page to 1 and clear the list
 * before they request again.
 */
package com.belrimex.koudaikamen.fragment.store;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.belrimex.adapter.CommonAdapter;
import com.belrimex.adapter.ViewHolder;
import com.belrimex.application.BaseConstants;
import com.belrimex.base.BaseActivity;
import com.belrimex.base.DataResult;
import com.belrimex.koudaikamen.R;
import com.belrimex.koudaikamen.fragment.store.bean.GoodListInfo;
import com.belrimex.ui.FilterView;
import com.belrimex.ui.ToastUtils;
import com.belrimex.util.OkHttpClientManager;
import com.squareup.okhttp.Request;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 商品分类列表
 */
public class GoodsTypeListActivity extends BaseActivity {
	/**
	 * These defaults stay in place when an extra is absent, because getData only overwrites a
	 * field when the intent holds a non-null string, and the values are posted exactly as stored.
	 */
	private String	from			= "";																// 获取列表方式
	private String	titleName		= "";																// 标题名称
	private String	bigTypeId		= "";																// 大类ID
	private String	smallTypeName	= "";																// 小类名称
	private String	smallTypeId		= "";																// 小类ID
	/**
	 * The adapter is built over this same list instance, so refresh clears it and each response
	 * appends to it rather than replacing it.
	 */
	private ArrayList<GoodListInfo>	goodsList		= new ArrayList<GoodListInfo>();	// 商品列表集
	private GoodListInfo	goodListInfo;																	// 商品详情信息

	/**
	 * sortVal is sent empty until a sort menu item or a refresh sets it.
	 */
	private String			sortVal			= "";															// 排序方式
	private String			sortKey			= "sale";														// 排序字段
	/**
	 * page counts from 1. It goes up before a load-more request and goes back down when that
	 * request fails.
	 */
	protected int			page			= 1;
	protected int			pageSize		= 10;
	/**
	 * loading is true while a request is outstanding, and the scroll listener checks it so it does
	 * not issue a second page request.
	 */
	private boolean			loading			= false;
	/**
	 * Each request captures ++requestId, and its callbacks stop early when a newer request has
	 * been made. For example, a refresh started while page 3 is loading makes the late page-3
	 * response be ignored.
	 */
	private int				requestId		= 0;
	private FilterView		shaixuan;																		// 筛选栏

	private SwipeRefreshLayout	srl_goodstype;																// 商品列表父布局
	private ListView		lv_goods;																		// 商品列表
	private TextView		tv_list_empty;																	// 列表为空显示
	private CommonAdapter<GoodListInfo>	goodsAdapter;																	// 商品列表适配器

	private View			footerView;																		// 列表最下方

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_goodstypelist);

		// getData must run before setView, because setTitle reads titleName. setView must run
		// before setListener, which uses srl_goodstype and shaixuan.
		getData();
		setView();
		setListener();
		// 获取商品列表
		GetProductGoodListTask(from, bigTypeId, smallTypeName, smallTypeId, sortKey, sortVal);
	}

	/** 接收传值 */
	private void getData()
	{
		if (getIntent().getStringExtra("from") != null)
		{
			from = getIntent().getStringExtra("from");
		}
		if (getIntent().getStringExtra("titleName") != null)
		{
			titleName = getIntent().getStringExtra("titleName");
		}
		if (getIntent().getStringExtra("bigTypeId") != null)
		{
			bigTypeId = getIntent().getStringExtra("bigTypeId");
		}
		if (getIntent().getStringExtra("smallTypeName") != null)
		{
			smallTypeName = getIntent().getStringExtra("smallTypeName");
		}
		if (getIntent().getStringExtra("smallTypeId") != null)
		{
			smallTypeId = getIntent().getStringExtra("smallTypeId");
		}
	}

	/** 设置界面 */
	private void setView()
	{
		setTitle(titleName);
		setBack(null);
		shaixuan = (FilterView)findViewById(R.id.shaixuan);
		srl_goodstype = (SwipeRefreshLayout) findViewById(R.id.srl_goodstype);

		lv_goods = (ListView)findViewById(R.id.lv_goods);
		tv_list_empty = (TextView)findViewById(R.id.tv_list_empty);

		footerView = LayoutInflater.from(this).inflate(R.layout.pull_to_load_footer, null);
	}

	private void setListener()
	{
		// 下拉刷新
		srl_goodstype.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// The filter bar and both sort fields are put back to their launch values, so a
				// pull-to-refresh shows the same ordering as the first load.
				shaixuan.reset();
				sortKey = "sale";
				sortVal = "";
				refresh();
			}
		});
		shaixuan.setOnSalesSelect(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long arg3) {
				// In the sales menu, position 0 sends sortVal "1" and every other position sends
				// "2".
				if (pos == 0) {
					sortVal = "1";
				} else {
					sortVal = "2";
				}
				shaixuan.dismiss();
				shaixuan.setSales(pos);
				sortKey = "sale";
				refresh();
			}
		});
		shaixuan.setOnPriceSelect(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long arg3) {

				// In the price menu, position 0 sends "2" and position 1 sends "1". Any other
				// position keeps whatever sortVal was set before.
				if (pos == 0) {
					sortVal = "2";
				} else if (pos == 1) {
					sortVal = "1";
				}
				shaixuan.dismiss();
				shaixuan.setPrice(pos);
				sortKey = "price";
				refresh();
			}
		});
	}

	/** 刷新 */
	private void refresh() {
		srl_goodstype.post(new Runnable() {
			@Override
			public void run() {
				srl_goodstype.setRefreshing(true);
				// page is reset and the list is emptied and pushed to the adapter before the
				// request, so old rows disappear and the new results start from page 1.
				page = 1;
				goodsList.clear();
				if (goodsAdapter != null) {
					goodsAdapter.onDateChange(goodsList);
				}
				// 获取商品列表
				GetProductGoodListTask(from, bigTypeId, smallTypeName, smallTypeId, sortKey, sortVal);
			}
		});
	}

	/** 获取商品列表 */
	private void GetProductGoodListTask(String from, String fromVal, String key, String value,
			String sortKey, String sortVal)
	{
		// Callers pass bigTypeId as fromVal, smallTypeName as key and smallTypeId as value, so
		// these become the from_val, key and value fields of the post.
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("from", from);
		map.put("from_val", fromVal);
		map.put("key", key);
		map.put("value", value);
		map.put("page", page + "");
		map.put("sort_key", sortKey);
		map.put("sort_val", sortVal);
		String url = BaseConstants.Base_URL + "product/good-list";
		loading = true;
		final int id = ++requestId;
		OkHttpClientManager.postAsyn(url, new OkHttpClientManager.ResultCallback<DataResult<ArrayList<GoodListInfo>>>() {

			@Override
			public void onError(Request request, Exception e) {
				// The dialog is dismissed before the staleness check, so it closes even when a
				// stale callback arrives.
				getlDialog().dismiss();
				if (id != requestId) return;
				loading = false;
				srl_goodstype.setRefreshing(false);
				// Stepping page back lets the next scroll retry the same page. If page 3 fails,
				// page returns to 2 and the next load-more asks for 3 again.
				if (page > 1) page--;
			}

			@Override
			public void onResponse(DataResult<ArrayList<GoodListInfo>> response) {
				getlDialog().dismiss();
				if (id != requestId) return;
				loading = false;
				if (response.getStatus().equals("200"))
				{
					srl_goodstype.setRefreshing(false);
					// Non-empty data is appended. An empty result shows the empty-list text only
					// on page 1; on a later page the rows already loaded stay visible.
					if (response.getData().size() > 0)
					{
						lv_goods.setVisibility(View.VISIBLE);
						tv_list_empty.setVisibility(View.GONE);
						goodsList.addAll(response.getData());
						showGoodsList(response.getTotalval());
					} else
					{
						if (page != 1) {
							lv_goods.setVisibility(View.VISIBLE);
							tv_list_empty.setVisibility(View.GONE);
						} else {
							lv_goods.setVisibility(View.GONE);
							tv_list_empty.setVisibility(View.VISIBLE);
						}
					}
				} else
				{
					srl_goodstype.setRefreshing(false);
					// A non-200 status rolls page back just as an error does, and shows the server
					// message.
					if (page > 1) page--;
					ToastUtils.show(response.getMsg());
				}
			}
		}, map);
	}

	/** 展示商品列表 */
	private void showGoodsList(String totalval) {
		// totalval is parsed as an int. When the loaded count reaches it, for example 25 items
		// loaded against a total of 25, the scroll listener is removed and no further pages are
		// requested.
		if (goodsList.size() == Integer.parseInt(totalval)) {
			lv_goods.setOnScrollListener(null);
		} else {
			lv_goods.setOnScrollListener(new AbsListView.OnScrollListener() {
				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState) {
					if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
						// A new page is requested only when scrolling stops with the last row
						// visible and no request is in flight.
						if (!loading && view.getLastVisiblePosition() == view.getCount() - 1) {
							page++;
							GetProductGoodListTask(from, bigTypeId, smallTypeName, smallTypeId, sortKey, sortVal);
						}
					}
				}

				@Override
				public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
						int totalItemCount) {
				}
			});
		}

		// The adapter is created on the first non-empty page. Later pages hand the same list to it
		// through onDateChange.
		if (goodsAdapter == null) {
			goodsAdapter = new CommonAdapter<GoodListInfo>(this, goodsList, R.layout.item_goods) {

				@Override
				public void convert(final ViewHolder helper, GoodListInfo item) {
					if (!item.getPic().equals(""))
					{
						String picUrl;
						if (item.getPic().contains("http://") || item.getPic().contains("https://"))
						{
							picUrl = item.getPic();
						} else
						{
							picUrl = "http://" + item.getPic();
						}
						GoodsTypeListActivity.this.imageLoader.displayImage(picUrl,
								((ImageView)helper.getView(R.id.iv_goods_pic)), BaseActivity.options);
					} else
					{
						((ImageView)helper.getView(R.id.iv_goods_pic)).setImageDrawable(null);
					}
					helper.setText(R.id.tv_goods_name, item.getName() + "(" + item.getVolum() + ")");
					helper.setText(R.id.tv_goods_bianhao, "编号：" + item.getNumber());
					helper.setText(R.id.tv_goods_saleprice, item.getPromotion_price() + "/" + item.getUnit());
					// 不显示
					helper.getView(R.id.tv_goods_saleprice).setVisibility(View.GONE);
					helper.setText(R.id.tv_goods_price, item.getGold_price() + "个金币");
					// limit is compared as a string, so any value that sorts after "0", such as
					// "3", replaces the price text with HTML that adds a red purchase-limit note.
					if (item.getLimit().compareTo("0") > 0) {
						String source = item.getGold_price() + "个金币" + "<font color='#E74747'>(限购"
								+ item.getLimit() + "个)</font>";
						TextView tv = (TextView) helper.getView(R.id.tv_goods_price);
						tv.setText(Html.fromHtml(source));
					}
					if (item.getIs_rush().equals("1")) {
						helper.getView(R.id.iv_goods_qiang).setVisibility(View.VISIBLE);
					} else {
						helper.getView(R.id.iv_goods_qiang).setVisibility(View.GONE);
					}
					if (item.getIs_vip().equals("1")) {
						helper.getView(R.id.iv_goods_vip).setVisibility(View.VISIBLE);
					} else {
						helper.getView(R.id.iv_goods_vip).setVisibility(View.GONE);
					}
					helper.getConvertView().setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// The row position is read when the tap happens. The picture URL is
							// rebuilt with the same scheme rule, and it is passed empty when the
							// item has no picture.
							int pos = helper.getPosition();
							goodListInfo = goodsList.get(pos);
							String picUrl = "";
							if (!goodListInfo.getPic().equals(""))
							{
								if (goodListInfo.getPic().contains("http://") || goodListInfo.getPic().contains("https://"))
								{
									picUrl = goodListInfo.getPic();
								} else
								{
									picUrl = "http://" + goodListInfo.getPic();
								}
							}
							Intent intent = new Intent(GoodsTypeListActivity.this, GoodsDetailsActivity.class);
							intent.putExtra("goodsId", goodListInfo.getGood_id());
							intent.putExtra("picUrl", picUrl);
							GoodsTypeListActivity.this.startActivity(intent);
						}
					});
				}
			};
			lv_goods.setAdapter(goodsAdapter);
		} else {
			goodsAdapter.onDateChange(goodsList);
		}
	}

}
