/*
 * Shows a paged list of hot-selling goods fetched from the server by POST, with pull-to-refresh
 * and load-more on scroll. onCreate builds the views and requests page 1. Each successful response
 * is appended to hotList, and showHotList then creates or notifies the adapter and decides whether
 * to keep a scroll listener that requests the next page. The page field is shared by refresh, the
 * scroll listener and the error handler: refresh resets it to 1 and clears the list, scrolling
 * increments it, and a failed request rolls it back.
 */
package com.belrimex.koudaikamen.fragment.store;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Html;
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
import com.belrimex.koudaikamen.R;
import com.belrimex.base.DataResult;
import com.belrimex.koudaikamen.fragment.store.bean.Home_HotInfo;
import com.belrimex.ui.ToastUtils;
import com.belrimex.util.CommonUtils;
import com.belrimex.util.LocalData;
import com.belrimex.util.OkHttpClientManager;
import com.belrimex.util.ScreenUtils;
import com.squareup.okhttp.Request;

import java.util.ArrayList;
import java.util.HashMap;

public class HotGoodsActivity extends BaseActivity {
	private TextView tv_list_empty;
	private SwipeRefreshLayout srl_activity;
	private ListView lv_activity;
	/**
	 * Accumulates items across pages and is the same list the adapter renders, so clearing or
	 * appending it changes the rows once the adapter is notified.
	 */
	private ArrayList<Home_HotInfo> hotList = new ArrayList<>();
	private CommonAdapter<Home_HotInfo> hotAdapter;
	/**
	 * Holds the item most recently tapped in the row click handler.
	 */
	private Home_HotInfo hotInfo;

