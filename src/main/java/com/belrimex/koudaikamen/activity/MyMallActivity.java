/*
 * Lists the user's mall orders with pull-to-refresh and paged loading. initData requests page 1
 * and installs the refresh and load-more listeners. getListViewData posts the token, page and
 * limit, and on success either replaces the shown list or appends to it, depending on the load
 * type. The adapter reads mMyOrderInfo, the accumulated list, while mOrderInfo holds only the last
 * page received, which load-more uses to decide whether to ask for more. One request is kept in
 * call, and it is cancelled before a refresh or load-more starts a new one.
 */
package com.belrimex.koudaikamen.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belrimex.base.BaseActivity;
import com.belrimex.base.BaseDataResult;
import com.belrimex.bean.OrderInfo;
import com.belrimex.koudaikamen.R;
import com.belrimex.ui.ListViewFooter;
import com.belrimex.util.LocalData;
import com.belrimex.util.OkHttpClientManager;
import com.squareup.okhttp.Call;
import com.squareup.okhttp.Request;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 商城订单列表
 */

public class MyMallActivity extends BaseActivity {
    private ImageView titlebar_back;
    private TextView tv_address;
    private ListViewFooter lv_order;
    private SwipeRefreshLayout srl_order;
    private RelativeLayout rl_title;
    private LvGoodsAdapter mLvGoodsAdapter;
    /**
     * Orders from the most recent successful response only; replaced on every response that
     * carries data.
     */
    private ArrayList<OrderInfo> mOrderInfo;
    /**
     * Orders shown by the adapter; after a refresh it is the same list object as mOrderInfo, and
     * load-more appends later pages to it.
     */
    private ArrayList<OrderInfo> mMyOrderInfo;
    /**
     * The request in flight, kept so cancelCall can stop it before a refresh or the next page
     * replaces it.
     */
    Call call;
    /**
     * 1-based page number sent as "page"; reset to 1 on refresh, raised before each load-more and
     * lowered again if that request fails.
     */
    int pageIndex = 1;
    int pagesize = 10;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_mall);

        initView();
        initData();



    }

    private void initData() {
        //从接口获取订单列表数据
        getListViewData(1);

        // 下拉刷新
        srl_order.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                cancelCall();
                getListViewData(1);
            }
        });

        lv_order.setLoadMoreListener(new ListViewFooter.OnLoadMoreListener() {
            @Override
            public void loadMore() {
                // More pages are assumed only while the total shown is a whole multiple of
                // pagesize. With 23 orders, 23 % 10 = 3, so loading stops; with 20 orders it asks
                // for page 3. An empty last page also stops it.
                if (mOrderInfo.size() == 0 || mMyOrderInfo.size() % pagesize != 0) {
                    lv_order.loadComplete();
                } else {
                    cancelCall();
                    pageIndex++;
                    getListViewData(2);
                }
            }
        });
    }

    /**
     * loadType 1 means refresh (start from page 1 and replace the list) and 2 means load more
     * (append the next page).
     */
    private void getListViewData(final int loadType) {
        if (loadType == 1) {
            pageIndex = 1;
        }

        Map<String, String> params = new HashMap<>();
        params.put("token", LocalData.getInstance().getUserLoginInfo().getToken());
        // Captures this request's page number so the error handler can tell whether pageIndex has
        // moved on since.
        final int page = pageIndex;
        params.put("page", page + "");
        params.put("limit", pagesize + "");
        call = OkHttpClientManager.postAsyn("https://mall-service.example/mkm/api/mall/orderList", new OkHttpClientManager.ResultCallback<BaseDataResult<ArrayList<OrderInfo>>>() {

            @Override
            public void onError(Request request, Exception e) {
                srl_order.setRefreshing(false);
                // Rolls back the increment made by loadMore so the same page is retried next time.
                // It does this only for a load-more, and only when no later request has changed
                // pageIndex.
                if (loadType == 2 && pageIndex == page) {
                    pageIndex--;
                }
            }

            @Override
            public void onResponse(BaseDataResult<ArrayList<OrderInfo>> response) {
                srl_order.setRefreshing(false);
                if (response != null) {
                    // Only error code "0" counts as success; any other code shows the server's
                    // message as a toast and leaves the list untouched.
                    if (response.getErrorCode().equals("0")) {
                        srl_order.setRefreshing(false);
                        // A successful response without data leaves the current list and adapter
                        // as they are.
                        if (response.getData() != null) {
                            mOrderInfo = response.getData();
                            if (loadType == 1) {
                                mMyOrderInfo = mOrderInfo;
                            } else if (loadType == 2) {
                                mMyOrderInfo.addAll(mOrderInfo);
                            }
                            // The adapter is created on the first successful response, so the list
                            // has no adapter until data arrives; later responses only notify it.
                            if (mLvGoodsAdapter == null) {
                                mLvGoodsAdapter = new LvGoodsAdapter();
                                lv_order.setAdapter(mLvGoodsAdapter);
                            }
                            Log.i("TAG", mMyOrderInfo.size() + "");
                            mLvGoodsAdapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(MyMallActivity.this, response.getErrorMsg(), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }, params);
    }

    /**
     * Cancel failures are only printed, so starting a new request never depends on the old one
     * stopping cleanly.
     */
    void cancelCall() {
        try {
            if (call != null) {
                call.cancel();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initView() {
        titlebar_back = (ImageView) findViewById(R.id.titlebar_back);
        titlebar_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tv_address = (TextView) findViewById(R.id.tv_address);
        tv_address.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MyMallActivity.this,
                        MallMyDataActivity.class));
            }
        });
        rl_title = (RelativeLayout) findViewById(R.id.rl_title);
        lv_order = (ListViewFooter) findViewById(R.id.lv_order);
        srl_order = (SwipeRefreshLayout) findViewById(R.id.srl_order);
    }

    /**
     * Renders mMyOrderInfo one order per row, reusing inflated rows through ViewHolder tags so the
     * child lookups run once per row view.
     */
    class LvGoodsAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return mMyOrderInfo.size();
        }

        @Override
        public OrderInfo getItem(int position) {
            return mMyOrderInfo.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = View.inflate(MyMallActivity.this, R.layout.item_order_data, null);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // item is final so the click listeners below capture this row's order. They are
            // reattached on every bind because rows are recycled.
            final OrderInfo item = getItem(position);
            // The image is requested by appending the order's goods image id to the download
            // endpoint.
            imageLoader.displayImage("https://mall-service.example/mkm/api/common/download?id=" + item.getGoodsImg(), holder.iv_photo, getOptions(null));
            holder.tv_name.setText(item.getGoodsName());
            holder.tv_number.setText("订单号: " + item.getCode());

            // State codes outside the listed ones show an empty label.
            switch (item.getState()) {
                case "-1":
                    holder.tv_finish.setText("已取消");
                    break;
                case "1":
                    holder.tv_finish.setText("待付款");
                    break;
                case "2":
                    holder.tv_finish.setText("待发货");
                    break;
                case "3":
                    holder.tv_finish.setText("待确认");
                    break;
                case "4":
                    holder.tv_finish.setText("已完成");
                    break;
                default:
                    holder.tv_finish.setText("");
                    break;
            }
            // Pay type "1" shows coins only, "3" shows coins or cash, and any other value shows
            // cash only.
            if (item.getGoodsPayType().equals("1")) {
                holder.tv_money.setText(item.getCoin() + "金币");
            } else if (item.getGoodsPayType().equals("3")) {
                holder.tv_money.setText(item.getCoin() + "金币 或 " + item.getCash() + "RMB");
            } else {
                holder.tv_money.setText(item.getCash() + "RMB");
            }


            holder.tv_service.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // When bAlertDialog is null, the dialog is configured through getBAlertDialog
                    // with the service phone and yes/no buttons; otherwise the stored dialog is
                    // shown again.
                    if (bAlertDialog == null) {
                        getBAlertDialog(MyMallActivity.this)
                                .setTitle("是否拨打商家电话？")
                                .setMessage(LocalData.getInstance().getServicePhone())
                                .setXbutton(null)
                                .setNegativeButton("否", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        getBAlertDialog(MyMallActivity.this).dismiss();
                                    }
                                })
                                .setPositiveButton("是", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        getBAlertDialog(MyMallActivity.this).dismiss();
                                        // The yes button closes the dialog and then dials the
                                        // service phone directly with ACTION_CALL.
                                        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + LocalData.getInstance().getServicePhone()));
                                        startActivity(intent);
                                    }
                                });
                    } else {
                        bAlertDialog.show();
                    }
                }
            });
            holder.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the order detail screen, passing the order id under the extra key
                    // "id".
                    Intent intent = new Intent(MyMallActivity.this, OrderDetailActivity.class);
                    intent.putExtra("id", item.getId());
                    startActivity(intent);
                }
            });
            return convertView;
        }


        /**
         * Holds the row's child views, looked up once in the constructor from the inflated item
         * layout.
         */
        public class ViewHolder {
            public View rootView;
            public ImageView iv_photo;
            public TextView tv_name;
            public TextView tv_number;
            public TextView tv_money;
            public TextView tv_finish;
            public TextView tv_service;

            public ViewHolder(View rootView) {
                this.rootView = rootView;
                this.iv_photo = (ImageView) rootView.findViewById(R.id.iv_photo);
                this.tv_name = (TextView) rootView.findViewById(R.id.tv_name);
                this.tv_number = (TextView) rootView.findViewById(R.id.tv_number);
                this.tv_money = (TextView) rootView.findViewById(R.id.tv_money);
                this.tv_finish = (TextView) rootView.findViewById(R.id.tv_finish);
                this.tv_service = (TextView) rootView.findViewById(R.id.tv_service);
            }

        }
    }
}
