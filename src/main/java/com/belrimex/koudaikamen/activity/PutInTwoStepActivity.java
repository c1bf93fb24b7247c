/*
 * Second step of the put-in flow: it reads the goods, friends, message, audience flag and validity
 * days passed from PutInOneStepActivity. It locates the device on a map, drops a draggable marker
 * there, and posts everything with the marker's coordinates when the title-bar button is pressed.
 * The map calls activate when its location layer is enabled, which starts a one-shot,
 * high-accuracy location client, and onLocationChanged places the marker. onPause tears the client
 * down while keeping the map's listener, and onResume reactivates it, so each return to the screen
 * asks for a new fix. On a successful post it lowers TreasureHuntMapActivity.ownCoins by the
 * reported cost and finishes every activity in PutInOneStepActivity.aList.
 */
package com.belrimex.koudaikamen.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.belrimex.application.BaseConstants;
import com.belrimex.base.BaseActivity;
import com.belrimex.base.DataResult;
import com.belrimex.bean.GoodListInfo;
import com.belrimex.koudaikamen.R;
import com.belrimex.ui.ToastUtils;
import com.belrimex.util.LoginUtil;
import com.belrimex.util.OkHttpClientManager;
import com.google.gson.Gson;
import com.squareup.okhttp.Request;
import com.xyz.utils.SortModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 投放第二步
 */
public class PutInTwoStepActivity extends BaseActivity implements LocationSource, AMapLocationListener, AMap.OnMarkerDragListener {
    private AMap aMap;
    private MapView mapView;

    private LocationSource.OnLocationChangedListener mListener;
    private AMapLocationClient mlocationClient;
    private AMapLocationClientOption mLocationOption;
    private LatLng myLocation = null;

