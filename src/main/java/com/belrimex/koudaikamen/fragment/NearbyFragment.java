/*
 * Shows a pull-to-refresh list of nearby users who are already friends, using the AMap location
 * client for the user's position. Continuous location updates store the latest latitude and
 * longitude in fields. The first successful fix starts the first load; after that, loads come only
 * from swipe refresh, and each one posts the stored coordinates with the login token. The response
 * is filtered to entries flagged as friends, kept in a field the item click handler also reads,
 * and bound to a newly built adapter. Tapping a row opens that user's storehouse screen.
 */
package com.belrimex.koudaikamen.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.belrimex.adapter.CommonAdapter;
import com.belrimex.adapter.ViewHolder;
import com.belrimex.base.BaseActivity;
import com.belrimex.base.BaseDataResult;
import com.belrimex.bean.NearByPersonInfo;
import com.belrimex.koudaikamen.R;
import com.belrimex.koudaikamen.activity.StoreHouseMainActivity;
import com.belrimex.ui.ToastUtils;
import com.belrimex.util.LocalData;
import com.belrimex.util.OkHttpClientManager;
import com.squareup.okhttp.Call;
import com.squareup.okhttp.Request;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class NearbyFragment extends BaseFragment {
    private SwipeRefreshLayout srl_myfriend;
    private ListView lv_myfriend;
    /**
     * Handle of the latest nearby request, kept so refresh can cancel it before starting another.
     */
    Call call;
    public AMapLocationClient mLocationClient = null;
    public AMapLocationClientOption mLocationOption = null;
    /**
     * True until the first successful fix, so location updates trigger only one automatic load.
     */
    private boolean isfirst = true;
    /**
     * Last known coordinates; they stay 0 until a fix arrives, so a refresh before that sends 0
     * and 0.
     */
    private double lat = 0;
    private double lng = 0;

    /**
     * Same list the adapter shows, so a click position indexes the tapped entry; each successful
     * load replaces it with a new list instead of clearing it.
     */
    private ArrayList<NearByPersonInfo> mNearByPersonInfos = new ArrayList<>();

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = View.inflate(getActivity(), R.layout.fragment_myfriend, null);
        initView(view);
        // Views are set up first because the location callback can start a load that uses the
        // swipe layout and the list.
        setLocation();
        return view;
    }


    private void setLocation() {

        // Any earlier client is stopped and destroyed first, so repeated calls do not leave two
        // clients reporting.
        if (mLocationClient != null) {
            mLocationClient.stopLocation();
            mLocationClient.onDestroy();
        }
        mLocationClient = new AMapLocationClient(getActivity());
        mLocationClient.setLocationListener(mLocationListener);
        //高精度模式
        mLocationOption = new AMapLocationClientOption();
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        // Continuous mode: fixes keep arriving about every 10000 ms (10 s), each updating lat and
        // lng for later pull-to-refresh requests.
        mLocationOption.setOnceLocation(false);
        mLocationOption.setInterval(10000);

            /*
              * 设置定位参数
            */
        mLocationClient.setLocationOption(mLocationOption);

         /*
         * 启动定位
       */
        mLocationClient.startLocation();
    }


    /**
     * 定位监听
     */
    private AMapLocationListener mLocationListener = new AMapLocationListener() {
        @Override
        public void onLocationChanged(AMapLocation location) {
            if (null != location) {
                // Error code 0 is success; code 6 shows a permission hint, code 12 a network hint,
                // and any other code a still-locating message.
                int errorCode = location.getErrorCode();
                if (errorCode == 0) {
                    //定位成功回调信息，设置相关消息
                    lat = location.getLatitude();
                    lng = location.getLongitude();
                    //isfirst  第一次进页面,获取一次数据
                    if (isfirst) {
                        // The flag is cleared after this call, so later fixes only update the
                        // coordinates.
                        getData();
                        isfirst = false;
                    }

                } else if (errorCode == 6) {
                    ToastUtils.show("定位失败，请检查是否拒绝定位权限");
                } else if (errorCode == 12) {
                    ToastUtils.show("定位失败，请检查网络是否连接正常");
                } else {
                    ToastUtils.show("正在定位中，请稍等...");
                }
            }
        }
    };


    private void initView(View view) {
        srl_myfriend = (SwipeRefreshLayout) view.findViewById(R.id.srl_myfriend);
        lv_myfriend = (ListView) view.findViewById(R.id.lv_myfriend);
        srl_myfriend.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh();
            }
        });
        lv_myfriend.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), StoreHouseMainActivity.class);
                intent.putExtra("userid", mNearByPersonInfos.get(position).getId());
                intent.putExtra("headerimg", mNearByPersonInfos.get(position).getHeadImg());
                intent.putExtra("nickname", mNearByPersonInfos.get(position).getNickName());
                // Every entry in the list passed the friend filter, so isFriend is sent as the
                // constant "1".
                intent.putExtra("isFriend", "1");
                startActivity(intent);
            }
        });

    }

    private void refresh() {
        try {
            // The pending request is cancelled so only the new one is left in flight; an exception
            // from cancelling is only printed.
            if (call != null) {
                call.cancel();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Posting runs the spinner change on the UI thread after pending layout work.
        srl_myfriend.post(new Runnable() {
            @Override
            public void run() {
                srl_myfriend.setRefreshing(true);
            }
        });

        getData();
    }


    private void getData() {
        Map<String, String> params = new HashMap<>();
        params.put("token", LocalData.getInstance().getUserLoginInfo().getToken());
        params.put("lat", lat + "");
        params.put("lng", lng + "");

        String childImage = "https://api.service.example/mkm/api/social/nearBy";

        // The returned call is stored so refresh can cancel it; both callbacks stop the spinner.
        call = OkHttpClientManager.postAsyn(childImage, new OkHttpClientManager.ResultCallback<BaseDataResult<ArrayList<NearByPersonInfo>>>() {
            @Override
            public void onError(Request request, Exception e) {
                srl_myfriend.setRefreshing(false);
            }

            @Override
            public void onResponse(BaseDataResult<ArrayList<NearByPersonInfo>> response) {
                srl_myfriend.setRefreshing(false);
                if (response != null) {
                    if (response.getErrorCode().equals("0")) {
                        // A new list keeps only entries whose isFriend equals "1": a response with
                        // flags 1, 0, 1 yields two rows. A non-"0" error code shows the server
                        // message and leaves the old rows on screen.
                        mNearByPersonInfos = new ArrayList<>();
                        for (int i = 0; i < response.getData().size(); i++) {
                            if (response.getData().get(i).getIsFriend().equals("1")) {
                                mNearByPersonInfos.add(response.getData().get(i));
                            }
                        }
                        setAdapter(mNearByPersonInfos);
                    } else {
                        ToastUtils.show(response.getErrorMsg());
                    }
                }
            }
        }, params);

    }

    private void setAdapter(ArrayList<NearByPersonInfo> myFriendlist) {
        // A new adapter is built on every successful load, bound to the list just filtered.
        CommonAdapter<NearByPersonInfo> adapter = new CommonAdapter<NearByPersonInfo>(getActivity(), myFriendlist, R.layout.item_myfriend, false) {
            @Override
            public void convert(final ViewHolder helper, NearByPersonInfo item) {
                ImageView iv_head = (ImageView) helper.getView(R.id.iv_head);
                imageLoader.displayImage("https://api.service.example/mkm/api/common/download?id=" + item.getHeadImg(), iv_head, BaseActivity.getOptions(null));
                helper.setText(R.id.tv_name, item.getNickName());
                helper.getView(R.id.tv_distance).setVisibility(View.VISIBLE);
                // Distance is parsed as whole metres; values above 1000 are shown in km with one
                // decimal: 2345 gives 2345/100.0 = 23.45, rounds to 23, divides by 10 to 2.3km,
                // while 1000 itself stays "1000m".
                if (Integer.valueOf(item.getDistance()) > 1000) {
                    helper.setText(R.id.tv_distance, (double) Math.round(Integer.valueOf(item.getDistance()) / 100.0) / 10 + "km");
                } else {
                    helper.setText(R.id.tv_distance, item.getDistance() + "m");
                }
            }
        };
        lv_myfriend.setAdapter(adapter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops continuous updates so the listener stops receiving fixes after the fragment is
        // destroyed.
        mLocationClient.stopLocation();
        mLocationClient.onDestroy();
    }
}
