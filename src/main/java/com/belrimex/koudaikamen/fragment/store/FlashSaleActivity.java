/*
 * Lists flash-sale goods fetched page by page from product/rush-list, each row with a live
 * countdown. onCreate requests page 1, and pull-to-refresh resets page to 1 and requests it again.
 * On status "200" with non-empty data, showTicketList clears the list for page 1, appends the
 * items, and on first use builds the adapter and starts a one-second handler loop. That loop
 * decrements each item's duration and rebinds the rows. Tapping a row opens GoodsDetailsActivity
 * with the goods id and image URL. The shared Handler is cleared in onDestroy, which also ends the
 * countdown.
 */
package com.belrimex.koudaikamen.fragment.store;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrimex.adapter.CommonAdapter;
import com.belrimex.adapter.ViewHolder;
import com.belrimex.application.BaseConstants;
import com.belrimex.base.BaseActivity;
import com.belrimex.base.DataResult;
import com.belrimex.koudaikamen.R;
import com.belrimex.koudaikamen.fragment.store.bean.Home_RushInfo;
import com.belrimex.ui.ListViewForRefresh;
import com.belrimex.ui.ToastUtils;
import com.belrimex.util.OkHttpClientManager;
import com.belrimex.util.ScreenUtils;
import com.squareup.okhttp.Request;

import java.util.ArrayList;
import java.util.HashMap;

