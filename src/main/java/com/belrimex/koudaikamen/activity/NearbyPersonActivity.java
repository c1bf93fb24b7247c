/*
 * Shows a pull-to-refresh list of nearby users, built from the device's location. onCreate binds
 * the views, starts AMap location updates every 10 seconds and asks the server whether friend
 * applications are pending, which toggles a red dot. The first successful location fix stores lat
 * and lng and loads the nearby list. Later fixes only update the coordinates, which a swipe
 * refresh then sends. Each successful list response replaces mNearByPersonInfos and installs a new
 * MyAdapter, whose rows open a profile screen or an add-friend screen.
 */
package com.belrimex.koudaikamen.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.belrimex.base.BaseActivity;
import com.belrimex.base.BaseDataResult;
import com.belrimex.bean.NearByPersonInfo;
import com.belrimex.koudaikamen.R;
import com.belrimex.ui.RoundImageView;
import com.belrimex.ui.ToastUtils;
import com.belrimex.util.LocalData;
import com.belrimex.util.OkHttpClientManager;
import com.squareup.okhttp.Call;
import com.squareup.okhttp.Request;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class NearbyPersonActivity extends BaseActivity {
    /**
     * Holds the latest nearby-list request so refresh can cancel it before starting another; the
     * friend-application request is not stored here.
     */
    Call call;
    private ImageView iv_reddot;
    private ImageView titlebar_add;
    private ImageView titlebar_back;
    private ListView lv_address;
    public AMapLocationClient mLocationClient = null;
    public AMapLocationClientOption mLocationOption = null;
    /**
     * Guards the automatic first load: the location listener calls getData only while this is true
     * and then clears it, so later fixes every 10 seconds do not reload the list.
     */
    private boolean isfirst = true;
    /**
     * Latitude and longitude from the latest successful fix. They stay 0 until one arrives, so a
     * refresh before that sends 0 for both.
     */
    private double lat = 0;
    private double lng = 0;
    /**
     * Starts empty and is replaced, not appended to, by each successful nearby response; MyAdapter
     * reads it directly.
     */
    private ArrayList<NearByPersonInfo> mNearByPersonInfos;
    private SwipeRefreshLayout srl_nearbyperson;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initView must run before setLocation and initData, because the location callback and the
        // listeners set up in initData use the view fields it fills.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nearby_personactivity);
        mNearByPersonInfos = new ArrayList<>();
        initView();
        setLocation();
        initData();
    }

    private void setLocation() {
        //初始化client
        mLocationClient = new AMapLocationClient(this.getApplicationContext());
        //设置定位回调监听
        mLocationClient.setLocationListener(mLocationListener);
        //初始化定位参数
        mLocationOption = new AMapLocationClientOption();

        //设置定位模式为高精度模式
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);

        //设置是否只定位一次
        mLocationOption.setOnceLocation(false);

        // With setOnceLocation(false) the client keeps reporting fixes, spaced by this interval in
        // milliseconds, until onDestroy stops it.
        mLocationOption.setInterval(10000);
        //给定位客户端对象设置定位参数
        mLocationClient.setLocationOption(mLocationOption);
        //启动定位
        mLocationClient.startLocation();

    }

    /**
     * Wires the swipe gesture to refresh, then fires the friend-application check once; the list
     * itself is first loaded by the location listener, not here.
     */
    private void initData() {
        srl_nearbyperson.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                refresh();
            }
        });
        lv_address.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            }
        });
        initAddFriend();
    }

    private void initAddFriend() {

        // Only the size of the returned list matters: a non-empty list shows iv_reddot and an
        // empty one hides it. A non-"0" error code shows the server message instead, while network
        // errors and null responses leave the dot as it is.
        Map<String, String> params = new HashMap<String, String>();
        params.put("token", LocalData.getInstance().getUserLoginInfo().getToken());
        String url = "https://api.example/mkm/api/social/friendApplyList";
        OkHttpClientManager.postAsyn(url, new OkHttpClientManager.ResultCallback<BaseDataResult<ArrayList<FriendApplyInfo>>>() {
            @Override
            public void onError(Request request, Exception e) {

            }

            @Override
            public void onResponse(BaseDataResult<ArrayList<FriendApplyInfo>> response) {
                if (response != null) {
                    if (response.getErrorCode().equals("0")) {
                        if (response.getData().size() > 0) {
                            iv_reddot.setVisibility(View.VISIBLE);
                        } else {
                            iv_reddot.setVisibility(View.GONE);
                        }
                    } else {
                        ToastUtils.show(response.getErrorMsg());
                    }
                }
            }
        }, params);
    }

    /**
     * Cancels any nearby request still in flight before issuing a new one, shows the spinner, then
     * calls getData with the current coordinates.
     */
    private void refresh() {
        try {
            if (call != null) {
                call.cancel();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // setRefreshing is posted to the layout's message queue, so the spinner is switched on
        // when the view processes it rather than inside this call.
        srl_nearbyperson.post(new Runnable() {
            @Override
            public void run() {
                srl_nearbyperson.setRefreshing(true);
            }
        });
        getData();
    }

    /**
     * Sends the token and the stored coordinates as strings, e.g. lat 31.2 becomes "31.2". Both
     * callbacks stop the spinner. Error code "0" replaces the list and the adapter; any other code
     * toasts the server message.
     */
    private void getData() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("token", LocalData.getInstance().getUserLoginInfo().getToken());
        params.put("lat", lat + "");
        params.put("lng", lng + "");
        String url = "https://api.example/mkm/api/social/nearBy";
        call = OkHttpClientManager.postAsyn(url, new OkHttpClientManager.ResultCallback<BaseDataResult<ArrayList<NearByPersonInfo>>>() {
            @Override
            public void onError(Request request, Exception e) {
                srl_nearbyperson.setRefreshing(false);
            }

            @Override
            public void onResponse(BaseDataResult<ArrayList<NearByPersonInfo>> response) {
                srl_nearbyperson.setRefreshing(false);
                if (response != null) {
                    if (response.getErrorCode().equals("0")) {
                        mNearByPersonInfos = response.getData();
                        // A fresh adapter is set instead of notifying the old one, so the ListView
                        // rebinds every row from the newly assigned list.
                        lv_address.setAdapter(new MyAdapter());
                    } else {
                        ToastUtils.show(response.getErrorMsg());
                    }
                }
            }
        }, params);

    }

    private void initView() {
        // The back button closes the screen and the add button opens FriendApplicationActivity.
        titlebar_back = (ImageView) findViewById(R.id.titlebar_back);
        iv_reddot = (ImageView) findViewById(R.id.iv_reddot);
        lv_address = (ListView) findViewById(R.id.lv_address);
        titlebar_add = (ImageView) findViewById(R.id.titlebar_add);
        srl_nearbyperson = (SwipeRefreshLayout) findViewById(R.id.srl_nearbyperson);
        titlebar_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titlebar_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(NearbyPersonActivity.this, FriendApplicationActivity.class));
            }
        });

    }

    /**
     * 定位监听
     */
    private AMapLocationListener mLocationListener = new AMapLocationListener() {
        @Override
        public void onLocationChanged(AMapLocation aMapLocation) {

            // A null location is ignored. Error code 0 stores the fix and, only for the first fix,
            // loads the list. Codes 6 and 12 show the permission and network messages, and every
            // other code shows a still-locating message.
            if (aMapLocation != null) {
                int code = aMapLocation.getErrorCode();
                if (code == 0) {
                    lat = aMapLocation.getLatitude();
                    lng = aMapLocation.getLongitude();
                    if (isfirst) {
                        getData();
                        isfirst = false;
                    }
                } else if (code == 6) {
                    ToastUtils.show("定位失败，请检查是否拒绝定位权限");
                } else if (code == 12) {
                    ToastUtils.show("定位失败，请检查网络是否连接正常");
                } else {
                    ToastUtils.show("正在定位中，请稍等...");
                }
            }
        }
    };

    @Override
    protected void onDestroy() {
        // Stops the repeating updates started in setLocation and releases the location client.
        super.onDestroy();
        mLocationClient.stopLocation();//停止定位
        mLocationClient.onDestroy();//销毁定位客户端。

    }

    /**
     * Reads mNearByPersonInfos at call time and uses the position as the item id.
     */
    class MyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mNearByPersonInfos.size();
        }

        @Override
        public NearByPersonInfo getItem(int position) {
            return mNearByPersonInfos.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = View.inflate(NearbyPersonActivity.this, R.layout.item_nearbyperson, null);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // The head image is fetched from the download endpoint by the item's image id.
            imageLoader.displayImage("https://api.example/mkm/api/common/download?id=" + getItem(position).getHeadImg(), holder.iv__head, getOptions(null));

            // The distance string is parsed as whole meters, so anything but an integer makes
            // parseInt throw NumberFormatException. Above 1000 it is shown in km with one decimal:
            // 1234 gives 1234/100 = 12.34, rounded to 12, divided by 10, "1.2km". Exactly 1000
            // stays "1000m".
            int dist = Integer.parseInt(getItem(position).getDistance());
            if (dist > 1000) {
                double dis = dist;
                holder.tv_juli.setText((Math.round(dis / 100) / (double) 10) + "km");
            } else {
                holder.tv_juli.setText(dist + "m");
            }
            holder.tv_name.setText(getItem(position).getNickName());
            // isFriend "1" hides the add button and shows tv_isadd; any other value shows the add
            // button instead.
            if (getItem(position).getIsFriend().equals("1")) {
                holder.iv_add.setVisibility(View.GONE);
                holder.tv_isadd.setVisibility(View.VISIBLE);
            } else {
                holder.iv_add.setVisibility(View.VISIBLE);
                holder.tv_isadd.setVisibility(View.GONE);
            }
            holder.iv_add.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens AddFriendActivity with the whole item as add_friend and isjieshou set
                    // to "0".
                    Intent intent = new Intent(NearbyPersonActivity.this, AddFriendActivity.class);
                    intent.putExtra("isjieshou", "0");
                    intent.putExtra("add_friend", getItem(position));
                    startActivity(intent);
                }
            });
            // Tapping anywhere else on the row opens StoreHouseMainActivity with the user's id,
            // head image, nickname and friend flag.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(NearbyPersonActivity.this, StoreHouseMainActivity.class);
                    intent.putExtra("userid", getItem(position).getId());
                    intent.putExtra("headerimg", getItem(position).getHeadImg());
                    intent.putExtra("nickname", getItem(position).getNickName());
                    intent.putExtra("isFriend", getItem(position).getIsFriend());
                    startActivity(intent);
                }
            });

            return convertView;
        }

        /**
         * Caches the five child views of item_nearbyperson, looked up once per inflated row.
         */
        class ViewHolder {
            public View rootView;
            public RoundImageView iv__head;
            public TextView tv_name;
            public TextView tv_juli;
            public ImageView iv_add;
            public TextView tv_isadd;

            public ViewHolder(View rootView) {
                this.rootView = rootView;
                this.iv__head = (RoundImageView) rootView.findViewById(R.id.iv__head);
                this.tv_name = (TextView) rootView.findViewById(R.id.tv_name);
                this.tv_juli = (TextView) rootView.findViewById(R.id.tv_juli);
                this.iv_add = (ImageView) rootView.findViewById(R.id.iv_add);
                this.tv_isadd = (TextView) rootView.findViewById(R.id.tv_isadd);
            }

        }
    }
}
