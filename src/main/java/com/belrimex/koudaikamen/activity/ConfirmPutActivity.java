/*
 * The goods list arrives as JSON in the intent and is parsed once in onCreate, while a one-shot
 * AMap fix started at the same time fills lat, lng and located. Who may take the goods is held in
 * two places: cb_all for everyone, and mSelectedList, filled from SelectPutInContactsActivity
 * through onActivityResult. Checking cb_all empties the selection, and picking at least one friend
 * unchecks cb_all. put checks message, goods, recipients and location, in that order, before
 * building the user/uput request. Its success branch updates the static coin counter and the
 * static picker list, broadcasts the reloads and finishes.
 */
package com.belrimex.koudaikamen.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.belrimex.application.BaseConstants;
import com.belrimex.base.BaseActivity;
import com.belrimex.base.DataResult;
import com.belrimex.bean.PushGoodsInfo;
import com.belrimex.koudaikamen.R;
import com.belrimex.koudaikamen.fragment.PreciousFragment;
import com.belrimex.koudaikamen.fragment.ShowPutInGoodsFragment;
import com.belrimex.ui.ToastUtils;
import com.belrimex.util.LoginUtil;
import com.belrimex.util.NoDoubleClickListener;
import com.belrimex.util.OkHttpClientManager;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.okhttp.Request;
import com.xyz.utils.SortModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Confirms putting the goods picked in the storehouse ("putGoodsJson":
 * [{"userGoodsId":..,"putCount":1}]) on the map where the user stands: a message, and either
 * everyone or chosen friends may take them. "确认投放" sends user/uput; on success the coins it
 * cost are taken off the map's counter, the storehouse tabs and the goods picker reload, and the
 * screen closes.
 */
