/*
 * Lists candidate friends for a user card and sends the chosen ones back to the server. onCreate
 * reads user_card_id, name and logo from the intent, fills the header, and fetches candidates from
 * store/rmd-friend; initAdapter appends them to data behind a CommonAdapter. Tapping a row toggles
 * its check box and keeps id_ in step, tv_all switches between checking and clearing every row,
 * and tv_action posts id_ as JSON to store/rmd-card. The checked state lives on each TuiJianInfo,
 * so recycled rows redraw with the right state.
 */
package com.belrimex.koudaikamen.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.belrimex.adapter.CommonAdapter;
import com.belrimex.adapter.ViewHolder;
import com.belrimex.application.BaseConstants;
import com.belrimex.base.BaseActivity;
import com.belrimex.base.DataResult;
import com.belrimex.bean.TuiJianInfo;
import com.belrimex.koudaikamen.R;
import com.belrimex.ui.RoundImageView;
import com.belrimex.ui.ToastUtils;
import com.belrimex.util.LoginUtil;
import com.belrimex.util.OkHttpClientManager;
import com.google.gson.Gson;
import com.squareup.okhttp.Request;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class TuiJianActivity extends BaseActivity implements View.OnClickListener {

    private RoundImageView riv_shoppic;
    private TextView tv_shopname, tv_action, tv_all;
    private ListView lv;
    private String user_card_id;
    private String name;
    private String logo;
    /**
     * User ids of checked rows, in the order they were checked; this list is sent as friend_json.
     */
    private ArrayList<String> id_ = new ArrayList<>();
    /**
     * Backing list shared with the adapter. New results are added to it rather than replacing it.
     */
    private ArrayList<TuiJianInfo> data = new ArrayList<>();
    private CommonAdapter<TuiJianInfo> mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tuijian);

        // Each extra is optional; a missing one leaves its field null.
        if (getIntent().hasExtra("user_card_id"))
            user_card_id = getIntent().getStringExtra("user_card_id");
        if (getIntent().hasExtra("name"))
            name = getIntent().getStringExtra("name");
        if (getIntent().hasExtra("logo"))
            logo = getIntent().getStringExtra("logo");
        initView();
        getRecommend();
    }


    void initView() {
        setBack(null);
        setTitle("推荐会员卡");
        riv_shoppic = (RoundImageView) findViewById(R.id.riv_shoppic);
        tv_shopname = (TextView) findViewById(R.id.tv_shopname);
        tv_action = (TextView) findViewById(R.id.tv_action);
        tv_all = (TextView) findViewById(R.id.tv_all);
        lv = (ListView) findViewById(R.id.lv);
        tv_action.setOnClickListener(this);
        tv_all.setOnClickListener(this);

        tv_shopname.setText(name);
        // logo is passed straight to the image loader as the image address.
        imageLoader.displayImage(logo, riv_shoppic, BaseActivity.getOptions(R.drawable.logo));
    }

    /**
     * Null input is ignored. Rows are appended to this.data; the adapter is created and attached
     * on the first call and only notified on later calls.
     */
    void initAdapter(ArrayList<TuiJianInfo> data) {
        if (data != null) {
            this.data.addAll(data);
            if (mAdapter == null) {
                mAdapter = new CommonAdapter<TuiJianInfo>(this, this.data, R.layout.item_tuijian) {
                    @Override
                    public void convert(ViewHolder helper, final TuiJianInfo item) {
                        imageLoader.displayImage(item.getHeadimgurl(), (ImageView) helper.getView(R.id.riv_pic), BaseActivity.getOptions(null));
                        helper.setText(R.id.tv_name, item.getNickname());
                        final CheckBox cb = (CheckBox) helper.getView(R.id.cb);
                        // The check box is set from the item on every bind, because a recycled row
                        // would otherwise show another item's state.
                        cb.setChecked(item.isChecked());
                        helper.getConvertView().setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Checking adds the row's user id to id_, and unchecking removes
                                // it. Unchecking also resets tv_all to "全选", since the rows are no
                                // longer all selected.
                                cb.setChecked(!cb.isChecked());
                                item.setChecked(cb.isChecked());
                                if (cb.isChecked()) {
                                    id_.add(item.getUser_id());
                                } else {
                                    id_.remove(item.getUser_id());
                                    tv_all.setText("全选");
                                }
                            }
                        });
                    }
                };
                lv.setAdapter(mAdapter);
            } else
                mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Fetches candidates while a loading dialog shows; the dialog is dismissed on both error and
     * response. Status "200" passes the data to initAdapter, and any other status shows the
     * message with the status through ToastUtils.
     */
    private void getRecommend() {
        Map<String, String> params = new HashMap<>();
        params.put("token", LoginUtil.getToken());
        params.put("user_card_id", user_card_id);

        String url = BaseConstants.V_URL + "store/rmd-friend";
        getlDialog().show();
        OkHttpClientManager.postAsyn(url, new OkHttpClientManager.ResultCallback<DataResult<ArrayList<TuiJianInfo>>>() {
            @Override
            public void onError(Request request, Exception e) {
                getlDialog().dismiss();
            }

            @Override
            public void onResponse(DataResult<ArrayList<TuiJianInfo>> response) {
                getlDialog().dismiss();
                if (response != null) {
                    String status = response.getStatus();
                    String msg = response.getMsg();
                    if (status.equals("200")) {
                        initAdapter(response.getData());
                    } else
                        ToastUtils.show(msg, status);
                }
            }
        }, params);
    }

    /**
     * An empty selection only shows a toast and sends nothing. Otherwise Gson turns id_ into a
     * JSON array, e.g. ["12","34"], which is posted with the token and card id.
     */
    private void recommend() {
        if (id_.size() == 0)
            ToastUtils.show("请选择推荐好友");
        else {
            Map<String, String> params = new HashMap<>();
            params.put("token", LoginUtil.getToken());
            params.put("user_card_id", user_card_id);
            params.put("friend_json", new Gson().toJson(id_));

            String url = BaseConstants.V_URL + "store/rmd-card";
            getlDialog().show();
            OkHttpClientManager.postAsyn(url, new OkHttpClientManager.ResultCallback<DataResult<?>>() {
                @Override
                public void onError(Request request, Exception e) {
                    getlDialog().dismiss();
                }

                @Override
                public void onResponse(DataResult<?> response) {
                    getlDialog().dismiss();
                    if (response != null) {
                        String status = response.getStatus();
                        String msg = response.getMsg();
                        // Success shows the server message alone; other statuses pass the status
                        // as well.
                        if (status.equals("200"))
                            ToastUtils.show(msg);
                        else
                            ToastUtils.show(msg, status);
                    }
                }
            }, params);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_action:
                recommend();
                break;
            case R.id.tv_all:
                // With no rows loaded there is nothing to select or clear.
                if (data == null || data.size() == 0)
                    return;
                for (TuiJianInfo t : data) {
                    // The current label sets the direction: "全选" checks every item, and any other
                    // label unchecks them all.
                    t.setChecked(tv_all.getText().toString().equals("全选"));
                }
                if (tv_all.getText().toString().equals("全选")) {
                    // id_ is emptied before being refilled from data, so ids already checked are
                    // not added twice. Example: 3 rows with 1 already checked leaves id_ holding
                    // each of the 3 ids once.
                    id_.removeAll(id_);
                    for (TuiJianInfo t : data) {
                        id_.add(t.getUser_id());
                    }
                    tv_all.setText("取消");
                } else {
                    id_.removeAll(id_);
                    tv_all.setText("全选");
                }
                // Redraws the rows so each check box picks up its item's new state.
                mAdapter.notifyDataSetChanged();
                break;
            default:
                break;
        }
    }
}