    private String msg = "";
    private String valid_day = "1";
    private String is_to_all = "0";// 0 全部，1 部分
    private ArrayList<GoodListInfo._Goods> checkedGoodsList;
    private ArrayList<SortModel> mSelectedList;
    /**
     * Null until the first fix arrives, and uploadData does nothing while it is null.
     */
    private Marker marker = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_put_in_two_step);
        // Registers this screen for the finish-all after a successful upload; onDestroy removes
        // it.
        PutInOneStepActivity.aList.add(this);
        mapView = (MapView) findViewById(R.id.map);
        // The map stays hidden until a location fix arrives.
        mapView.setVisibility(View.INVISIBLE);
        // MapView needs the activity lifecycle forwarded: onCreate here, and onResume, onPause and
        // onDestroy below.
        mapView.onCreate(savedInstanceState);
        if (getIntent().hasExtra("checkedGoodsList")) {
            checkedGoodsList = (ArrayList<GoodListInfo._Goods>) getIntent().getBundleExtra("checkedGoodsList").getSerializable("checkedGoodsList");
        }
        if (getIntent().hasExtra("mSelectedList")) {
            mSelectedList = (ArrayList<SortModel>) getIntent().getBundleExtra("mSelectedList").getSerializable("mSelectedList");
        }
        // A true isAll gives 0 and a false or missing one gives 1.
        if (getIntent().getBooleanExtra("isAll", false)) {
            is_to_all = "0";
        } else {
            is_to_all = "1";
        }
        if (getIntent().hasExtra("ed_msg")) {
            msg = getIntent().getStringExtra("ed_msg");
        }
        if (getIntent().hasExtra("valid_day")) {
            valid_day = getIntent().getStringExtra("valid_day");
        }
        initView();
    }

    private void initView() {
        setBack(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back opens a new step-one screen, whose onCreate clears aList and empties the
                // static goods selection, and then closes this one.
                Intent intent = new Intent(PutInTwoStepActivity.this, PutInOneStepActivity.class);
                startActivity(intent);
                finish();
            }
        });
        setTitle("投放");

        titlebar_right = (TextView) findViewById(R.id.titlebar_right);
        titlebar_right.setText("确认投放");
        titlebar_right.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                uploadData();
            }
        });
        titlebar_right.setTextColor(getResources().getColor(R.color.white));
        titlebar_right.setBackgroundResource(R.drawable.next_step_btn_back);
        titlebar_right.setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.titlebar_name)).setTextColor(getResources().getColor(R.color.white));
        ((ImageView) findViewById(R.id.titlebar_back)).setImageResource(R.drawable.back_white);

        // getMap and setUpMap run only while aMap is unset.
        if (aMap == null) {
            aMap = mapView.getMap();
            setUpMap();
        }
    }

    private void setUpMap() {
        // With this activity as the location source, the map calls activate and deactivate here to
        // get fixes.
        aMap.setLocationSource(this);
        aMap.getUiSettings().setMyLocationButtonEnabled(false);
        aMap.getUiSettings().setZoomControlsEnabled(false);
        aMap.setMyLocationEnabled(true);
        aMap.moveCamera(CameraUpdateFactory.zoomTo(15));

        MyLocationStyle myLocationStyle;
        myLocationStyle = new MyLocationStyle()
                .radiusFillColor(21)
                .strokeColor(50)
                .myLocationIcon(BitmapDescriptorFactory.fromResource(R.drawable.img_weizhi));
        aMap.setMyLocationStyle(myLocationStyle);

        aMap.setOnCameraChangeListener(new AMap.OnCameraChangeListener() {

            @Override
            public void onCameraChangeFinish(CameraPosition cameraPosition) {
            }

            @Override
            public void onCameraChange(CameraPosition cameraPosition) {

            }
        });
    }

    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        // Fixes are ignored while no listener is attached (after deactivate). A non-zero error
        // code is told to the user.
        if (mListener != null && aMapLocation != null && aMapLocation.getErrorCode() == 0) {
            aMap.moveCamera(CameraUpdateFactory.zoomTo(15));
            mapView.setVisibility(View.VISIBLE);
            myLocation = new LatLng(aMapLocation.getLatitude(),
                    aMapLocation.getLongitude());
            // Each fix replaces the previous marker, so at most one marker exists.
            if (marker != null) {
                marker.destroy();
            }
            aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(
                    myLocation, 14));
            // 加入一个点
            marker = aMap
                    .addMarker(new MarkerOptions()
                            .position(myLocation)
                            .anchor(0.5f, 1f)
                            .draggable(true)
                            .icon(BitmapDescriptorFactory
                                    .fromResource(R.drawable.img_weizhi)));
            // x works out to left plus width minus half the width, and y to height minus half the
            // height. For example, a 1080 by 1600 view at left 0 gives pixel (540, 800).
            int x = mapView.getLeft() + mapView.getWidth()
                    - mapView.getWidth() / 2;
            int y = mapView.getHeight() + mapView.getBottom()
                    - (mapView.getHeight() / 2 + mapView.getBottom());
            marker.setPositionByPixels(x, y);
        } else if (mListener != null && aMapLocation != null) {
            ToastUtils.show("定位失败，请重试");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        PutInOneStepActivity.aList.remove(this);
        mapView.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
        // Stops and destroys the location client and clears it. activate builds a new one when it
        // is null. The listener is kept so onResume can pass it back to activate.
        OnLocationChangedListener listener = mListener;
        deactivate();
        mListener = listener;
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
        // After a pause this passes back the listener saved in onPause, and activate builds a new
        // client because deactivate cleared it. If the map has not called activate yet, mListener
        // is null and fixes are dropped until it does.
        activate(mListener);
    }

    @Override
    public void activate(OnLocationChangedListener listener) {
        mListener = listener;
        // A new client is built whenever the old one was cleared; the else branch only restarts an
        // existing one.
        if (mlocationClient == null) {
            Log.e("--test", "定位成功");
            mlocationClient = new AMapLocationClient(this);
            mLocationOption = new AMapLocationClientOption();
            mlocationClient.setLocationListener(this);
            mLocationOption
                    .setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            // One fix per start, so the marker is placed once per activation and is not moved by
            // later readings.
            mLocationOption.setOnceLocation(true);
            mlocationClient.setLocationOption(mLocationOption);
            mlocationClient.startLocation();
        } else {
            mlocationClient.startLocation();
        }
    }

    @Override
    public void deactivate() {
        mListener = null;
        if (mlocationClient != null) {
            mlocationClient.stopLocation();
            mlocationClient.onDestroy();
        }
        // Clearing the field after onDestroy makes the next activate build a new client instead of
        // restarting a destroyed one.
        mlocationClient = null;
    }

    /**
     * Shape of the data part of the upload reply; only the coin cost is read.
     */
    class Rs {
        private String cost;

        public String getCost() {
            return cost;
        }

        public void setCost(String cost) {
            this.cost = cost;
        }
    }

    public void uploadData() {
        // Without a located marker there are no coordinates to send, so the press is ignored
        // without a message.
        if (marker == null || marker.getPosition() == null) {
            return;
        }
        ArrayList<String> idTemp = new ArrayList<>();
        ArrayList<Map<String, String>> putGoodTemp = new ArrayList<>();
        // friend_json becomes a JSON array of friend ids, or [] when no friends were passed.
        if (mSelectedList != null && mSelectedList.size() > 0) {
            for (SortModel s : mSelectedList) {
                idTemp.add(s.friend_id);
            }
        }

        // Each good is sent as an object with its user_goods_id and a put_count fixed at 1.
        for (GoodListInfo._Goods g : checkedGoodsList) {
            Map<String, String> temp = new HashMap<>();
            temp.put("user_goods_id", g.getUser_goods_id());
            temp.put("put_count", "1");
            putGoodTemp.add(temp);
        }


        Map<String, String> params = new HashMap<>();
        params.put("token", LoginUtil.getToken());
        params.put("msg", msg);
        params.put("valid_day", valid_day);
        params.put("is_to_all", is_to_all);
        // Coordinates come from the marker, not from myLocation, so they follow the marker if it
        // has been dragged.
        params.put("lnt", marker.getPosition().longitude + "");
        params.put("lat", marker.getPosition().latitude + "");
        params.put("friend_json", new Gson().toJson(idTemp));
        params.put("put_goods_json", new Gson().toJson(putGoodTemp));

        // The loading dialog is dismissed in both callbacks.
        getlDialog().show();
        OkHttpClientManager.postAsyn(BaseConstants.V_URL + "user/uput",
                new OkHttpClientManager.ResultCallback<DataResult<Rs>>() {

                    @Override
                    public void onError(Request request, Exception e) {
                        ToastUtils.show("投放失败");
                        getlDialog().dismiss();
                    }

                    @Override
                    public void onResponse(DataResult<Rs> response) {
                        getlDialog().dismiss();
                        if (response.getStatus().equals("200")) {
                            String cost = response.getData().getCost();
                            ToastUtils.show("投放成功，消耗" + response.getData().getCost() + "个金币");
                            // 消耗金币数量
                            try {
                                // Example: 100 owned and a cost of 15 give 85, stored back as a
                                // string. If either value is not an integer, the exception is
                                // caught and ownCoins keeps its old value.
                                TreasureHuntMapActivity.ownCoins = Integer.parseInt(TreasureHuntMapActivity.ownCoins) - Integer.parseInt(cost) + "";
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                            }
                            // Closes both steps of the flow, this screen included.
                            for (Activity ac : PutInOneStepActivity.aList) {
                                ac.finish();
                            }
                        } else {
                            // Any status other than 200 shows the server's message together with
                            // its status.
                            ToastUtils.show(response.getMsg(), response.getStatus());
                        }
                    }
                }, params);
    }

    @Override
    public void onMarkerDragStart(Marker marker) {

    }

    @Override
    public void onMarkerDrag(Marker marker) {

    }

    @Override
    public void onMarkerDragEnd(Marker marker) {

    }
}