	/**
	 * 1-based page number sent as the "page" request parameter.
	 */
	int page = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_list);
		setView();
		GetHotListTask();
	}

	private void setView() {
		setTitle("热销商品列表");
		setBack(null);

		tv_list_empty = (TextView) findViewById(R.id.tv_list_empty);
		srl_activity = (SwipeRefreshLayout) findViewById(R.id.srl_activity);
		lv_activity = (ListView) findViewById(R.id.lv_activity);
		lv_activity.setPadding(0, 0, 0, 1);
		lv_activity.setDivider(new ColorDrawable(getResources().getColor(R.color.bg)));
		// Rows are separated by a 10dp gap drawn in the bg color.
		lv_activity.setDividerHeight(ScreenUtils.dip2px(this, 10));

		srl_activity.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				refresh();
			}
		});

		lv_activity.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent();
				// The position indexes hotList directly because setView adds no header rows.
				intent.putExtra("goodsId", hotList.get(position).getGood_id());
				intent.setClass(HotGoodsActivity.this, GoodsDetailsActivity.class);
				startActivity(intent);
			}
		});
	}

	/**
	 * 获取热销列表数据
	 */
	private void GetHotListTask() {
		// The dialog is shown for every load, including refresh and load-more, and both callbacks
		// dismiss it.
		getlDialog().show();

		HashMap<String, String> map = new HashMap<>();
		map.put("page", page + "");
		System.out.println("热销列表接口===>" + map);

		String url = BaseConstants.Base_URL + "product/hot-list";
		OkHttpClientManager.postAsyn(url, new OkHttpClientManager.ResultCallback<DataResult<ArrayList<Home_HotInfo>>>() {
			@Override
			public void onError(Request request, Exception e) {
				getlDialog().dismiss();
				srl_activity.setRefreshing(false);
				// Rolling back lets the next scroll retry the same page. For example, a failed
				// load of page 3 leaves page at 2, and the next scroll raises it to 3 again. Page
				// 1 is never lowered.
				if (page > 1) {
					page--;
				}
				ToastUtils.show("网络请求失败");
			}

			@Override
			public void onResponse(DataResult<ArrayList<Home_HotInfo>> data) {
				getlDialog().dismiss();
				// When this helper reports the result as handled, nothing below runs.
				if (CommonUtils.disposeSoapDataException(data)) {
					return;
				}

				if (data.getStatus().equals("200")) {
					srl_activity.setRefreshing(false);
					if (data.getData().size() > 0) {
						tv_list_empty.setVisibility(View.GONE);
						hotList.addAll(data.getData());
						showHotList(data.getTotalval());
					} else {
						// An empty later page keeps the rows already loaded, so the empty label
						// appears only when page 1 itself is empty.
						if (page != 1) {
							tv_list_empty.setVisibility(View.GONE);
						} else {
							tv_list_empty.setVisibility(View.VISIBLE);
						}
						ToastUtils.show("暂无数据");
					}
				} else {
					srl_activity.setRefreshing(false);
					ToastUtils.show(data.getMessage());
				}
			}
		}, map);
	}

	private void refresh() {
		// Runs the reset on the list's UI queue, and sets the spinner on explicitly before the new
		// request starts.
		srl_activity.post(new Runnable() {
			@Override
			public void run() {
				srl_activity.setRefreshing(true);
				page = 1;
				// Clearing and notifying before the request removes the old rows at once instead
				// of leaving them until the response arrives.
				hotList.clear();
				if (hotAdapter != null) {
					hotAdapter.onDateChange(hotList);
				}
				GetHotListTask();
			}
		});
	}

	private void showHotList(String totalval) {
		// totalval is the server's total count as a string, and parseInt throws on non-numeric
		// text. For example, once 25 of 25 items are loaded, the listener is removed and scrolling
		// stops requesting pages.
		if (hotList.size() == Integer.parseInt(totalval)) {
			lv_activity.setOnScrollListener(null);
		} else {
			lv_activity.setOnScrollListener(new AbsListView.OnScrollListener() {
				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState) {
					// Fires only when scrolling settles with the last row visible.
					if (scrollState == SCROLL_STATE_IDLE && view.getLastVisiblePosition() == view.getCount() - 1) {
						page++;
						GetHotListTask();
					}
				}

				@Override
				public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				}
			});
		}

		// The adapter is created once. Later pages only notify it with the same list.
		if (hotAdapter == null) {
			hotAdapter = new CommonAdapter<Home_HotInfo>(this, hotList, R.layout.item_home_hot) {
				@Override
				public void convert(final ViewHolder helper, Home_HotInfo item) {
					String picUrl;
					if (!item.getPic().equals("")) {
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
					// The promotion price is filled in but hidden, so only the gold price shows.
					helper.getView(R.id.tv_homehot_price).setVisibility(View.GONE);
					helper.setText(R.id.tv_homehot_marketprice, item.getGold_price() + "个金币");
					// This is a lexicographic string comparison with "0", so "5" passes while ""
					// and "0" do not, and those rows show no limit note.
					if (item.getLimit().compareTo("0") > 0) {
						String priceHtml = item.getGold_price() + "个金币<font color='red'>(限购" + item.getLimit() + "个)</font>";
						TextView tv = (TextView) helper.getView(R.id.tv_homehot_marketprice);
						tv.setText(Html.fromHtml(priceHtml));
					}
					// The first three positions get rank badges. Every other row hides the badge
					// explicitly because views are recycled.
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
					helper.getConvertView().setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Only logged-in users navigate, and for anyone else the tap does
							// nothing. The picture URL is built the same way as in convert and is
							// left empty when there is no picture.
							if (LocalData.getInstance().isLogin()) {
								int pos = helper.getPosition();
								hotInfo = hotList.get(pos);
								String picUrl = "";
								if (!hotInfo.getPic().equals("")) {
									if (!hotInfo.getPic().contains("http://") && !hotInfo.getPic().contains("https://")) {
										picUrl = "http://" + hotInfo.getPic();
									} else {
										picUrl = hotInfo.getPic();
									}
								}
								Intent intent = new Intent(HotGoodsActivity.this, GoodsDetailsActivity.class);
								intent.putExtra("goodsId", hotInfo.getGood_id());
								intent.putExtra("picUrl", picUrl);
								startActivity(intent);
							}
						}
					});
				}
			};
			lv_activity.setAdapter(hotAdapter);
		} else {
			hotAdapter.onDateChange(hotList);
		}
	}
}