@SuppressLint("SimpleDateFormat")
public class FlashSaleActivity extends BaseActivity {
    private SwipeRefreshLayout srl_activity;
    private ListViewForRefresh lv_activity;
    /**
     * Backing list shared by the adapter, the countdown loop and the row click listeners, which
     * read items from it by position.
     */
    private ArrayList<Home_RushInfo> flashSaleList = new ArrayList<Home_RushInfo>();
    private CommonAdapter<Home_RushInfo> flashSaleAdapter;
    private TextView tv_list_empty;
    /**
     * Sent to the server as the "page" parameter; refresh resets it to 1.
     */
    protected int page = 1;
    protected int pageSize = 10;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);
        setView();
        GetRushListTask();
    }

    private void setView() {
        setTitle("限时抢购列表");
        setBack(null);
        tv_list_empty = (TextView) findViewById(R.id.tv_list_empty);
        srl_activity = (SwipeRefreshLayout) findViewById(R.id.srl_activity);
        lv_activity = (ListViewForRefresh) findViewById(R.id.lv_activity);
        lv_activity.setPadding(0, 0, 0, 1);
        lv_activity.setDivider(new ColorDrawable(getResources().getColor(R.color.bg_default)));
        // The 10 dp gap is converted to pixels, because setDividerHeight takes pixels.
        lv_activity.setDividerHeight(ScreenUtils.dip2px(FlashSaleActivity.this, 10));

        srl_activity.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                refresh();
            }
        });

        lv_activity.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            }
        });
    }

    /**
     * Reloads page 1. The post defers the call to the view's message queue. The spinner is
     * cleared when the request completes.
     */
    private void refresh() {
        srl_activity.post(new Runnable() {

            @Override
            public void run() {
                srl_activity.setRefreshing(true);
                page = 1;
                GetRushListTask();
            }
        });
    }

    private void showTicketList(ArrayList<Home_RushInfo> orderList) {

        // Clearing on page 1 makes a refresh replace the list instead of appending to it.
        if (page == 1) {
            flashSaleList.clear();
        }
        if (orderList == null || orderList.size() == 0) {
            // Steps the page back after an empty result and floors it at 1: page 3 becomes 2, and
            // page 1 goes to 0 and back to 1.
            page--;
            page = page > 0 ? page : 1;
        } else {
            flashSaleList.addAll(orderList);
            // The adapter and the countdown loop are created only when non-empty data first
            // arrives, so exactly one loop runs; later loads only notify the adapter.
            if (flashSaleAdapter == null) {
                flashSaleAdapter = new CommonAdapter<Home_RushInfo>(this, flashSaleList, R.layout.item_goods_flashsale) {
                    @Override
                    public void convert(final ViewHolder helper, final Home_RushInfo item) {
                        String pic = "";
                        if (!item.getPic().equals("")) {
                            if (!item.getPic().contains("http://") && !item.getPic().contains("https://")) {
                                pic = "http://" + item.getPic();
                            } else {
                                pic = item.getPic();
                            }
                            imageLoader.displayImage(pic, (ImageView) helper.getView(R.id.iv_flash_pic), options);
                        } else {
                            ((ImageView) helper.getView(R.id.iv_flash_pic)).setImageDrawable(null);
                        }
                        helper.setText(R.id.tv_flash_name, item.getName() + "(" + item.getVolum() + ")");

                        // The limit row is hidden when the limit is null or empty; otherwise a
                        // limit of 2 with unit kg reads 每人限购2kg.
                        if (item.getLimit() == null || item.getLimit().equals("")) {
                            helper.getView(R.id.tv_flash_limit).setVisibility(View.GONE);
                        } else {
                            helper.setText(R.id.tv_flash_limit, "每人限购" + item.getLimit() + item.getUnit());
                            helper.getView(R.id.tv_flash_limit).setVisibility(View.VISIBLE);
                        }
                        helper.setText(R.id.tv_flash_nowprice, item.getSale_price() + "/" + item.getUnit());
                        helper.setText(R.id.tv_flash_price, item.getOriginal_price() + "/" + item.getUnit());
                        ((TextView) helper.getView(R.id.tv_flash_price)).getPaint().setFlags(((TextView) helper.getView(R.id.tv_flash_price)).getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

                        // Copied to a final local so the click listener can send the same URL that
                        // the row displayed.
                        final String finalPicUrl = pic;
                        helper.getConvertView().setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The position is read at click time, so a recycled row opens the
                                // item it currently shows.
                                int pos = helper.getPosition();
                                Home_RushInfo rushInfo = flashSaleList.get(pos);
                                final Intent intent = new Intent(FlashSaleActivity.this, GoodsDetailsActivity.class);
                                intent.putExtra("goodsId", rushInfo.getGood_id());
                                intent.putExtra("picUrl", finalPicUrl);
                                startActivity(intent);
                            }
                        });

                        final TextView tv_hour = (TextView) helper.getView(R.id.tv_flash_hour);
                        final TextView tv_minute = (TextView) helper.getView(R.id.tv_flash_minute);
                        final TextView tv_second = (TextView) helper.getView(R.id.tv_flash_second);
                        // Duration is in seconds. 3725 shows as 01:02:05, and each field is
                        // zero-padded to two digits. The runnable only shows the value; the
                        // handler below counts every item down.
                        tv_hour.post(new Runnable() {
                            @Override
                            public void run() {
                                // The int casts truncate, and hours are not wrapped at 24, so
                                // 90000 s shows as 25:00:00; three-digit hours are shown unpadded.
                                String hour = (int) (item.getDuration() / (60 * 60)) + "";
                                String minute = (int) (item.getDuration() / 60 % 60) + "";
                                String second = (int) (item.getDuration() % 60) + "";
                                tv_hour.setText(hour.length() == 1 ? "0" + hour : hour);
                                tv_minute.setText(minute.length() == 1 ? "0" + minute : minute);
                                tv_second.setText(second.length() == 1 ? "0" + second : second);
                            }
                        });
                    }
                };

                lv_activity.setAdapter(flashSaleAdapter);

                // Counts every running duration down once a second and rebinds the visible rows.
                // It stops only when onDestroy clears the handler.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        for (Home_RushInfo info : flashSaleList) {
                            // Items already at 0 are left at 0, so a finished countdown stays at
                            // 00:00:00.
                            if (info.getDuration() > 0) info.setDuration(info.getDuration() - 1);
                        }
                        flashSaleAdapter.onDateChange(flashSaleList);
                        handler.postDelayed(this, 1000);
                    }
                }, 1000);
            } else {
                flashSaleAdapter.onDateChange(flashSaleList);
            }

        }
    }

    /**
     * Created while the activity is constructed, so its runnables run on the main thread and may
     * touch views.
     */
    Handler handler = new Handler();

    @Override
    protected void onDestroy() {
        super.onDestroy();
        handler.removeCallbacksAndMessages(null);
    }

    private void GetRushListTask() {
        //获取dialog对象
        getlDialog().show();
        //封装请求参数
        HashMap<String, String> map = new HashMap<>();
        // Only the page number is sent.
        map.put("page", page + "");
        System.out.println("抢购列表接口===>" + map);
        //访问请求地址
        String url = BaseConstants.Base_URL + "product/rush-list";
        //post异步请求
        OkHttpClientManager.postAsyn(url, new OkHttpClientManager.ResultCallback<DataResult<ArrayList<Home_RushInfo>>>() {
            @Override
            public void onError(Request request, Exception e) {
                // Both callbacks dismiss the dialog and stop the refresh spinner, so neither stays
                // up after a failure.
                getlDialog().dismiss();
                srl_activity.setRefreshing(false);
                ToastUtils.show("网络异常");
            }

            @Override
            public void onResponse(DataResult<ArrayList<Home_RushInfo>> response) {
                getlDialog().dismiss();
                // Status is compared as the string "200". onError also stops the spinner.
                srl_activity.setRefreshing(false);
                if (response.getStatus().equals("200")) {
                    // Empty data on page 1 clears the list and shows the empty view; on a later
                    // page the list is kept. Both cases show a no-more toast.
                    if (response.getData().size() > 0) {
                        tv_list_empty.setVisibility(View.GONE);
                        showTicketList(response.getData());
                    } else {
                        if (page != 1) {
                            tv_list_empty.setVisibility(View.GONE);
                        } else {
                            flashSaleList.clear();
                            if (flashSaleAdapter != null) {
                                flashSaleAdapter.onDateChange(flashSaleList);
                            }
                            tv_list_empty.setVisibility(View.VISIBLE);
                        }
                        ToastUtils.show("暂无更多");
                    }
                } else {
                    // Any other status shows the server's message and leaves the list unchanged.
                    ToastUtils.show(response.getMsg());
                }
            }
        }, map);

    }
}
