/*
 * Lists one store's purchase history page by page, with the store's name and logo in a header. The
 * store comes from the ShopInfo extra. A pull-to-refresh resets to page 1 and cancels any request
 * in flight, while the list's load-more raises pageIndex; both paths call getBills. getBills posts
 * the token, store id, page and limit, and passes a successful page to initAdapter, which either
 * replaces the rows or appends to them. A failed or empty page steps pageIndex back, so the next
 * load-more asks for the same page again.
 */
package com.belrimex.koudaikamen.activity;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.TextView;

import com.belrimex.adapter.CommonAdapter;
import com.belrimex.adapter.ViewHolder;
import com.belrimex.application.BaseConstants;
import com.belrimex.base.BaseActivity;
import com.belrimex.base.DataResult;
import com.belrimex.bean.BillInfo;
import com.belrimex.bean.ShopInfo;
import com.belrimex.koudaikamen.R;
import com.belrimex.ui.RoundImageView;
import com.belrimex.util.LoginUtil;
import com.belrimex.util.OkHttpClientManager;
import com.belrimex.view.SwipeMenuListView;
import com.squareup.okhttp.Call;
import com.squareup.okhttp.Request;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class BillsActivity extends BaseActivity {
	private SwipeRefreshLayout srl_msg;
	private RoundImageView riv_shoppic;
	private TextView tv_shopname;
	private SwipeMenuListView lv;
	private ArrayList<BillInfo> billsList = new ArrayList<BillInfo>();
	private CommonAdapter<BillInfo> mAdapter;
	String store_id;
	ShopInfo shopInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bills);
		// Without this extra, shopInfo and store_id stay null.
		if (getIntent().hasExtra("ShopInfo")) {
			shopInfo = (ShopInfo) getIntent().getSerializableExtra("ShopInfo");
			store_id = shopInfo.getStore_id();
		}
		initView();
		setListener();
		refresh();
	}

	void initView() {
		setBack(null);
		setTitle("消费记录");
		srl_msg = (SwipeRefreshLayout) findViewById(R.id.srl_msg);
		riv_shoppic = (RoundImageView) findViewById(R.id.riv_shoppic);
		tv_shopname = (TextView) findViewById(R.id.tv_shopname);
		lv = (SwipeMenuListView) findViewById(R.id.lv);
		srl_msg.setColorSchemeResources(android.R.color.holo_blue_light, android.R.color.holo_orange_light, android.R.color.holo_red_light);
		if (shopInfo != null) {
			tv_shopname.setText(shopInfo.getName());
			imageLoader.displayImage(shopInfo.getLogo(), riv_shoppic);
		}
	}

	private void setListener() {
		srl_msg.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				refresh();
			}
		});
		lv.setOnRefreshListener(new SwipeMenuListView.OnRefreshListener() {
			@Override
			public void onLoadMore() {
				pageIndex++;
				getBills();
			}

		});
	}

	private void refresh() {
		// The call is posted so that the spinner is set once the view is attached and laid out.
		srl_msg.post(new Runnable() {

			@Override
			public void run() {
				srl_msg.setRefreshing(true);
			}
		});
		// The earlier request is cancelled so that its response cannot be added to the list after
		// the reset.
		if (call != null) {
			call.cancel();
		}
		pageIndex = 1;
		getBills();
	}

	void initAdapter(ArrayList<BillInfo> data) {
		// Page 1 means a refresh: old rows are cleared and the adapter is told at once, so an
		// empty first page shows an empty list.
		if (pageIndex == 1) {
			billsList.clear();
			if (mAdapter != null) {
				mAdapter.onDateChange(billsList);
			}
		}
		// A non-empty page is appended. The adapter is built on the first non-empty page, and
		// later pages only notify it.
		if (data != null && data.size() != 0) {
			billsList.addAll(data);
			if (mAdapter == null) {
				mAdapter = new CommonAdapter<BillInfo>(this, billsList, R.layout.item_bill) {

					@Override
					public void convert(ViewHolder helper, final BillInfo item) {
						RoundImageView riv_bill = helper.getView(R.id.riv_bill);
						imageLoader.displayImage(item.getMod_file(), riv_bill);
						helper.setText(R.id.tv_name, item.getFrom_name());
						helper.setText(R.id.tv_count, item.getNums() + "个");
						helper.setText(R.id.tv_date, item.getCreated_at());
						// For code "jb" the count label is set again with a longer suffix.
						if (item.getCode().equals("jb")) {
							helper.setText(R.id.tv_count, item.getNums() + "个金币");
						}
						helper.getConvertView().setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
							}
						});
					}
				};
				lv.setAdapter(mAdapter);
			} else {
				mAdapter.onDateChange(billsList);
			}
		} else {
			// An empty page undoes the load-more increment, never going below 1. For example,
			// load-more raises page 3 to 4; if page 4 is empty, pageIndex returns to 3, and the
			// next load-more asks for 4 again.
			pageIndex--;
			pageIndex = pageIndex > 0 ? pageIndex : 1;
		}
	}

	private void getBills() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("token", LoginUtil.getToken());
		params.put("store_id", store_id);
		// Page and limit are sent as decimal strings.
		params.put("page", "" + pageIndex);
		params.put("limit", "" + pageSize);
		String url = BaseConstants.V_URL + "store/purchase-history";
		call = OkHttpClientManager.postAsyn(url, new OkHttpClientManager.ResultCallback<DataResult<ArrayList<BillInfo>>>() {
			@Override
			public void onError(Request request, Exception e) {
				srl_msg.setRefreshing(false);
				// Only pages above 1 are stepped back, because a refresh has already set page 1
				// and there is nothing to undo.
				if (pageIndex > 1) {
					pageIndex--;
				}
			}

			@Override
			public void onResponse(DataResult<ArrayList<BillInfo>> response) {
				srl_msg.setRefreshing(false);
				if (response != null) {
					String status = response.getStatus();
					response.getMsg();
					// Any status other than "200", or missing data, leaves the list untouched and
					// steps the page number back.
					if (status.equals("200") && response.getData() != null) {
						initAdapter(response.getData());
					} else if (pageIndex > 1) {
						pageIndex--;
					}
				} else if (pageIndex > 1) {
					pageIndex--;
				}
			}
		}, params);

	}

	/**
	 * Holds the latest request so that refresh can cancel it.
	 */
	Call call;
}
