/*
 * Shows a map, takes one location fix, pins a draggable marker at that spot and posts a "put"
 * request carrying the marker's position, the chosen friend ids and the checked goods. Control
 * runs onCreateView → initMap → setUpMap → activate, which starts a single-shot location request.
 * The resulting onLocationChanged callback reveals the map and places the marker. uploadData reads
 * whatever position the marker holds at call time. On a "200" reply it lowers the static coin
 * count in TreasureHuntMapActivity, finishes every activity listed in PutInOneStepActivity.aList
 * and broadcasts to the map activity. A callback registered through setCallback is told of each
 * successful put.
 */
package com.belrimex.koudaikamen.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.belrimex.application.BaseConstants;
import com.belrimex.base.DataResult;
import com.belrimex.bean.GoodListInfo;
import com.belrimex.koudaikamen.R;
import com.belrimex.koudaikamen.activity.PutInOneStepActivity;
import com.belrimex.koudaikamen.activity.TreasureHuntMapActivity;
import com.belrimex.ui.ToastUtils;
import com.belrimex.util.LoginUtil;
import com.belrimex.util.OkHttpClientManager;
import com.google.gson.Gson;
import com.squareup.okhttp.Request;
import com.xyz.utils.SortModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class MapPutFragment extends BaseFragment implements AMapLocationListener {

    private MapView mapView;
    private AMap aMap;

    /**
     * Overwritten with the camera target each time a camera move finishes; both stay 0.0 until the
     * first move completes.
     */
    private double lat = 0.0;                      //纬度
    private double lng = 0.0;

    /**
     * The first visible hint only clears this flag, because setUpMap already starts a fix; each
     * later visible hint calls activate for a new fix.
     */
    boolean isFirst = true;
    /**
     * Only the first successful fix builds the marker; later fixes are ignored, so a marker the
     * user has dragged is not moved back.
     */
    boolean isFirstdata = true;
    /**
     * The point that uploadData sends; it stays null until the first successful fix, and
     * uploadData does nothing while it is null.
     */
    private Marker marker = null;
    private LatLng myLocation = null;

    private ICallBack callBack;

    AMapLocationClient mlocationClient;
    AMapLocationClientOption mLocationOption;

    public static MapPutFragment newInstance() {
        MapPutFragment fragment = new MapPutFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        if (isVisibleToUser) {
            if (!isFirst) {
                activate();
            }
            isFirst = false;
        }
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_mapput, container, false);
        getArguments();
        mapView = (MapView) v.findViewById(R.id.map);
        // Kept hidden until onLocationChanged gets its first good fix and makes it visible.
        mapView.setVisibility(View.INVISIBLE);
        mapView.onCreate(savedInstanceState); // 此方法必须重写
        initMap();
        return v;
    }

    /**
     * setUpMap runs only while aMap is null, so listeners and the location client are set up once
     * per fragment instance.
     */
    void initMap() {
        if (aMap == null) {
            aMap = mapView.getMap();
            setUpMap();
        }
    }

    private void setUpMap() {
        aMap.getUiSettings().setMyLocationButtonEnabled(false);
        aMap.getUiSettings().setZoomControlsEnabled(false);
        aMap.setMyLocationEnabled(true);// 设置为true表示启动显示定位蓝点，false表示不显示定位蓝点并且不进行定位，默认是false。
        // Initial zoom; the first fix switches it to 16.
        aMap.moveCamera(CameraUpdateFactory.zoomTo(15));

        MyLocationStyle myLocationStyle  = new MyLocationStyle();
        myLocationStyle.radiusFillColor(21);
        myLocationStyle.strokeColor((50));
        myLocationStyle .myLocationIcon(BitmapDescriptorFactory.fromResource(R.color.transparent));
        aMap.setMyLocationStyle(myLocationStyle);

        // Only onCameraChangeFinish does work: it copies the final target into lat and lng after
        // each pan or zoom.
        aMap.setOnCameraChangeListener(new AMap.OnCameraChangeListener() {
            @Override
            public void onCameraChange(CameraPosition cameraPosition) {

            }

            @Override
            public void onCameraChangeFinish(CameraPosition cameraPosition) {
                lat = cameraPosition.target.latitude;
                lng = cameraPosition.target.longitude;
                System.out.println(lat + "   " + lng);
            }
        });
        activate();        //激活定位
    }

    //激活定位
    public void activate() {
        // The first call builds the client with a single-shot, high-accuracy option and registers
        // this fragment as listener; later calls reuse it, and each start yields one more fix.
        if (mlocationClient == null) {
            mlocationClient = new AMapLocationClient(getActivity());
            mLocationOption = new AMapLocationClientOption();
            //设置定位
            mlocationClient.setLocationListener(this);
            //设置为高精度定位模式
            mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            //只是为了获取当前位置，所以设置为单次定位
            mLocationOption.setOnceLocation(true);
            mlocationClient.setLocationOption(mLocationOption);
            mlocationClient.startLocation();
        } else {
            mlocationClient.startLocation();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
        // The client exists only if activate ran, so it is stopped and released only in that case.
        if (mlocationClient != null) {
            mlocationClient.stopLocation();
            mlocationClient.onDestroy();
        }
    }

    /**
     * 方法必须重写
     */
    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
    }

    /**
     * 方法必须重写
     */
    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
    }


    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        if (aMapLocation != null) {
            // Error code 0 means the fix succeeded. A failed fix is told to the user.
            if (aMapLocation.getErrorCode() == 0) {
                if (isFirstdata) {
                    isFirstdata = false;
                    /******************* 标注 *******************/
                    aMap.clear();
                    // aMap.clear removes every earlier overlay before the new marker is added.
                    aMap.moveCamera(CameraUpdateFactory.zoomTo(16));
                    mapView.setVisibility(View.VISIBLE);
                    myLocation = new LatLng(aMapLocation.getLatitude(), aMapLocation.getLongitude());
                    if (marker != null)
                        marker.destroy();
                    aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(myLocation, 16));
                    // Anchor (0.5, 1.0) puts the bottom centre of the icon on the point; draggable
                    // lets the user move it before uploading.
                    marker = aMap.addMarker(new MarkerOptions().position(myLocation)
                            .anchor(0.5f, 1.0f)
                            .draggable(true)
                            .icon(BitmapDescriptorFactory
                                    .fromResource(R.drawable.fanwei)));

                    // x reduces to left + width/2 and y to height/2, e.g. left 0, width 1080,
                    // height 1600 gives (540, 800); setPositionByPixels pins the marker to that
                    // screen point instead of the map coordinate.
                    int x = (mapView.getLeft() + mapView.getWidth()) - mapView.getWidth() / 2;
                    int y = (mapView.getHeight() + mapView.getBottom()) - (mapView.getHeight() / 2 + mapView.getBottom());
                    marker.setPositionByPixels(x, y);
                }
            } else {
                ToastUtils.show("定位失败，请重试");
            }
        }
    }

    //上传点击的数据到服务器
    public void uploadData(ArrayList<SortModel> mSelectedList, ArrayList<GoodListInfo._Goods> checkedGoodsList, String msg, String valid_day, String is_to_all) {

        // With no fix yet there is no marker, so nothing is sent and no dialog is shown.
        if (marker == null || marker.getPosition() == null)
            return;

        ArrayList<String> idTemp = new ArrayList<>();
        ArrayList<Map<String, String>> putGoodTemp = new ArrayList<>();
        // A null or empty selection leaves idTemp empty, so friend_json becomes "[]".
        if (mSelectedList != null && mSelectedList.size() > 0) {
            for (SortModel s : mSelectedList) {
                idTemp.add(s.friend_id);
            }
        }
        // checkedGoodsList must not be null; each good becomes an object with user_goods_id and
        // put_count, and put_count is always "1".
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

        // The longitude goes under the key "lnt"; both values are sent as their decimal string
        // form.
        params.put("lnt", "" + marker.getPosition().longitude);
        params.put("lat", "" + marker.getPosition().latitude);
        params.put("friend_json", new Gson().toJson(idTemp));
        params.put("put_goods_json", new Gson().toJson(putGoodTemp));
        // Both callbacks dismiss this dialog, on success and on failure alike.
        getlDialog().show();
        OkHttpClientManager.postAsyn(BaseConstants.V_URL + "user/uput", new OkHttpClientManager.ResultCallback<DataResult<Rs>>() {
            @Override
            public void onError(Request request, Exception e) {
                ToastUtils.show("投放失败");
                getlDialog().dismiss();
            }

            @Override
            public void onResponse(DataResult<Rs> response) {
                getlDialog().dismiss();
                // Status is compared as the string "200"; any other value shows the server message
                // together with the status.
                if (response.getStatus().equals("200")) {
                    String c = response.getData().getCost();
                    ToastUtils.show("投放成功，消耗" + response.getData().getCost() + "个金币");
                    if (callBack != null)
                        callBack.handle("");

                    try {
                        // The static coin string is reduced by the cost, e.g. "100" and "30" give
                        // "70"; if either is not an integer the count is left unchanged.
                        TreasureHuntMapActivity.ownCoins = (Integer.parseInt(TreasureHuntMapActivity.ownCoins) - Integer.parseInt(c) + "");
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                    // Every activity in the shared list is closed once the put succeeds.
                    for (Activity ac : PutInOneStepActivity.aList) {
                        ac.finish();
                    }
                    // Tells listeners for the action "TreasureHuntMapActivity" to refresh; this
                    // intent carries no extras.
                    sendBroadCast("TreasureHuntMapActivity");
                } else {
                    ToastUtils.show(response.getMsg(), response.getStatus());
                }
            }
        }, params);
    }

    public void setCallback(ICallBack callBack) {
        this.callBack = callBack;
    }

    /**
     * Data part of the reply parsed by Gson; cost is a string and is parsed as an integer only
     * when the coin count is updated.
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

    public interface ICallBack {
        public void handle(String result);
    }

    /**
     * Needs at least one argument; only the first is used as the action. The fragment must be
     * attached so that getActivity is not null.
     */
    private void sendBroadCast(String... action) {
        Intent intent = new Intent();
        intent.setAction(action[0]);
        getActivity().sendBroadcast(intent);
    }

}