public class ConfirmPutActivity extends BaseActivity implements AMapLocationListener {
    private EditText et_msg;
    private TextView tv_goods, tv_friend, tv_location;
    private CheckBox cb_all;
    private Button btn_confirm;
    /**
     * Starts empty, so a missing extra still yields a list; an empty list is then rejected in put.
     */
    private ArrayList<PushGoodsInfo> putGoods = new ArrayList<>();
    /**
     * Null until the contact picker first returns. It is sent back to the picker together with
     * mSelectedList so the picker can show the earlier choice.
     */
    private ArrayList<SortModel> mAllContactsList;
    private ArrayList<SortModel> mSelectedList;
    private AMapLocationClient mLocationClient;
    /**
     * Becomes true only with a fix whose error code is 0; until then put refuses to send.
     */
    private boolean located;
    private double lat;
    private double lng;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_confirm_put);
        setBack(null);
        setTitle("确认投放");
        // Gson returns null for a null extra, which keeps the empty default.
        ArrayList<PushGoodsInfo> goods = new Gson().fromJson(getIntent().getStringExtra("putGoodsJson"),
                new TypeToken<ArrayList<PushGoodsInfo>>() {
                }.getType());
        if (goods != null) {
            putGoods = goods;
        }
        initView();
        setLocation();
    }

    private void initView() {
        et_msg = (EditText) findViewById(R.id.et_msg);
        tv_goods = (TextView) findViewById(R.id.tv_goods);
        tv_friend = (TextView) findViewById(R.id.tv_friend);
        tv_location = (TextView) findViewById(R.id.tv_location);
        cb_all = (CheckBox) findViewById(R.id.cb_all);
        btn_confirm = (Button) findViewById(R.id.btn_confirm);
        tv_goods.setText("投放" + putGoods.size() + "件物品");
        tv_location.setText("正在定位中，请稍等...");
        cb_all.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Dropping the friend choice keeps is_to_all and friend_json in agreement.
                // Unchecking the box does not bring the old choice back.
                if (isChecked && mSelectedList != null) {
                    mSelectedList.clear();
                    tv_friend.setText("");
                }
            }
        });
        tv_friend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ConfirmPutActivity.this, SelectPutInContactsActivity.class);
                // On the first open neither list exists yet, so the picker gets no extras.
                if (mAllContactsList != null && mSelectedList != null) {
                    intent.putExtra("mAllContactsList", mAllContactsList);
                    intent.putExtra("mSelectedList", mSelectedList);
                }
                // Request code 101 is matched in onActivityResult together with result code 100.
                startActivityForResult(intent, 101);
            }
        });
        btn_confirm.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                put();
            }
        });
    }

    private void setLocation() {
        mLocationClient = new AMapLocationClient(getApplicationContext());
        mLocationClient.setLocationListener(this);
        AMapLocationClientOption option = new AMapLocationClientOption();
        option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        // One fix only. A failure reported below leaves located false, so put keeps refusing.
        option.setOnceLocation(true);
        mLocationClient.setLocationOption(option);
        mLocationClient.startLocation();
    }

    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        if (aMapLocation == null) {
            return;
        }
        // Code 0 is a fix; codes 6 and 12 get the two specific messages below, and any other code
        // gets a plain failure.
        if (aMapLocation.getErrorCode() == 0) {
            lat = aMapLocation.getLatitude();
            lng = aMapLocation.getLongitude();
            located = true;
            tv_location.setText("投放位置：" + lat + ", " + lng);
        } else if (aMapLocation.getErrorCode() == 6) {
            tv_location.setText("定位失败，请检查是否拒绝定位权限");
        } else if (aMapLocation.getErrorCode() == 12) {
            tv_location.setText("定位失败，请检查网络是否连接正常");
        } else {
            tv_location.setText("定位失败");
        }
    }

    private void put() {
        String msg = et_msg.getText().toString().trim();
        // True only when at least one friend has been picked.
        boolean toFriends = mSelectedList != null && mSelectedList.size() > 0;
        if (msg.equals("")) {
            ToastUtils.show("请先留言");
            return;
        }
        if (putGoods.size() == 0) {
            ToastUtils.show("请选择物品");
            return;
        }
        // The checks run in order and stop at the first failure. An empty message with no goods
        // shows only "请先留言".
        if (!cb_all.isChecked() && !toFriends) {
            ToastUtils.show("请选择谁可获取");
            return;
        }
        if (!located) {
            ToastUtils.show("正在定位中，请稍等...");
            return;
        }
        ArrayList<String> friendIds = new ArrayList<>();
        // Reaching this point with cb_all unchecked means toFriends was true, so mSelectedList is
        // not null. With cb_all checked the list stays empty and is sent as "[]".
        if (!cb_all.isChecked()) {
            for (SortModel s : mSelectedList) {
                friendIds.add(s.friend_id);
            }
        }
        // The intent uses userGoodsId and putCount, while the request wants snake_case keys with
        // string values. For example, {"userGoodsId":"7","putCount":1} becomes
        // {"user_goods_id":"7","put_count":"1"}.
        List<Map<String, String>> putGoodTemp = new ArrayList<>();
        for (PushGoodsInfo g : putGoods) {
            Map<String, String> temp = new HashMap<>();
            temp.put("user_goods_id", g.getUserGoodsId());
            temp.put("put_count", g.getPutCount() + "");
            putGoodTemp.add(temp);
        }
        Map<String, String> params = new HashMap<>();
        params.put("token", LoginUtil.getToken());
        params.put("msg", msg);
        // Every put is sent with a fixed valid_day of "1".
        params.put("valid_day", "1");
        // A checked cb_all sends "0"; a list of chosen friends sends "1".
        params.put("is_to_all", cb_all.isChecked() ? "0" : "1");
        // The key "lnt" carries the longitude; both coordinates go as the double's decimal text.
        params.put("lnt", lng + "");
        params.put("lat", lat + "");
        params.put("friend_json", new Gson().toJson(friendIds));
        params.put("put_goods_json", new Gson().toJson(putGoodTemp));
        getlDialog().show();
        OkHttpClientManager.postAsyn(BaseConstants.V_URL + "user/uput", new OkHttpClientManager.ResultCallback<DataResult<Rs>>() {
            @Override
            public void onError(Request request, Exception e) {
                getlDialog().dismiss();
                ToastUtils.show("投放失败");
            }

            @Override
            public void onResponse(DataResult<Rs> response) {
                getlDialog().dismiss();
                if (response == null) {
                    return;
                }
                if (response.getStatus().equals("200")) {
                    // An answer without data counts as a cost of "0".
                    String cost = response.getData() == null ? "0" : response.getData().getCost();
                    ToastUtils.show("投放成功，消耗" + cost + "个金币");
                    try {
                        // ownCoins is kept as text, so "120" with a cost of "20" becomes "100". If
                        // either value is not a whole number, parseInt throws before the
                        // assignment and the counter stays as it was.
                        TreasureHuntMapActivity.ownCoins = Integer.parseInt(TreasureHuntMapActivity.ownCoins) - Integer.parseInt(cost) + "";
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                    // Empties the picker's shared selection so the next put starts with nothing
                    // picked.
                    SelectPutInGoodActivity.checkedGoodsList.clear();
                    Intent precious = new Intent(PreciousFragment.action);
                    precious.putExtra("type", "投放");
                    sendBroadcast(precious);
                    sendBroadcast(new Intent(ShowPutInGoodsFragment.action));
                    finish();
                } else {
                    // Any status other than "200" shows the server's message with that status.
                    ToastUtils.show(response.getMsg(), response.getStatus());
                }
            }
        }, params);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other result, such as a cancel, leaves the earlier choice in place.
        if (requestCode == 101 && resultCode == 100 && data != null) {
            mAllContactsList = (ArrayList<SortModel>) data.getSerializableExtra("mAllContactsList");
            mSelectedList = (ArrayList<SortModel>) data.getSerializableExtra("mSelectedList");
            String names = "";
            if (mSelectedList != null) {
                for (SortModel s : mSelectedList) {
                    // Names are joined with "、", so picking A and B shows "A、B".
                    names += (names.equals("") ? "" : "、") + s.getName();
                }
            }
            tv_friend.setText(names);
            // An empty choice leaves cb_all as it was.
            if (!names.equals("")) {
                cb_all.setChecked(false);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // setLocation runs in onCreate, so the client exists here; it is stopped and then freed.
        mLocationClient.stopLocation();
        mLocationClient.onDestroy();
    }

    /**
     * The data of the user/uput answer: cost is the number of coins spent, as text.
     */
    static class Rs {
        String cost;

        public String getCost() {
            return cost;
        }
    }
}
