/*
 * Runs the main map screen: a location-centred AMap map with markers fetched from the server, a
 * timed reward box, an energy countdown and a scrolling message strip. Control meets in one
 * main-thread Handler. Location fixes set myLocation. Message codes then start the config and
 * map-point requests, rebuild the markers, count down the box and redraw the coin counts. While
 * the activity is resumed and has a fix, a runnable re-polls the map points every 30 seconds. Taps
 * on markers are routed by marker title and list index to a shop page, a web page, or the camera
 * claim screen, and that screen's result removes the claimed marker. Static fields and a broadcast
 * receiver for the action string share coin counts, guide state and claims with other screens.
 */
package com.belrimex.koudaikamen.activity;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapException;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.maps.offlinemap.OfflineMapCity;
import com.amap.api.maps.offlinemap.OfflineMapManager;
import com.belrimex.application.ApiConfig;
import com.belrimex.application.BaseApplication;
import com.belrimex.application.BaseConstants;
import com.belrimex.application.MyBroadCast;
import com.belrimex.base.BaseActivity;
import com.belrimex.base.BaseDataResult;
import com.belrimex.base.DataResult;
import com.belrimex.bean.BloodInfo;
import com.belrimex.bean.ConfigInfo;
import com.belrimex.bean.Extra;
import com.belrimex.bean.GetGoodsInfo;
import com.belrimex.bean.Goods;
import com.belrimex.bean.MapInfo;
import com.belrimex.bean.MyUserInfo;
import com.belrimex.bean.Stores;
import com.belrimex.bean.TreasureBoxInfo;
import com.belrimex.bean.Uars;
import com.belrimex.bean.Usends;
import com.belrimex.bean.VrActs;
import com.belrimex.interfaces.IDanmn;
import com.belrimex.koudaikamen.R;
import com.belrimex.koudaikamen.fragment.ARorER;
import com.belrimex.koudaikamen.fragment.MarkersFragment;
import com.belrimex.koudaikamen.fragment.PlayFragmentDialog;
import com.belrimex.ui.BarrageView;
import com.belrimex.ui.MyOrientationListener;
import com.belrimex.ui.RoundImageView;
import com.belrimex.ui.ToastUtils;
import com.belrimex.util.CameraUtil;
import com.belrimex.util.DateUtil;
import com.belrimex.util.FileUtils;
import com.belrimex.util.GifDownloadTask;
import com.belrimex.util.ImageUtils;
import com.belrimex.util.LocalData;
import com.belrimex.util.LocationUtil;
import com.belrimex.util.LoginUtil;
import com.belrimex.util.NetworkUtils;
import com.belrimex.util.NoDoubleClickListener;
import com.belrimex.util.OkHttpClientManager;
import com.belrimex.util.ScreenUtils;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.squareup.okhttp.Request;

import java.io.File;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

/**
 * Serves as the map's location source and location listener, and receives marker clicks, map
 * touches and map-button clicks; the IDanmn callback feeds the message strip through onResult.
 */
public class TreasureHuntMapActivity extends BaseActivity implements
        LocationSource,
        AMapLocationListener,
        AMap.OnMarkerClickListener,
        View.OnClickListener, AMap.OnMapTouchListener, IDanmn {


    /**
     * Both hold strings from the user-info response; ownCoins is passed to Integer.parseInt when
     * the coin count is drawn, so it must hold a decimal integer before UPDATE_USER_COIN_NUM or a
     * "yd" broadcast is handled, or parsing throws.
     */
    public static String ownCoins,ownGoods;
    public static String Goods_open_time;
    public static String Goods_total;
    public static boolean isboot = false;
    /**
     * Set to true just before a shop page opens, so onPause keeps location updates running while
     * that page is on top; onResume sets it back to false.
     */
    boolean isShop = false;


    /**
     * Carries the response of the get-usend and get-uar claim requests made by isOpen; every field
     * starts as an empty string, so a getter returns null only after a setter was given null.
     */
    public class CInfo implements Serializable {
        private String is_collect = "", show_collect = "",collect_total = "",collectTotal="";
        private String gold_nums = "";

        public String getGold_nums() {
            return gold_nums;
        }

        public void setGold_nums(String gold_nums) {
            this.gold_nums = gold_nums;
        }

        public String getCollectTotal() {
            return collectTotal;
        }

        public void setCollectTotal(String collectTotal) {
            this.collectTotal = collectTotal;
        }

        public String getCollect_total() {
            return collect_total;
        }

        public void setCollect_total(String collect_total) {
            this.collect_total = collect_total;
        }

        public void setIs_collect(String is_collect) {
            this.is_collect = is_collect;
        }

        public void setShow_collect(String show_collect) {
            this.show_collect = show_collect;
        }

        public String getIs_collect() {
            return is_collect;
        }

        public String getShow_collect() {
            return show_collect;
        }

    }

    /**
     * Given by the map through activate; onLocationChanged ignores fixes while it is null, and
     * onResume passes it back to activate to restart updates after a pause.
     */
    private LocationSource.OnLocationChangedListener mListener;
    private MapView mapView;
    private AMap aMap;
    private AMapLocationClient mlocationClient;
    private AMapLocationClientOption mLocationOption;
    private TextView mLocationErrText;
    /**
     * True until the first successful fix. That fix moves the camera, starts the offline-map check
     * and requests the config; every later fix only re-applies the heading and retries missing box
     * or coin info.
     */
    private boolean isFirst = true;
    private CheckBox chkShowBuild;
    private TextView txtBoxTimer;
    Marker marker_myLoc;
    RoundImageView riv_head;
    View view1;
    private TextView txtCoinCount;
    private ImageView imgPutIn;
    private ImageView iv_enargy;
    private TextView tv_enargy;
    private TextView tv_goods;
    private GifImageView iv_activity;
    private ImageView iv_card_msg;
    private ImageView iv_card_reddot;
    private ImageView iv_cover;
    private ImageView iv_nearby;
    private ImageView iv_task;
    private Intent intent;
    /**
     * Time of the last marker tap that was accepted, used for the 800 ms tap debounce in
     * onMarkerClick.
     */
    long times;
    /**
     * Codes for messages sent to handler; only their distinctness matters, as handleMessage
     * switches on them.
     */
    private static final int TREASURE_BOX_TIMER = 222;
    private static final int START_BOX_TIMER = 333;
    private static final int UPDATE_USER_COIN_NUM = 444;
    private static final int GET_ADD_COIN_NUM = 555;
    private static final int GET_MAPINFO_AREADY = 111;
    /**
     * Sent by markerTimer on every 30-second tick to fetch the map points again.
     */
    private static final int lANCH_GET_MAPINFO = 9;
    private static final int lANCH_MAPINFO_TIMER = 666;
    private ConfigInfo configInfo;
    /**
     * Latest map response; each marker's snippet is an index into one of its lists, so markers and
     * this object must come from the same response or a tap reads the wrong entry.
     */
    private MapInfo mapInfo;
    private TreasureBoxInfo tBoxInfo;
    private GetGoodsInfo getGoodsInfo;
    private ImageView imgGoldCoinBox;
    private AlertDialog getGoldDialog;
    private boolean isShowBuild = true;
    ImageView imageView;
    ArrayList<Double> dis_s;
    private TextView txtAddCoin;
    FrameLayout fl_location;
    ArrayList<Uars> u_ars;
    ArrayList<Usends> u_sends;
    String token;
    private final static String tag = "TreasureHuntMapActivity";
    /**
     * Lets setMapLevel apply its tilt and zoom only once per activity instance.
     */
    private boolean isSetMapLevel = true;
    /**
     * Null until the first successful fix; the map, config and claim requests read its
     * coordinates, so each caller checks it first or runs only after a fix.
     */
    private LatLng myLocation = null;
    /**
     * Drawable ids of the box-opening frames, filled in init and stepped through by openBoxPlayer.
     */
    private ArrayList<Integer> openBoxList = new ArrayList<>();
    /**
     * Milliseconds left until the timed box can be claimed; set by getTreasureBoxTimer and lowered
     * by 1000 on each tBoxTimer tick.
     */
    private long openBoxTime = 0;
    /**
     * True once the box may be claimed, either because the server said so or because the local
     * countdown reached zero; a tap on the timer label calls getGoldBoxTask only when it is true.
     */
    private boolean canGet = false;
    /**
     * Marker opened for a claim; onActivityResult removes it when request 10 returns result code
     * 200.
     */
    private Marker selMarker;
    private MyOrientationListener myOrientationListener;//方向改变监听器
    /**
     * Time of the last back press that showed the exit toast; onKeyUp compares the next press with
     * it.
     */
    private long firstTime = 0;
    /**
     * Static copy of the latest fix for code that runs without this instance's fields, such as the
     * put-in button; onCreate clears it so a new instance does not reuse an old position.
     */
    public static LatLng myLocation_copy = null;
    /**
     * Latest heading from the orientation listener, re-applied by setRotate after touches, fixes
     * and resumes.
     */
    float x_R;
    /**
     * Texts shown by the message strip; onResult appends to it and to mExtras, then hands the
     * whole list to bv_danmu again.
     */
    private ArrayList<String> mItemText;
    private ArrayList<Extra> mExtras;
    private BarrageView bv_danmu;
    public static final String action = "TreasureHuntMapActivity";
    public static boolean isGet = false;
    /**
     * Caches icon frame lists by download URL for animated GIF icons, so each GIF is downloaded
     * and split into frames once per activity; markers that share a URL reuse the list.
     */
    private HashMap<String, ArrayList<BitmapDescriptor>> maps = new HashMap<>();
    /**
     * Caches one icon per download URL for still images, filled by downZip on the main thread
     * after the download and decode finish.
     */
    private HashMap<String, BitmapDescriptor> map = new HashMap<>();
    private boolean isShow = true;

    /**
     * Scratch coordinates reused for each marker while addNetMarkersToMap builds them.
     */
    double lat, lnt;
    /**
     * True until the first map-point request; only that request shows the loading dialog, so the
     * 30-second re-polls run without it.
     */
    private boolean flag1 = true;

    private Runnable markerTimer;

    /**
     * Builds markerTimer only once, so every onResume posts the same runnable and onPause can
     * remove it with removeCallbacks. Each run sends lANCH_GET_MAPINFO, then re-posts itself after
     * 30 s; the first run is posted through lANCH_MAPINFO_TIMER.
     */
    void initTimer() {
        if (markerTimer == null) {
            markerTimer = new Runnable() {
                @Override
                public void run() {
                    Message msg = new Message();
                    msg.what = lANCH_GET_MAPINFO;
                    handler.sendMessage(msg);
                    handler.postDelayed(this, 30 * 1000);
                }
            };
        }
    }

    /**
     * Counts the timed box down once per second; it stops re-posting itself when txtBoxTimer is
     * null or the time runs out.
     */
    private Runnable tBoxTimer = new Runnable()

    {
        Date date;
        // The pattern mixes literal text with the HH, mm and ss fields, so the label shows hours,
        // minutes and seconds across two lines.
        SimpleDateFormat format = new SimpleDateFormat("剩余：HH小时\nmm分钟ss秒");
        { format.setTimeZone(java.util.TimeZone.getTimeZone("GMT+8")); }

        @Override
        public void run() {
            if (txtBoxTimer != null) {
                // The time is lowered before it is shown, so a countdown started with 120 000 ms
                // first shows 00 hours 01 minute 59 seconds, one second after TREASURE_BOX_TIMER
                // posts it.
                openBoxTime = openBoxTime - 1000;
                // The formatter is set to UTC+8, and adding 16 hours lines the HH:mm:ss fields up
                // with the remaining time in that zone. For example,
                // 90 000 ms left prints as 00小时 01分钟30秒. Only the hour-of-day is shown, so totals
                // of 24 hours or more wrap.
                date = new Date(openBoxTime + 16 * 60 * 60 * 1000);
                txtBoxTimer.setText(format.format(date));
                // At zero or below the runnable stops, marks the box claimable and swaps the label
                // to the claim prompt and the second timer icon, the same state
                // getTreasureBoxTimer sets when the server reports canGet "1".
                if (openBoxTime <= 0) {
                    handler.removeCallbacks(tBoxTimer);
                    canGet = true;
                    txtBoxTimer.setText("请领取！");
                    txtBoxTimer.setCompoundDrawablesWithIntrinsicBounds(R.drawable.box_timer_2, 0, 0, 0);
                } else {
                    handler.postDelayed(this, 1000);
                }
            }
        }
    };
    /**
     * Created on the main thread when the activity is built, so the runnables and messages it gets
     * run on the UI thread. The network callbacks and timers pass work to it through these codes.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case TREASURE_BOX_TIMER:
                    // The first tick comes one second after the message, so its output matches the
                    // per-second step of tBoxTimer.
                    handler.postDelayed(tBoxTimer, 1000);
                    break;
                case GET_MAPINFO_AREADY:
                    addNetMarkersToMap();
                    break;
                // markerTimer must exist before this message arrives; onResume calls initTimer
                // just before sending it.
                case lANCH_MAPINFO_TIMER:
                    handler.postDelayed(markerTimer, 1000);
                    break;

                case lANCH_GET_MAPINFO:
                    // Polls with no fix are dropped. The config is requested first when missing,
                    // but both requests are asynchronous, so the map response can arrive first;
                    // user-push markers then wait for a later rebuild that has configInfo.
                    if (myLocation != null) {
                        if (configInfo == null) getConfigInfoFromNet();
                        getMapInfoFromNet();
                        // From now on getMapInfoFromNet no longer shows the loading dialog for the
                        // periodic polls.
                        flag1 = false;
                    }
                    break;
                case START_BOX_TIMER:
                    if (LocalData.getInstance().isLogin())
                        getTreasureBoxTimer();
                    break;
                // Coins of 1000 and above are shortened to one decimal. For example, 12 345
                // becomes round(123.45) / 10 = 12.3 plus "k", and 2 500 000 becomes round(2500) /
                // 10 = 250.0 plus "w". Values below 1000, 999 for example, are shown as they are.
                // The goods count is shown unchanged.
                case UPDATE_USER_COIN_NUM:
                    if (txtCoinCount != null) {

                        int dist = Integer.parseInt(ownCoins);

                        if (dist >= 1000 && dist < 1000000)
                            txtCoinCount.setText(Math.round(dist / 100.0) / 10.0 + "k");

                        else if (dist >= 1000000)
                            txtCoinCount.setText((Math.round(dist / 1000.0) / 10.0) + "w");

                        else
                        txtCoinCount.setText("" + dist);

                        ((TextView)findViewById(R.id.tv_title_goods)).setText(ownGoods);

                    }
                    break;
                // Refreshes the user info only for a logged-in user; onResume and any plain
                // broadcast send this code.
                case GET_ADD_COIN_NUM:
                    if (LocalData.getInstance().isLogin()) getCoinInfoFromNet();
                    break;
            }
        }
    };

    /**
     * Frame position for openBoxPlayer; it is static, so every instance of the activity shares it,
     * and it is set back to 0 when a run ends.
     */
    private static int index = 0;

    /**
     * Steps the box animation while the reward dialog is showing. From index 0 it shows the second
     * frame, then after 300 ms the third. On reaching an even index it resets to 0, shows the
     * amount, starts the coin animation and removes the re-post it has just queued, so it runs
     * twice per dialog. If the dialog has closed, it stops without resetting.
     */
    private Runnable openBoxPlayer = new Runnable() {
        @Override
        public void run() {
            if (getGoldDialog != null && getGoldDialog.isShowing()) {
                index++;
                // Failures while setting the frame are only printed, so the animation carries on
                // to the amount and the coin animation.
                try {
                    imgGoldCoinBox.setImageResource(openBoxList.get(index));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                handler.postDelayed(this, 300);
                if (index % 2 == 0) {
                    index = 0;
                    // Reads the first goods entry; getGoldBoxTask opens the dialog only after
                    // checking that the list holds at least one item.
                    txtAddCoin.setText("x " + getGoodsInfo.getGoods().get(0).getNum());
                    startGetCoinAnim();
                    handler.removeCallbacks(openBoxPlayer);
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Publishes this instance as the static IDanmn receiver, so messages delivered through
        // mIDanmn reach this screen's strip.
        mIDanmn = this;
        isYD = false;
        setContentView(R.layout.activity_treasure_hunt_map);
        myLocation_copy = null;
        mapView = (MapView) findViewById(R.id.map);
        // The MapView must get the saved state before init calls getMap, and every lifecycle event
        // after this is passed on to it.
        mapView.onCreate(savedInstanceState);
        // init looks up the views that setListener and bv_danmu use below, so it must run first.
        init();

        mItemText = new ArrayList<>();
        mExtras = new ArrayList<>();

        bv_danmu.setOnClickActionListener(new BarrageView.OnClickActionListener() {
            @Override
            public void onClick(String str, int position) {

            }
        });

        setListener();

        // The receiver is registered once per instance here and released in onDestroy when
        // mIsregister is set.
        initBroadCast();

        // Builds the offline-map manager before onResume starts location updates, because the
        // first fix uses amapManager.
        downmap();
    }

    private void initdam() {
        Toast.makeText(this,"显示啊",Toast.LENGTH_SHORT).show();
        Extra extra = new Extra();
        extra.setMsg("ssdsss");
        extra.setId("1");
        extra.setType("uget");
        mItemText.add("行行行");
        bv_danmu.setData(mItemText);
        bv_danmu.openDanMu();
    }

    OfflineMapManager amapManager;
    /**
     * Creates the OfflineMapManager with empty download callbacks; the download or update itself
     * starts on the first fix in onLocationChanged.
     */
    void downmap(){

        amapManager = new OfflineMapManager(this, new OfflineMapManager.OfflineMapDownloadListener() {
            @Override
            public void onDownload(int status, int completeCode, String downName) {

            }

            @Override
            public void onCheckUpdate(boolean hasNew, String name) {

            }

            @Override
            public void onRemove(boolean success, String name, String describe) {

            }
        });


    }

    /**
     * Plain taps on the ranking, card, my-location, scan, nearby and message buttons go to
     * onClick. The put-in and activity buttons use NoDoubleClickListener so a repeated tap does
     * not open two screens.
     */
    private void setListener() {

        iv_nearby.setOnClickListener(this);
        iv_card_msg.setOnClickListener(this);
        findViewById(R.id.iv_main_ranking).setOnClickListener(this);
        findViewById(R.id.iv_main_card).setOnClickListener(this);
        findViewById(R.id.iv_map_myloc).setOnClickListener(this);
        findViewById(R.id.iv_put_in).setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                // A user who is not logged in is sent to log in; a logged-in user without a fix
                // gets no response until myLocation_copy is set.
                if(!LocalData.getInstance().isLogin()){
                    Intent intent = new Intent(TreasureHuntMapActivity.this, PwdLoginActivity.class);
                    startActivity(intent);
                }else if (myLocation_copy != null) {
                    Intent intent = new Intent(TreasureHuntMapActivity.this, VirtualVideoActivity.class);
                    intent.putExtra("lat", "" + myLocation_copy.latitude);
                    intent.putExtra("lng", "" + myLocation_copy.longitude);
                    startActivity(intent);
                }
            }
        });

        // A long press on the put-in button offers the ways to put goods out at this map.
        imgPutIn.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                SelectPutInWayActivity.getInstance(mapInfo).show(getSupportFragmentManager(), "selectPutInWay");
                return true;
            }
        });

        findViewById(R.id.img_scan).setOnClickListener(this);
        iv_activity.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                Intent intent = new Intent(TreasureHuntMapActivity.this, WebViewActivity.class);


                // configInfo must be set here; getConfigInfoFromNet makes this button visible only
                // after storing it.
                String weburl = configInfo.getActUrl();
                // The token is attached in one of three ways. A URL holding an empty "token=" gets
                // the token after it. A URL with "?x=1" and no token gets "&token=T". A URL
                // without "?" gets "?token=T".
                if (weburl.indexOf("token=") != -1) {
                    weburl = weburl.replace("token=", "token=" + LocalData.getInstance().getUserLoginInfo().getToken());
                }
                if (weburl.contains("?") && !weburl.contains("token=")) {
                    weburl = weburl + "&token=" + LocalData.getInstance().getUserLoginInfo().getToken();
                }else if(!weburl.contains("?")){
                    weburl = weburl+"?token="+LocalData.getInstance().getUserLoginInfo().getToken();
                }

                intent.putExtra("name", "活动详情");
                intent.putExtra("url", weburl);
                startActivity(intent);
            }
        });

    }


    /**
     * Shows the guide overlay for a logged-in user whose need_novice_boot is "1", or when isYD is
     * set; without login nothing changes. With isYD, the second guide image leads to the store
     * house screen. Otherwise the first image clears need_novice_boot in LocalData and opens the
     * camera screen.
     */
    void yd() {
        if (LocalData.getInstance().isLogin()) {
            if (LocalData.getInstance().getUserInfo().getNeed_novice_boot() != null && LocalData.getInstance().getUserInfo().getNeed_novice_boot().equals("1") ||
                    isYD) {
                findViewById(R.id.v_yd).setVisibility(View.VISIBLE);
                // Setting a null click listener still makes the overlay clickable, so it takes the
                // taps meant for the map beneath it.
                findViewById(R.id.v_yd).setOnClickListener(null);
                if (isYD) {
                    findViewById(R.id.iv_yd2).setVisibility(View.VISIBLE);
                    findViewById(R.id.iv_yd1).setVisibility(View.GONE);

                    findViewById(R.id.iv_yd2).setOnClickListener(new NoDoubleClickListener() {
                        @Override
                        protected void onNoDoubleClick(View v) {
                            // Clearing isYD first means a later yd call, such as the one in
                            // onRestart, shows no second guide step again.
                            isYD=false;

                            Intent intent = new Intent(TreasureHuntMapActivity.this, StoreHouseMainActivity.class);
                            intent.putExtra("yd", "yd");
                            startActivity(intent);

                            // The overlay is hidden 300 ms later instead of at once, after the
                            // store house screen has been started.
                            findViewById(R.id.v_yd).postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    findViewById(R.id.v_yd).setVisibility(View.GONE);
                                }
                            }, 300);
                        }
                    });
                } else {
                    findViewById(R.id.iv_yd1).setOnClickListener(new NoDoubleClickListener() {
                        @Override
                        protected void onNoDoubleClick(View v) {


                            // The changed flag is written back through setUserInfo, so the guide
                            // stays hidden after the app restarts and in getMapInfoFromNet's
                            // dialog check.
                            LocalData.getInstance().getUserInfo().setNeed_novice_boot("0");
                            LocalData.getInstance().setUserInfo(LocalData.getInstance().getUserInfo());

                            Intent intent = new Intent(TreasureHuntMapActivity.this, CustomCameraActivity.class);
                            intent.putExtra("yd", "yd");
                            startActivity(intent);

                            findViewById(R.id.v_yd).setVisibility(View.GONE);
                        }
                    });
                }
            } else {
                findViewById(R.id.v_yd).setVisibility(View.GONE);
            }
        }
    }

    private void init() {
        // setGoodsButton runs before the map is set up; aMap is fetched and configured only once,
        // even if init were called again.
        setGoodsButton();
        if (aMap == null) {
            aMap = mapView.getMap();
            setUpMap();
        }
        // The order matters: openBoxPlayer shows these frames by index.
        openBoxList.add(R.drawable.open_box_1);
        openBoxList.add(R.drawable.open_box_2);
        openBoxList.add(R.drawable.open_box_3);
        mLocationErrText = (TextView) findViewById(R.id.location_errInfo_text);
        mLocationErrText.setVisibility(View.GONE);
        chkShowBuild = (CheckBox) findViewById(R.id.chk_show_bulid);
        chkShowBuild.setOnClickListener(this);
        txtBoxTimer = (TextView) findViewById(R.id.txt_box_timer);
        txtBoxTimer.setOnClickListener(this);
        txtCoinCount = (TextView) findViewById(R.id.tv_title_coins);
        imgPutIn = (ImageView) findViewById(R.id.iv_put_in);

        iv_cover = (ImageView) findViewById(R.id.iv_cover);

        iv_task = (ImageView) findViewById(R.id.iv_task);
        iv_task.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(TreasureHuntMapActivity.this, TaskActivity.class));
            }
        });

        iv_nearby = (ImageView) findViewById(R.id.iv_nearby);

        tv_enargy = (TextView) findViewById(R.id.tv_enargy);
        iv_enargy = (ImageView) findViewById(R.id.iv_enargy);
        tv_enargy.setVisibility(View.GONE);
        iv_card_msg = (ImageView) findViewById(R.id.iv_card_msg);

        iv_card_reddot = (ImageView) findViewById(R.id.iv_card_reddot);

        // The cover hides on its first touch, and returning false leaves the event unconsumed by
        // this listener.
        iv_cover.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                iv_cover.setVisibility(View.GONE);
                return false;
            }
        });
        iv_activity = (GifImageView) findViewById(R.id.iv_activity);


        bv_danmu = (BarrageView) findViewById(R.id.bv_danmu);

        myOrientationListener = new MyOrientationListener(this);
        // Each heading change is stored in x_R and applied at once through set, so the location
        // arrow follows the device.
        myOrientationListener.setmOnOrientationListener(new MyOrientationListener.OnOrientationListener() {
            @Override
            public void onOrientationChanged(float x) {
                x_R = x;
                set(x);
            }
        });

    }


    /**
     * Applies a heading through setRotate with bearing 1, which makes setRotate add the camera
     * bearing; the first branch instead re-posts this call every 500 ms.
     */
    void set(float x) {
        if (aMap == null && aMap.getMyLocation() == null) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    set(x);
                }
            }, 500);
        } else {
            setRotate(x, 1);
        }
    }

    /**
     * Turns both the map's location icon and the avatar marker to 360 − heading + bearing. A
     * nonzero bearing argument is replaced by the camera's bearing, and 0 adds no bearing. With
     * heading 90 and a camera bearing of 30 the angle is 300; with both 0 it is 360, a full turn.
     */
    public synchronized void setRotate(float x, float bearing) {

        if (bearing != 0 && aMap.getCameraPosition() != null) bearing = aMap.getCameraPosition().bearing;
        if (aMap != null) {
            aMap.setMyLocationRotateAngle(360 - x + bearing);// 设置方向
            if (marker_myLoc != null) marker_myLoc.setRotateAngle(360 - x + bearing);
        }
    }

    /**
     * Screen position of the latest map touch, kept by onTouch so onMarkerClick can turn it into
     * map coordinates.
     */
    Point point = new Point();

    @Override
    public void onTouch(MotionEvent motionEvent) {
        setRotate(x_R, 1);

        point.set((int) motionEvent.getX(), (int) motionEvent.getY());
    }

    /**
     * Prepares the custom style file when it is missing, then points the map at it. This instance
     * becomes the location source, and the location layer is turned on in locate mode. Called from
     * init, and again from the my-location button after the location client is torn down.
     */
    private void setUpMap() {
        File file = new File(FileUtils.mFilePath_Data);
        if (!file.exists())
            FileUtils.initAssetsFile(this, "mystyle.data");
        aMap.setCustomMapStylePath(FileUtils.mFilePath_Data);// 自定义样式文件路径
        aMap.setMapCustomEnable(true);//  自定义样式生效
        aMap.setOnMapTouchListener(this);
        // The location source must be set before the location layer is turned on, because turning
        // it on makes the map call activate on this instance.
        aMap.setLocationSource(this);
        aMap.getUiSettings().setMyLocationButtonEnabled(false);
        aMap.setMyLocationEnabled(true);
        aMap.setOnMarkerClickListener(this);
        aMap.setMyLocationType(AMap.LOCATION_TYPE_LOCATE);
        aMap.showBuildings(isShowBuild);
        aMap.showMapText(true);
        aMap.getUiSettings().setZoomControlsEnabled(false);// 设置是否显示缩放控件
        // The avatar marker is built only when none exists; its icon depends on the head image,
        // which loads asynchronously.
        if (marker_myLoc == null)
            setMyMarkerStyleUnEntitingXuanZhuan(0);

    }

    /**
     * 设置地图缩放级别
     */
    private void setMapLevel() {
        // The first fix already moves the camera to the same tilt and zoom; this repeats them once
        // and then blocks later calls.
        if (aMap == null || !isSetMapLevel) return;
        aMap.moveCamera(CameraUpdateFactory.changeTilt(45));
        aMap.moveCamera(CameraUpdateFactory.zoomTo(17));
        isSetMapLevel = false;
    }



    /**
     * Nothing changes when strengthSeconds is −1. Full strength shows the full label and icon
     * after 300 ms. Otherwise strengths 0 to 5 each pick an icon, and other values keep the
     * previous one. A countdown then runs until the next recovery.
     */
    void setEnergy(final BloodInfo energy) {

        if (energy.getStrengthSeconds() != -1) {

            tv_enargy.setVisibility(View.VISIBLE);

            if (energy.getMaxStrength() == energy.getStrength()) {

                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        tv_enargy.setText("体力已满");
                        iv_enargy.setBackgroundResource(R.drawable.tili_6);

                    }
                }, 300);


            } else {

                if (energy.getStrength() == 0) {
                    iv_enargy.setBackgroundResource(R.drawable.tili);
                } else if (energy.getStrength() == 1) {
                    iv_enargy.setBackgroundResource(R.drawable.tili_1);
                }else if (energy.getStrength() == 2) {
                    iv_enargy.setBackgroundResource(R.drawable.tili_2);
                }else if (energy.getStrength() == 3) {
                    iv_enargy.setBackgroundResource(R.drawable.tili_3);
                }else if (energy.getStrength() == 4) {
                    iv_enargy.setBackgroundResource(R.drawable.tili_4);
                }else if (energy.getStrength() == 5) {
                    iv_enargy.setBackgroundResource(R.drawable.tili_5);
                }

                // One extra second is added, so 59 seconds until recovery give a 60 000 ms
                // countdown, and getBloods refetches only after the server's time has passed.
                countDownServer((energy.getStrengthSeconds() + 1) * 1000);

            }
        }
    }

    /**
     * At most one countdown exists, because cancel stops and clears it before a new one is made
     * and when the activity pauses or is destroyed.
     */
    CountDownTimer countDownServer;

    /**
     * Ticks once per second with the remaining whole seconds. When it finishes, it shows the
     * charging label and calls getBloods, whose answer calls setEnergy and can start the next
     * countdown, a loop that ends when strength is full or strengthSeconds is −1.
     */
    void countDownServer(long left_time) {
        cancel();
        if (countDownServer == null) {
            countDownServer = new CountDownTimer(left_time, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    // 设置倒计时时间
                    tv_enargy.setText(DateUtil.getCountDown1(millisUntilFinished / 1000) + "恢复体力");

                }

                @Override
                public void onFinish() { // 如果完成

                    tv_enargy.setText("蓄力中");

                    getBloods();
                }
            }.start();
        }
    }

    /**
     * Called before each new countdown, in onPause and in onDestroy, so no timer writes to
     * tv_enargy after the screen is paused.
     */
    void cancel() {
        if (countDownServer != null) {
            countDownServer.cancel();
            countDownServer = null;
        }
    }

    /**
     * Asks the server for the user's strength with the login token. Only errorCode "0" reaches
     * setEnergy, and network errors are only logged. Runs on every resume and at the end of each
     * energy countdown.
     */
    private void getBloods() {

        HashMap<String, String> params = new HashMap<>();
        params.put("token", LocalData.getInstance().getUserLoginInfo().getToken());


        OkHttpClientManager.postAsyn("https://server.example/mkm/api/activity/checkUserStrength", new OkHttpClientManager.ResultCallback<BaseDataResult<BloodInfo>>() {
            @Override
            public void onError(Request request, Exception e) {
                Log.e("okhttp", "okhttp发生网络错误");
            }

            @Override
            public void onResponse(BaseDataResult<BloodInfo> response) {

                if (response.getErrorCode().equals("0")) {

                    setEnergy(response.getData());
                }


            }
        }, params);

    }

    private void check() {


        Map<String, String> params = new HashMap<>();
        params.put("token", LoginUtil.getToken());

        String url = BaseConstants.V_URL + "msg/check";
        OkHttpClientManager.postAsyn(url, new OkHttpClientManager.ResultCallback<DataResult<MyCardActivity.Msg>>() {
            @Override
            public void onError(Request request, Exception e) {

            }

            @Override
            public void onResponse(DataResult<MyCardActivity.Msg> response) {
                if (response != null) {
                    String status = response.getStatus();
                    String msg = response.getMsg();
                    if (status.equals("200")) {
                        if (response.getData().getIs_has().equals("1")) {
                            findViewById(R.id.iv_card_reddot).setVisibility(View.VISIBLE);
                        } else {
                            findViewById(R.id.iv_card_reddot).setVisibility(View.GONE);
                        }

                    }
                }

            }
        }, params);


    }

    /**
     * When true, yd shows the second guide step; onCreate clears it, and so does a tap on that
     * step.
     */
    public static boolean isYD = false;

    /**
     * The energy request comes first, then the MapView resume, and location restarts only if the
     * map has already handed over a listener. After the first fix, a missing avatar marker is
     * rebuilt and the heading re-applied after 500 ms. A runnable waits for a fix, checking every
     * 300 ms, and then starts the 30-second map poll.
     */
    @Override
    protected void onResume() {
        super.onResume();

        getBloods();
        mapView.onResume();
        // On the first resume mListener is still null, and the map calls activate itself once
        // setUpMap has enabled the location layer.
        if (mListener != null) {
            activate(mListener);
        }
        isShop = false;
        // Requests a coin refresh only when the map exists, logging an error otherwise.
        if (aMap != null) handler.sendEmptyMessage(GET_ADD_COIN_NUM);
        else Log.e(tag, "amap为空");
        if (!isFirst) {
            if (marker_myLoc == null) {
                setMyMarkerStyleUnEntitingXuanZhuan(0);
            }

            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    set(x_R);
                }
            }, 500);
        }
        // Retries every 300 ms until myLocation is set, then builds markerTimer if needed and
        // posts lANCH_MAPINFO_TIMER, so map polling never starts without coordinates.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (myLocation != null) {
                    initTimer();
                    Message msg = new Message();
                    msg.what = lANCH_MAPINFO_TIMER;
                    handler.sendMessage(msg);
                } else {
                    handler.postDelayed(this, 300);
                }
            }
        }, 200);

        if (myOrientationListener != null)
            myOrientationListener.star();
    }


    /**
     * Registers a receiver for this class's action string; the callback chooses between three
     * cases by the extras the intent carries.
     */
    void initBroadCast(){
        myBroadCast = new MyBroadCast(new MyBroadCast.OnRefreshInterfaceListener() {
            @Override
            public void OnRefreshInterface(Intent intent) {

                // Three cases. A broadcast with a "yd" extra redraws the counts from the static
                // fields. A "marker" broadcast claims the point through isOpen. Anything else
                // refetches coin info.
                if (intent.hasExtra("yd")) {
                    // Same shortening as UPDATE_USER_COIN_NUM, for example 4 560 coins shown as
                    // 4.6k; ownCoins must already hold an integer string.
                    int dist = Integer.parseInt(ownCoins);

                    if (dist >= 1000 && dist < 1000000)
                        txtCoinCount.setText(Math.round(dist / 100.0) / 10.0 + "k");

                    else if (dist >= 1000000)
                        txtCoinCount.setText((Math.round(dist / 1000.0) / 10.0) + "w");

                    else
                        txtCoinCount.setText(""+dist);

                    ((TextView)findViewById(R.id.tv_title_goods)).setText(ownGoods);
                } else if (intent.hasExtra("marker")) {
                    String type = intent.getStringExtra("type");
                    Uars uars = (Uars) intent.getSerializableExtra("uars");
                    Usends usends = (Usends) intent.getSerializableExtra("usends");
                    try {
                        // Errors from the claim, including one from a missing type or missing
                        // extra, are printed instead of reaching the receiver.
                        isOpen(type, usends, uars);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else handler.sendEmptyMessage(GET_ADD_COIN_NUM);
            }
        });

        IntentFilter filter = new IntentFilter();
        filter.addAction(TreasureHuntMapActivity.action);
        registerReceiver(myBroadCast, filter);
        mIsregister = true;
    }
    private boolean mIsregister = false;

    /**
     * Location keeps running when a shop page was opened from a marker. The map poll, the
     * orientation listener and the energy countdown stop here and restart in onResume.
     */
    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
        if (!isShop)
            deactivate();
        if (markerTimer != null)
            handler.removeCallbacks(markerTimer);
        if (myOrientationListener != null)
            myOrientationListener.stop();
        cancel();
        gc();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
        if (null != mlocationClient) {
            mlocationClient.onDestroy();
        }
        // Unregisters only when initBroadCast ran, matching the registration in onCreate.
        if (mIsregister)
        myBroadCast.unregister(this, myBroadCast);

        // Removing every pending runnable and message stops the countdowns, polls, box animation
        // and retries from running after the views are gone.
        handler.removeCallbacksAndMessages(null);
        cancel();
    }


    @Override
    public void onLocationChanged(final AMapLocation amapLocation){
        if (mListener != null && amapLocation != null) {
            if (amapLocation.getErrorCode() == 0) {
                mLocationErrText.setVisibility(View.GONE);
                myLocation = new LatLng(amapLocation.getLatitude(), amapLocation.getLongitude());
                // The static copy is updated with each fix, so the put-in button always sends the
                // latest position.
                myLocation_copy = myLocation;
                if (marker_myLoc != null) marker_myLoc.setPosition(myLocation);
                if (isFirst) {
                    // Centres on the fix at zoom 17, tilt 45 and bearing 0.
                    aMap.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(myLocation, 17, 45, 0)));
                    setMapLevel();
                    isFirst = false;
                    // Posted to the handler, so the offline check runs after this callback
                    // returns. A city already in the downloaded list is updated by name, and any
                    // other city is downloaded by its code; AMapException is only printed.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {

                            boolean isHasDownLoad=false;

                            try {
                                for (OfflineMapCity mapCity:amapManager.getDownloadOfflineMapCityList()){
                                    if(mapCity.getCode().equals(amapLocation.getCityCode())){
                                        isHasDownLoad=true;
                                    }
                                }

                                if(!isHasDownLoad) {
                                    amapManager.downloadByCityCode(amapLocation.getCityCode());
                                }else {
                                    amapManager.updateOfflineCityByName(amapLocation.getCity());
                                }

                            } catch (AMapException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    // The config request needs myLocation, so it runs only here after the first
                    // fix and again from the poll when configInfo is still missing.
                    getConfigInfoFromNet();
                } else {
                    // Later fixes re-apply the heading; an empty timer label or goods count means
                    // that request never delivered, so the fix retries it.
                    setRotate(x_R, 1);
                    if (LocalData.getInstance().isLogin()) {
                        if (txtBoxTimer.getText().toString().equals(""))
                            getTreasureBoxTimer();
                         if (((TextView)
                                findViewById(R.id.tv_title_goods)).getText().toString().equals(""))
                            getCoinInfoFromNet();
                    }
                }
            } else {
                // Error codes above 10 with the network up show the permission message; other
                // failures show the network message.
                String errText = "定位失败," + amapLocation.getErrorCode() + ": " + amapLocation.getErrorInfo();
                Log.e("AmapErr", errText);
                mLocationErrText.setVisibility(View.VISIBLE);
                mLocationErrText.setText("网络连接异常，请检查网络！");
                if (NetworkUtils.isNetworkAvailable() && amapLocation.getErrorCode() > 10) {
                    mLocationErrText.setText("请检查获取位置权限是否开启！");
                }
            }
        }
    }


    /**
     * Timed in three steps after the reward appears. At 500 ms the amount becomes visible. At 1000
     * ms it flies 300 dp up and 120 dp right while shrinking and fading over 300 ms, and the coin
     * count is redrawn. At 2000 ms the dialog is dismissed.
     */
    private void startGetCoinAnim() {
        txtAddCoin.postDelayed(new Runnable() {
            @Override
            public void run() {
                txtAddCoin.setVisibility(View.VISIBLE);
            }
        }, 500);
        txtAddCoin.postDelayed(new Runnable() {
            @Override
            public void run() {
                ObjectAnimator m1 = ObjectAnimator.ofFloat(txtAddCoin, "translationY", new float[]{0, ScreenUtils.dip2px(TreasureHuntMapActivity.this, -300)});
                ObjectAnimator m2 = ObjectAnimator.ofFloat(txtAddCoin, "translationX", new float[]{0, ScreenUtils.dip2px(TreasureHuntMapActivity.this, 120)});
                ObjectAnimator m3 = ObjectAnimator.ofFloat(txtAddCoin, "scaleX", new float[]{1, 0});
                ObjectAnimator m4 = ObjectAnimator.ofFloat(txtAddCoin, "scaleY", new float[]{1, 0});
                ObjectAnimator m5 = ObjectAnimator.ofFloat(txtAddCoin, "alpha", new float[]{1, 0});
                AnimatorSet set = new AnimatorSet();
                set.playTogether(m1, m2, m3, m4, m5);
                set.setDuration(300);
                set.start();
                Message msg = new Message();
                msg.what = UPDATE_USER_COIN_NUM;
                handler.sendMessage(msg);
            }
        }, 1000);
        txtAddCoin.postDelayed(new Runnable() {
            @Override
            public void run() {
                getGoldDialog.dismiss();
            }
        }, 2000);
    };

    /**
     * 方法必须重写
     */
    @Override
    public void activate(LocationSource.OnLocationChangedListener listener) {
        // Called by the map when the location layer is turned on and by onResume. The listener is
        // replaced each time, but the client is built once, in high-accuracy mode with a 3000 ms
        // interval; later calls only restart it.
        mListener = listener;
        if (mlocationClient == null) {
            //初始化定位
            mlocationClient = new AMapLocationClient(this);
            //初始化定位参数
            mLocationOption = new AMapLocationClientOption();
            //设置定位监听
            mlocationClient.setLocationListener(this);
            //设置为高精度定位模式
            mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            //设置定位参数
            mLocationOption.setInterval(3000);
            mlocationClient.setLocationOption(mLocationOption);
            mlocationClient.startLocation();
        } else {
            mlocationClient.startLocation();
        }

    }

    /**
     * 方法必须重写
     */
    @Override
    public void deactivate() {
        // Stops updates but keeps the client, so activate can restart it without building a new
        // one.
        if (mlocationClient != null) mlocationClient.stopLocation();
    }

    /**
     * 添加服务器端标记物到地图
     */
    private void addNetMarkersToMap() {
        // Rebuilds all server markers from mapInfo. clear(true) keeps the map's own location
        // layer, and the avatar marker is rebuilt. Each group's title picks its tap behaviour, and
        // its snippet is the index into its list. GIF icons become frame lists cached in maps;
        // still images are cached in map by downZip.
        if (mapInfo != null) {
            aMap.clear(true);
            setMyMarkerStyleUnEntitingXuanZhuan(0);
            if (mapInfo.getStores() != null) {
                for (int i = 0; i < mapInfo.getStores().size(); i++) {
                    final MarkerOptions markerOption = new MarkerOptions();
                    // Shop icons are centred on their point, while the other groups anchor at the
                    // bottom centre so the icon's base sits on the coordinate.
                    markerOption.anchor(0.5f, 0.5f);

                    lat = mapInfo.getStores().get(i).getLat();
                    lnt = mapInfo.getStores().get(i).getLng();
                    markerOption.position(new LatLng(lat, lnt));
                    markerOption.title("shop");
                    // The index is stored as text and parsed back with Integer.parseInt in
                    // onMarkerClick.
                    markerOption.snippet("" + i);
                    // period sets the animation step for the icon list; the groups use 4, 5 and 3.
                    markerOption.draggable(true).period(4);
                    markerOption.zIndex(10);
                    final String path = "https://server.example/mkm/api/common/download?id=" + mapInfo.getStores().get(i).getMapImg();

                    // Only the exact MIME "image/gif" takes the frame path; any other value is
                    // treated as a still image.
                    if (mapInfo.getStores().get(i).getMapImgMime().equals("image/gif")) {
                        // On a cache miss the marker is added later, from the download task's
                        // callback, not during this loop.
                        if (maps.get(path) == null) {
                            GifDownloadTask task = new GifDownloadTask(maps);
                            final MarkerOptions finalMarkerOption = markerOption;
                            task.setCallback(new GifDownloadTask.GifCallBack() {
                                @Override
                                public void onGifShown(GifDrawable drawable) {

                                    // With a null drawable the frames are read from maps under the
                                    // same URL, so this branch depends on the list already being
                                    // stored there.
                                    if (drawable == null) {
                                        ArrayList<BitmapDescriptor> S = maps.get(path);
                                        finalMarkerOption.icons(S);
                                        aMap.addMarker(finalMarkerOption);
                                    } else {
                                        ArrayList<BitmapDescriptor> bs = new ArrayList<>();
                                        for (int i = 0; i < drawable.getNumberOfFrames(); i++) {

                                            // Frames are thinned by count. With 40 frames, odd
                                            // indexes that are not multiples of 5 remain, 16
                                            // frames. With 20, odd indexes except 7 remain, 9
                                            // frames. With 12, every index except 0, 4 and 8
                                            // remains, 9 frames. A one-frame GIF gives an empty
                                            // list.
                                            if (drawable.getNumberOfFrames() >= 33) {
                                                if (i % 2 == 0 || i % 5 == 0) continue;
                                            } else if (drawable.getNumberOfFrames() > 15 && drawable.getNumberOfFrames() < 33) {
                                                if (i % 2 == 0 || i % 7 == 0) continue;
                                            } else {
                                                if (i % 4 == 0) continue;
                                            }
                                            Bitmap b1 = drawable.seekToFrameAndGet(i);
                                            // Each kept frame is scaled to 100 by 100 and made
                                            // into a descriptor before recycle frees both bitmaps.
                                            Bitmap b = ImageUtils.zoomImage(b1, 100.0, 100.0);
                                            bs.add(BitmapDescriptorFactory.fromBitmap(b));
                                            recycle(b, b1);
                                        }
                                        // Cached under the download URL, so later rebuilds and
                                        // shops with the same image take the cache branch.
                                        maps.put(path, bs);
                                        finalMarkerOption.icons(bs);
                                        aMap.addMarker(finalMarkerOption);
                                    }
                                }
                            });
                            task.execute(new String[]{path, mapInfo.getStores().get(i).getMapImgMime()});
                        } else {
                            ArrayList<BitmapDescriptor> S = maps.get(path);
                            markerOption.icons(S);
                            aMap.addMarker(markerOption);
                        }
                    } else {
                        if (map.get(path) == null) {
                            // Still shop images are scaled to 100 by 100; the other groups use 100
                            // by 110.
                            downZip(path, markerOption, 100.0, 100.0);
                        } else {
                            markerOption.icon(map.get(path));
                            aMap.addMarker(markerOption);
                        }
                    }
                }
            }

            if (mapInfo.getFictitiousPoints() != null) {
                for (int i = 0; i < mapInfo.getFictitiousPoints().size(); i++) {
                    final MarkerOptions markerOption = new MarkerOptions();
                    markerOption.anchor(0.5f, 1.0f);

                    // The coordinates arrive as strings; a value that Double.valueOf cannot parse
                    // throws and stops the rest of the rebuild.
                    lat = Double.valueOf(mapInfo.getFictitiousPoints().get(i).getLat());
                    lnt = Double.valueOf(mapInfo.getFictitiousPoints().get(i).getLng());
                    markerOption.title("goods");
                    markerOption.snippet("" + i);
                    markerOption.position(new LatLng(lat,lnt));
                    markerOption.draggable(true).period(5);
                    markerOption.zIndex(10);
                    final String Mod_file = "https://server.example/mkm/api/common/download?id="+ mapInfo.getFictitiousPoints().get(i).getContainer();
                    if (mapInfo.getFictitiousPoints().get(i).getContainerMime().equals("image/gif")) {
                        if (maps.get(Mod_file) == null) {
                            GifDownloadTask task = new GifDownloadTask(maps);
                            final MarkerOptions finalMarkerOption = markerOption;
                            task.setCallback(new GifDownloadTask.GifCallBack() {
                                @Override
                                public void onGifShown(GifDrawable drawable) {

                                    if (drawable == null) {
                                        ArrayList<BitmapDescriptor> S = maps.get(Mod_file);
                                        finalMarkerOption.icons(S);
                                        aMap.addMarker(finalMarkerOption);
                                    } else {
                                        ArrayList<BitmapDescriptor> bs = new ArrayList<>();
                                        for (int i = 0; i < drawable.getNumberOfFrames(); i++) {

                                            if (drawable.getNumberOfFrames() >= 33) {
                                                if (i % 2 == 0 || i % 5 == 0) continue;
                                            } else if (drawable.getNumberOfFrames() > 15 && drawable.getNumberOfFrames() < 33) {
                                                if (i % 2 == 0 || i % 7 == 0) continue;
                                            } else {
                                                if (i % 4 == 0) continue;
                                            }

                                            Bitmap b1 = drawable.seekToFrameAndGet(i);
                                            // Frames are scaled by 120 divided by their width, for
                                            // example 0.5 for a 240-pixel frame.
                                            Bitmap b = ImageUtils.zoomImage(b1, (float) 120 / (float) b1.getWidth());
                                            bs.add(BitmapDescriptorFactory.fromBitmap(b));
                                            recycle(b, b1);
                                        }
                                        maps.put(Mod_file, bs);
                                        finalMarkerOption.icons(bs);
                                        aMap.addMarker(finalMarkerOption);
                                    }
                                }
                            });
                            task.execute(new String[]{Mod_file,mapInfo.getFictitiousPoints().get(i).getContainerMime()});
                        } else {
                            ArrayList<BitmapDescriptor> S = maps.get(Mod_file);
                            markerOption.icons(S);
                            aMap.addMarker(markerOption);
                        }
                    } else {
                        if (map.get(Mod_file) == null) {
                            downZip(Mod_file, markerOption, 100.0, 110.0);
                        } else {
                            markerOption.icon(map.get(Mod_file));
                            aMap.addMarker(markerOption);
                        }
                    }
                }
            }

            // VR activity markers open a web page when tapped; their icons follow the same GIF or
            // still-image paths as the goods points.
            if (mapInfo.getVrActs() != null) {
                for (int i = 0; i < mapInfo.getVrActs().size(); i++) {
                    final MarkerOptions markerOption = new MarkerOptions();
                    markerOption.anchor(0.5f, 1.0f);
                    lat = Double.valueOf(mapInfo.getVrActs().get(i).getLat());
                    lnt = Double.valueOf(mapInfo.getVrActs().get(i).getLng());
                    markerOption.title("vrActs");
                    markerOption.snippet("" + i);
                    markerOption.position(new LatLng(lat, lnt));

                    markerOption.draggable(true).period(5);
                    markerOption.zIndex(10);
                    final String Mod_file = "https://server.example/mkm/api/common/download?id=" + mapInfo.getVrActs().get(i).getContainer();

                    if (mapInfo.getVrActs().get(i).getContainerMime().equals("image/gif")) {

                        if (maps.get(Mod_file) == null) {
                            GifDownloadTask task = new GifDownloadTask(maps);
                            final MarkerOptions finalMarkerOption = markerOption;
                            task.setCallback(new GifDownloadTask.GifCallBack() {
                                @Override
                                public void onGifShown(GifDrawable drawable) {

                                    if (drawable == null) {
                                        ArrayList<BitmapDescriptor> S = maps.get(Mod_file);
                                        finalMarkerOption.icons(S);
                                        aMap.addMarker(finalMarkerOption);
                                    } else {
                                        ArrayList<BitmapDescriptor> bs = new ArrayList<>();
                                        for (int i = 0; i < drawable.getNumberOfFrames(); i++) {

                                            if (drawable.getNumberOfFrames() >= 33) {
                                                if (i % 2 == 0 || i % 5 == 0) continue;
                                            } else if (drawable.getNumberOfFrames() > 15 && drawable.getNumberOfFrames() < 33) {
                                                if (i % 2 == 0 || i % 7 == 0) continue;
                                            } else {
                                                if (i % 4 == 0) continue;
                                            }

                                            Bitmap b1 = drawable.seekToFrameAndGet(i);
                                            Bitmap b = ImageUtils.zoomImage(b1, (float) 120 / (float) b1.getWidth());
                                            bs.add(BitmapDescriptorFactory.fromBitmap(b));
                                            recycle(b, b1);
                                        }
                                        maps.put(Mod_file, bs);
                                        finalMarkerOption.icons(bs);
                                        aMap.addMarker(finalMarkerOption);
                                    }
                                }
                            });
                            task.execute(new String[]{Mod_file, mapInfo.getVrActs().get(i).getContainerMime()});
                        } else {
                            ArrayList<BitmapDescriptor> S = maps.get(Mod_file);
                            markerOption.icons(S);
                            aMap.addMarker(markerOption);
                        }
                    } else {
                        if (map.get(Mod_file) == null) {
                            downZip(Mod_file, markerOption, 100.0, 110.0);
                        } else {
                            markerOption.icon(map.get(Mod_file));
                            aMap.addMarker(markerOption);
                        }
                    }
                }
            }

            // User-push markers all share the icon from configInfo, so they are added only once
            // the config has arrived; after the first download every one of them takes the cache
            // branch.
            if (mapInfo.getUserPushes() != null && configInfo != null) {
                for (int i = 0; i < mapInfo.getUserPushes().size(); i++) {
                    final MarkerOptions markerOption = new MarkerOptions();
                    markerOption.anchor(0.5f, 1.0f);
                    lat = Double.valueOf(mapInfo.getUserPushes().get(i).getLat());
                    lnt = Double.valueOf(mapInfo.getUserPushes().get(i).getLng());
                    markerOption.title("uputs");
                    markerOption.snippet("" + i);
                    markerOption.position(new LatLng(lat, lnt));
                    markerOption.draggable(true).period(3);
                    markerOption.zIndex(10);
                    final String Mod_file = "https://server.example/mkm/api/common/download?id=" + configInfo.getUserPushImg();
                    if (configInfo.getUserPushImgMime().equals("image/gif")) {
                        if (maps.get(Mod_file) == null) {
                            GifDownloadTask task = new GifDownloadTask(maps);
                            final MarkerOptions finalMarkerOption = markerOption;
                            task.setCallback(new GifDownloadTask.GifCallBack() {
                                @Override
                                public void onGifShown(GifDrawable drawable) {

                                    if (drawable == null) {
                                        ArrayList<BitmapDescriptor> S = maps.get(Mod_file);
                                        finalMarkerOption.icons(S);
                                        aMap.addMarker(finalMarkerOption);
                                    } else {
                                        ArrayList<BitmapDescriptor> bs = new ArrayList<>();
                                        for (int i = 0; i < drawable.getNumberOfFrames(); i++) {

                                            if (drawable.getNumberOfFrames() >= 33) {
                                                if (i % 2 == 0 || i % 5 == 0) continue;
                                            } else if (drawable.getNumberOfFrames() > 15 && drawable.getNumberOfFrames() < 33) {
                                                if (i % 2 == 0 || i % 7 == 0) continue;
                                            } else {
                                                if (i % 4 == 0) continue;
                                            }

                                            Bitmap b1 = drawable.seekToFrameAndGet(i);
                                            // Frames of the shared user-push icon are scaled by
                                            // the fixed factor 0.7.
                                            Bitmap b = ImageUtils.zoomImage(b1, (float) 0.7f);
                                            bs.add(BitmapDescriptorFactory.fromBitmap(b));
                                            recycle(b, b1);
                                        }
                                        maps.put(Mod_file, bs);
                                        finalMarkerOption.icons(bs);
                                        aMap.addMarker(finalMarkerOption);
                                    }
                                }
                            });
                            task.execute(new String[]{Mod_file, configInfo.getUserPushImgMime()});
                        } else {
                            ArrayList<BitmapDescriptor> S = maps.get(Mod_file);
                            markerOption.icons(S);
                            aMap.addMarker(markerOption);
                        }

                    } else {
                        if (map.get(Mod_file) == null) {
                            downZip(Mod_file, markerOption, 100.0, 110.0);
                        } else {
                            markerOption.icon(map.get(Mod_file));
                            aMap.addMarker(markerOption);
                        }
                    }
                }
            }
            // Asks the runtime to collect garbage after the bitmap work above.
            gc();
        } else {
            Log.e(tag, "mapinfo参数获取异常");
        }
    }

    /**
     * Downloads the image into the cache directory, then decodes and scales it on a new thread.
     * The marker is added and the icon cached from the handler, on the main thread. Failed
     * downloads and undecodable files add no marker. Two points sharing an uncached URL in one
     * rebuild each download it, because the cache fills only after the download.
     */
    void downZip(String path, MarkerOptions markerOption, final double newWidth, final double newHeight) {
        final MarkerOptions finalMarkerOption1 = markerOption;
        try {
            OkHttpClientManager.downloadAsyn(path, ApiConfig.CACHE_AR_PATH,
                    new OkHttpClientManager.ResultCallback<String>() {

                        @Override
                        public void onError(Request request, Exception e) {

                        }

                        @Override
                        public void onResponse(final String response) {

                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    Bitmap b = ImageUtils.getBitmapByPath(response);
                                    if (b != null) {
                                        Bitmap b1 = ImageUtils.zoomImage(b, newWidth, newHeight);
                                        final BitmapDescriptor bd = BitmapDescriptorFactory.fromBitmap(b1);
                                        recycle(b, b1);
                                        handler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                finalMarkerOption1.icon(bd);
                                                map.put(path, bd);
                                                aMap.addMarker(finalMarkerOption1);
                                            }
                                        });
                                    }
                                }
                            }).start();
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    void initPng(String Mod_file, MarkerOptions markerOption, RoundImageView riv, final View arV) {
        final MarkerOptions finalMarkerOption2 = markerOption;
        imageLoader.displayImage(Mod_file, riv, getOptions(), new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String s, View view) {
            }

            @Override
            public void onLoadingFailed(String s, View view, FailReason failReason) {
                finalMarkerOption2.icon(BitmapDescriptorFactory.fromView(arV));
                aMap.addMarker(finalMarkerOption2);
            }

            @Override
            public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                finalMarkerOption2.icon(BitmapDescriptorFactory.fromView(arV));
                aMap.addMarker(finalMarkerOption2);
            }

            @Override
            public void onLoadingCancelled(String s, View view) {
            }
        });
    }

    @Override
    public boolean onMarkerClick(final Marker marker) {
        boolean isWL = false;

        // The title check is grouped before the OR, so the avatar marker's title alone returns
        // early; isWL is false here.
        if (marker.getTitle() != null && marker.getTitle().equals(mark) || isWL) return true;

        if (!LocalData.getInstance().isLogin() && !isWL) {
            ToastUtils.show("请先登录");
            Intent intent = new Intent(this, PwdLoginActivity.class);
            startActivity(intent);
            return true;
        } else {
            // With an accepted tap at time t, a tap at t+500 ms is dropped and one at t+900 ms is
            // handled; times moves only on accepted taps.
            if (System.currentTimeMillis() - times < 800)
                return true;
            times = System.currentTimeMillis();
            LatLng position = aMap.getProjection().fromScreenLocation(point);// 屏幕坐标转经纬度
            u_sends = new ArrayList<>();
            u_ars = new ArrayList<>();
            dis_s = new ArrayList<>();
            LatLng x = marker.getPosition();
            double distance = 0;
            // Distance in metres from the user to the marker; without a fix it stays 0, which lies
            // inside every range check below.
            if (myLocation != null) distance = AMapUtils.calculateLineDistance(myLocation, x);

            if (marker.getTitle().equals("shop") && configInfo != null) {
                int index = Integer.parseInt(marker.getSnippet());
                Stores stores = mapInfo.getStores().get(index);
                intent = new Intent(TreasureHuntMapActivity.this, ShopIconInfoActivity.class);
                intent.putExtra("store_id", stores.getId());
                intent.putExtra("shopname", stores.getName());
                intent.putExtra("stores", stores);
                intent.putExtra("lat", "" + stores.getLat());
                intent.putExtra("lng", "" + stores.getLng());
                // so_far tells the shop page whether the user is beyond the configured distance;
                // with storeDistance "200" and 150 m it is false.
                if (distance <= Double.parseDouble(configInfo.getStoreDistance()))
                    intent.putExtra("so_far", false);
                else
                    intent.putExtra("so_far", true);

                // Keeps location updates alive while the shop page covers this screen; see
                // onPause.
                isShop = true;

                startActivity(intent);
            } else if (marker.getTitle().equals("vrActs")) {
                int index = Integer.parseInt(marker.getSnippet());
                final VrActs vrActs = mapInfo.getVrActs().get(index);
                intent = new Intent(TreasureHuntMapActivity.this, ARWebViewActivity.class);
                intent.putExtra("url", vrActs.getUrl());
                startActivity(intent);
            } else if (marker.getTitle().equals("uputs")) {
                // configInfo is read without a check because user-push markers are only added when
                // configInfo was set.
                if (distance > Double.parseDouble(configInfo.getUserPushDistance())) {
                    ToastUtils.show("超出领取范围哦！往前走走试试！");
                } else {
                    // The claim screen opens only when CameraUtil.isCamera() returns true;
                    // otherwise the tap does nothing.
                    if (CameraUtil.isCamera()) {
                        int index = Integer.parseInt(marker.getSnippet());
                        String id = mapInfo.getUserPushes().get(index).getId();
                        Intent intent = new Intent(TreasureHuntMapActivity.this, CustomCameraActivity.class);
                        intent.putExtra("type", "tf");
                        double lat = Double.valueOf(mapInfo.getUserPushes().get(index).getLat());
                        double lng = Double.valueOf(mapInfo.getUserPushes().get(index).getLng());
                        // The bearing from the user to the push point is passed as "z" to the
                        // camera screen.
                        intent.putExtra("z", LocationUtil.getAngleFromLoc(myLocation.latitude, myLocation.longitude, lat, lng));
                        intent.putExtra("id", id);
                        intent.putExtra("gif_url", "https://server.example/mkm/api/common/download?id=" + configInfo.getUserPushImg());
                        intent.putExtra("camera_url", "https://server.example/mkm/api/common/download?id=" + configInfo.getUserPushImg());
                        intent.putExtra("camera_url_mime", configInfo.getUserPushImgMime());
                        intent.putExtra("lat", myLocation.latitude);
                        intent.putExtra("lng", myLocation.longitude);
                        selMarker = marker;
                        // Request code 10 makes onActivityResult remove selMarker when the claim
                        // returns result code 200.
                        startActivityForResult(intent, 10);
                    }
                }
            } else if (marker.getTitle().equals("uars")) {
            } else if (marker.getTitle().equals("usends")) {
            } else if (marker.getTitle().equals("goods") && configInfo != null) {
                if (distance > Double.parseDouble(configInfo.getUserDistance())) {
                    ToastUtils.show("超出领取范围哦！往前走走试试！");
                } else {
                    if (CameraUtil.isCamera()) {
                        int index = Integer.parseInt(marker.getSnippet());
                        Goods.TriggerSource triggerSource = mapInfo.getFictitiousPoints().get(index).getTriggerSource();
                        // The two tests together mean coin and goods flags are both "0" and the
                        // strength flag is "0" or "1". Such points open the camera directly; any
                        // other mix first shows the reward popup. For example, coin "1" shows the
                        // popup.
                        if(triggerSource.getIsCoin().equals("0") && triggerSource.getIsGoods().equals("0") && triggerSource.getIsStrength().equals("0")||
                            triggerSource.getIsStrength().equals("1") && triggerSource.getIsCoin().equals("0") && triggerSource.getIsGoods().equals("0")){
                            String id = mapInfo.getFictitiousPoints().get(index).getId();
                            Intent intent = new Intent(TreasureHuntMapActivity.this, CustomCameraActivity.class);
                            intent.putExtra("gif_url", "https://server.example/mkm/api/common/download?id=" + mapInfo.getFictitiousPoints().get(index).getContainer());
                            intent.putExtra("camera_url","https://server.example/mkm/api/common/download?id="+mapInfo.getFictitiousPoints().get(index).getContainer());
                            intent.putExtra("camera_url_mime", mapInfo.getFictitiousPoints().get(index).getContainerMime());
                            intent.putExtra("lat", myLocation.latitude);
                            intent.putExtra("lng", myLocation.longitude);
                            intent.putExtra("type", "bx");
                            intent.putExtra("z", LocationUtil.getAngleFromLoc(myLocation.latitude,
                                    myLocation.longitude, marker.getPosition().latitude, marker.getPosition().longitude));
                            intent.putExtra("id", id);
                            startActivityForResult(intent, 10);
                            // Setting selMarker after the call still works, because the result is
                            // delivered only after this handler returns.
                            selMarker = marker;
                        }else {
                            showPop(triggerSource,marker);
                        }
                    }
                }
            }
        }
        return true;
    }

    private void showPop(Goods.TriggerSource triggerSource,final Marker marker) {

        View popView = View.inflate(this, R.layout.dia_map, null);

        final PopupWindow window = new PopupWindow(popView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        window.setOutsideTouchable(true);

        window.setFocusable(true);

        // A background is set so the focusable, outside-touchable window closes when the user taps
        // outside it.
        window.setBackgroundDrawable(new ColorDrawable());

        TextView tv_coin = (TextView) popView.findViewById(R.id.tv_coin);

        TextView tv_quan = (TextView) popView.findViewById(R.id.tv_quan);

        TextView tv_tili = (TextView) popView.findViewById(R.id.tv_tili);

        if (triggerSource.getIsCoin().equals("0")){
            tv_coin.setVisibility(View.INVISIBLE);
        }else {
            tv_coin.setText(triggerSource.getCoinNum() +" 金币");
        }

        if (triggerSource.getIsStrength().equals("0")){
            tv_tili.setVisibility(View.INVISIBLE);
        }else {
            tv_tili.setText(triggerSource.getStrengthNum() +" 体力");
        }

         if (triggerSource.getIsGoods().equals("0")){
            tv_quan.setVisibility(View.INVISIBLE);
        }else {
            tv_quan.setText(triggerSource.getGoodsNum() +" "+triggerSource.getGoodsName());
        }


        window.showAtLocation(this.getWindow().getDecorView(), Gravity.CENTER, 0, 0);

        popView.findViewById(R.id.btn_yes).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // showPop is called only from the goods branch, so this check always matches
                // there.
                if (marker.getTitle().equals("goods")){
                    int index = Integer.parseInt(marker.getSnippet());

                    String id = mapInfo.getFictitiousPoints().get(index).getId();
                    Intent intent = new Intent(TreasureHuntMapActivity.this, CustomCameraActivity.class);
                    intent.putExtra("gif_url", "https://server.example/mkm/api/common/download?id=" + mapInfo.getFictitiousPoints().get(index).getContainer());
                    intent.putExtra("camera_url","https://server.example/mkm/api/common/download?id="+mapInfo.getFictitiousPoints().get(index).getContainer());
                    intent.putExtra("camera_url_mime", mapInfo.getFictitiousPoints().get(index).getContainerMime());
                    intent.putExtra("lat", myLocation.latitude);
                    intent.putExtra("lng", myLocation.longitude);
                    intent.putExtra("type", "bx");
                    intent.putExtra("z", LocationUtil.getAngleFromLoc(myLocation.latitude,
                            myLocation.longitude, marker.getPosition().latitude, marker.getPosition().longitude));
                    intent.putExtra("id", id);
                    startActivityForResult(intent, 10);
                    selMarker = marker;
                }

                window.dismiss();
            }
        });

        popView.findViewById(R.id.btn_no).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                window.dismiss();
            }
        });


    }

    /**
     * 从服务器获取点位信息
     */
    private void getMapInfoFromNet() {
        // Skips the request while the dialogTag fragment is added. The loading dialog shows only
        // on the first poll and is closed right away when need_novice_boot is "1". Callers ensure
        // myLocation is set. A successful response replaces mapInfo and sends GET_MAPINFO_AREADY,
        // so markers are rebuilt through the handler.
        if (dialogTag != null && dialogTag.isAdded()) return;
        if (flag1) getlDialog().show();
        HashMap<String, String> params = new HashMap<>();
        params.put("lat", String.valueOf(myLocation.latitude));
        params.put("lng", String.valueOf(myLocation.longitude));
        params.put("token", LocalData.getInstance().getUserLoginInfo().getToken());

        if (LocalData.getInstance().getUserInfo().getNeed_novice_boot()!=null&&LocalData.getInstance().getUserInfo().getNeed_novice_boot().equals("1")) {
            getlDialog().dismiss();
        }


        OkHttpClientManager.postAsyn("https://server.example/mkm/api/activity/indexMap", new OkHttpClientManager.ResultCallback<BaseDataResult<MapInfo>>() {
            @Override
            public void onError(Request request, Exception e) {
                getlDialog().dismiss();
                ToastUtils.show(e.getMessage());
            }

            @Override
            public void onResponse(BaseDataResult<MapInfo> response) {
                getlDialog().dismiss();
                // Any errorCode other than "0" keeps the previous mapInfo and markers and shows
                // the server's message.
                if (response.getErrorCode().equals("0")) {
                    mapInfo = response.getData();
                    Message msg = new Message();
                    msg.what = GET_MAPINFO_AREADY;
                    handler.sendMessage(msg);
                }else
                    ToastUtils.show(response.getErrorMsg(), response.getErrorCode()
                    );
            }
        }, params);

    }

    /**
     * Asks the server for the timed box state. isOpen other than "1" hides the label. canGet "1"
     * shows the claim prompt at once. Otherwise the countdown is rebuilt from nextGetSeconds, so
     * "-45" and "45" both give 45 000 ms, and a non-numeric value makes Long.valueOf throw.
     */
    private void getTreasureBoxTimer() {
        HashMap<String, String> params = new HashMap<>();
        params.put("token", LocalData.getInstance().getUserLoginInfo().getToken());
        OkHttpClientManager.postAsyn("https://server.example/mkm/api/activity/checkTimeGoods", new OkHttpClientManager.ResultCallback<BaseDataResult<TreasureBoxInfo>>() {
            @Override
            public void onError(Request request, Exception e) {
                Log.e("okhttp", "okhttp获取定时宝箱参数错误");
            }

            @Override
            public void onResponse(BaseDataResult<TreasureBoxInfo> response) {
                if (response.getErrorCode().equals("0")) {
                    tBoxInfo = response.getData();
                    if (!tBoxInfo.getIsOpen().equals("1")) {
                        txtBoxTimer.setVisibility(View.GONE);
                    } else {
                        txtBoxTimer.setVisibility(View.VISIBLE);
                        // Any running countdown is removed first, so a refetch never leaves two
                        // tBoxTimer chains lowering openBoxTime.
                        handler.removeCallbacks(tBoxTimer);
                        Message msg = new Message();
                        msg.what = TREASURE_BOX_TIMER;
                        if (tBoxInfo.getCanGet().equals("1")) {
                            canGet = true;
                            txtBoxTimer.setText("请领取！");
                            txtBoxTimer.setCompoundDrawablesWithIntrinsicBounds(R.drawable.box_timer_2, 0, 0, 0);
                        } else {
                            canGet = false;
                            txtBoxTimer.setCompoundDrawablesWithIntrinsicBounds(R.drawable.box_timer_1, 0, 0, 0);
                            openBoxTime = 1000L * Math.abs(Long.valueOf(tBoxInfo.getNextGetSeconds()));
                            // The message is sent only in the waiting case; in the claimable case
                            // the label stays still until it is tapped.
                            handler.sendMessage(msg);
                        }
                    }
                }
            }
        }, params);
    }

    /**
     * Fetches user info with the login token and, on errorCode "0", updates the guide, avatar
     * marker, coin and goods fields and the on-screen counts. It then broadcasts the store house
     * action so that screen can refresh too. Errors are ignored.
     */
    private void getCoinInfoFromNet() {

        Map<String, String> params = new HashMap<>();
        params.put("token", LocalData.getInstance().getUserLoginInfo().getToken());

        OkHttpClientManager.postAsyn("https://server.example/mkm/api/home/userInfo" , new OkHttpClientManager.ResultCallback<BaseDataResult<MyUserInfo>>() {
            @Override
            public void onError(Request request, Exception e) {

            }

            @Override
            public void onResponse(BaseDataResult<MyUserInfo> response) {

                if (response != null ) {

                     if (response.getErrorCode().equals("0")) {
                        // The user info is stored before the guide and the avatar marker, because
                        // they read need_novice_boot and the head image id from LocalData.
                        LocalData.getInstance().setMyUserInfo(response.getData());
                        yd();
                         setMyMarkerStyleUnEntitingXuanZhuan(0);
                        // The coin string is later passed to Integer.parseInt, so the server must
                        // send an integer here.
                        ownCoins = response.getData().getCoin();
                        setCoinsButton(ownCoins);

                        ownGoods = response.getData().getGoodsNum();

                        Message msg = new Message();
                        msg.what = UPDATE_USER_COIN_NUM;
                        handler.sendMessage(msg);
                        Intent intent = new Intent();
                        intent.setAction("StoreHouseMainActivity");
                        sendBroadcast(intent);
                    }


                }

            }
        }, params);


    }


    /**
     * 领取物品
     */
    private void getGoods(String put_list_id) {
        HashMap<String, String> params = new HashMap<>();
        params.put("token", LoginUtil.getToken());
        params.put("put_list_id",put_list_id);

        String url = BaseConstants.V_URL + "index/get-container";
        OkHttpClientManager.postAsyn(url, new OkHttpClientManager.ResultCallback<DataResult<MapInfo>>() {
            @Override
            public void onError(Request request, Exception e) {

            }
            @Override
            public void onResponse(DataResult<MapInfo> response) {
            }
        }, params);
    }




    /**
     * Checked by getMapInfoFromNet to skip requests while this fragment is added.
     */
    PlayFragmentDialog dialogTag;

    /**
     * Builds the full-screen reward dialog with a transparent window. builder.show() comes before
     * setContentView so the custom view replaces the default content. The dialog's views are
     * stored in fields used by openBoxPlayer and startGetCoinAnim. The animation starts after 500
     * ms, and coins and the next box state are refetched after 10 ms.
     */
    private void initGetGoldDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyDialogStyle);
            View view = LayoutInflater.from(this).inflate(R.layout.dialog_get_gold, null);
            imgGoldCoinBox = (ImageView) view.findViewById(R.id.img_gold_coin_box);
            imgGoldCoinBox.setOnClickListener(this);
            txtAddCoin = (TextView) view.findViewById(R.id.txt_add_coin);
        builder.setCancelable(true);
        getGoldDialog = builder.show();
        getGoldDialog.setContentView(view);
        getGoldDialog.setCanceledOnTouchOutside(true);
        getGoldDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
            WindowManager.LayoutParams wl = getGoldDialog.getWindow().getAttributes();
            wl.width = ScreenUtils.getWidth();// 设置宽度
            wl.height = ScreenUtils.getHeight();// 设置高度
        getGoldDialog.getWindow().setAttributes(wl);
        handler.postDelayed(openBoxPlayer, 500);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                getCoinInfoFromNet();
                getTreasureBoxTimer();
            }
        }, 10);

    }

    @Override
    public void onClick(View v) {

        // The message list opens with or without login, before the other buttons are checked.
        if (v.getId() == R.id.iv_card_msg){
            intent = new Intent(this, MessageListActivity.class);
            startActivity(intent);
            return;
        }


        if (v.getId() == R.id.chk_show_bulid) {
            aMap.showBuildings(((CheckBox) v).isChecked());
        } else if (v.getId() == R.id.iv_map_myloc) {
            try {
                // Without a fix the location client is destroyed and cleared, so setUpMap's call
                // to activate builds a fresh one; exceptions in this branch are only printed.
                if (aMap != null && myLocation == null) {
                    if (mlocationClient != null) {
                        mlocationClient.stopLocation();
                        mlocationClient.onDestroy();
                    }
                    mlocationClient = null;
                    setUpMap();
                    ToastUtils.show("定位失败重新定位");
                }
                aMap.animateCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(myLocation, 17, 45, 0)));
                // Passing 0 leaves the camera bearing out of the angle, matching the bearing-0
                // camera position just requested.
                setRotate(x_R, 0);
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else if (v.getId() == R.id.iv_nearby) {

            // The nearby screen opens without a login check; every button after this needs login.
            startActivity(new Intent(this,NearbyPersonActivity.class));

        } else if(LocalData.getInstance().isLogin()) {
            switch (v.getId()) {
                case R.id.img_scan:
                    if (CameraUtil.isCamera()) {
                        ARorER aRorER = ARorER.getInstance(myLocation, "");
                        // The dialog is shown only while the activity is not finishing, since
                        // showing a fragment from a finishing activity can fail.
                        if (!isFinishing()) {
                            aRorER.show(getSupportFragmentManager(), "");
                        }
                    }
                    break;
                case R.id.iv_main_card:
                    intent = new Intent(this, MyCardActivity.class);
                    startActivity(intent);
                    break;

                case R.id.iv_main_ranking:
                    intent = new Intent(this, RankingListActivity.class);
                    startActivity(intent);
                    break;
                case R.id.txt_box_timer: {
                    // A claim is attempted only in the claimable state; otherwise a toast says it
                    // is not yet time.
                    if (canGet) {
                        getGoldBoxTask();
                    } else {
                        ToastUtils.show("还未到领取时间哦");
                    }
                    break;
                }
            }
        } else {
            ToastUtils.show("请先登录");
            intent = new Intent(this, PwdLoginActivity.class);
            startActivity(intent);
        }
    }

    /**
     * Claims the timed box with the loading dialog shown. On errorCode "0", canGet is cleared and
     * the result stored. A non-empty goods list whose first item has cateCode "jb" opens the
     * reward dialog, and an empty list toasts and refetches the box state. Code "102" shows the
     * message and starts a new login.
     */
    private void getGoldBoxTask() {
        Map<String, String> params = new HashMap<>();
        params.put("token", LocalData.getInstance().getUserLoginInfo().getToken());
        getlDialog().show();

        OkHttpClientManager.postAsyn("https://server.example/mkm/api/activity/getTimeGoods", new OkHttpClientManager.ResultCallback<BaseDataResult<GetGoodsInfo>>() {
            @Override
            public void onError(Request request, Exception e) {

                getlDialog().dismiss();

            }

            @Override
            public void onResponse(BaseDataResult<GetGoodsInfo> response) {

                getlDialog().dismiss();

                if (response != null ) {
                   if (response.getErrorCode().equals("0")) {
                    canGet = false;
                    getGoodsInfo = response.getData();
                    if(response.getData() != null && response.getData().getGoods() != null && response.getData().getGoods().size() >0  ) {


                        if (response.getData().getGoods().get(0).getCateCode().equals("jb")) {
                            initGetGoldDialog();
                        }
                    }else {
                        ToastUtils.show("没领到任何物品哦");
                        getTreasureBoxTimer();
                    }

                  } else if(response.getErrorCode().equals("102")) {

                        ToastUtils.show(response.getErrorMsg());
                        BaseApplication.getInstance().reLogin(TreasureHuntMapActivity.this);
                    }
                }

            }
        }, params);

    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // A second back press within 2000 ms exits. With a toast at 0 ms, a press at 1500 ms exits
        // the app, and one at 2500 ms shows the toast again and resets the start time.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            long secondTime = System.currentTimeMillis();
            if (secondTime - firstTime > 2000) {
                Toast.makeText(BaseApplication.getInstance().getApplicationContext(), "再按一次就退出梦可梦", Toast.LENGTH_SHORT).show();
                firstTime = secondTime;// 更新firstTime
                return true;
            } else {
                BaseApplication.getInstance().exit();
                super.finish();
            }
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result code 200 means success for both requests: request 10 removes the claimed marker,
        // and request 20 refetches the box state.
        switch (requestCode) {
            case 10:
                if (resultCode == 200 && selMarker != null) selMarker.remove();
                break;
            case 20:
                if (resultCode == 200) getTreasureBoxTimer();
                break;
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Re-checks the guide each time the activity comes back, so the isYD step appears after
        // returning from another screen.
        yd();
    }


    /**
     * Inflates a fresh avatar view on each call and loads the user's head image into it by id.
     * Both load success and load failure call setStyle, so the marker is built with or without the
     * image; a cancelled load builds no marker.
     */
    public void setMyMarkerStyleUnEntitingXuanZhuan(float z) {

        view1 = View.inflate(this, R.layout.locationimage, null);

        imageView = (ImageView) view1.findViewById(R.id.iv_location);

        riv_head = (RoundImageView) view1.findViewById(R.id.riv_head);

        fl_location = (FrameLayout) view1.findViewById(R.id.fl_location);

        URL = LocalData.getInstance().getUserInfo().getHeadimgurl();

        imageLoader.displayImage("https://server.example/mkm/api/common/download?id="+ LocalData.getInstance().getMyUserInfo().getHeadImg(), riv_head, getOptions(), new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String s, View view) {

            }

            @Override
            public void onLoadingFailed(String s, View view, FailReason failReason) {

                setStyle(z);


            }

            @Override
            public void onLoadingComplete(String s, View view, Bitmap bitmap) {


                setStyle(z);

            }

            @Override
            public void onLoadingCancelled(String s, View view) {

            }
        });

    }




    /**
     * Shared style object; setStyle resets its anchor and makes the accuracy circle and border
     * transparent before each use.
     */
    MyLocationStyle myLocationStyle = new MyLocationStyle();
    /**
     * Title that marks the avatar marker, so onMarkerClick can ignore taps on it.
     */
    String mark = "定位图标";
    /**
     * Turns the avatar frame by z and applies the location style. The old avatar marker is
     * replaced only when a fix exists, so without one the current marker stays. fromView takes a
     * picture of the view as it is now, which is why this runs from the image loader callbacks,
     * after the head image is in place.
     */
    void setStyle(float z){
        fl_location.setRotation(z);
        myLocationStyle.anchor(0.5f,0.5f);
        myLocationStyle.strokeColor(Color.argb(0,0,0,0));// 设置圆形的边框颜色
        myLocationStyle.radiusFillColor(Color.argb(0,0,0,0));// 设置圆形的填充颜色
        aMap.setMyLocationStyle(myLocationStyle);

        if (myLocation != null && marker_myLoc != null) marker_myLoc.remove();
        // zIndex −10 keeps the avatar under the server markers, which use 10.
        if (myLocation != null)
            marker_myLoc = aMap.addMarker(new MarkerOptions()
                            .position(myLocation)
                            .zIndex(-10)
                            .anchor(0.5f,0.5f)
                            .title(mark)
         .icon(BitmapDescriptorFactory.fromView(view1)));
        setRotate(x_R,1);

    }

    /**
     * True when no claim request is in flight; isOpen clears it while a request runs and sets it
     * again on response or error.
     */
    boolean isInProcess = true;

    /**
     * "ar" claims without a camera only reset the flag. Otherwise a claim already in flight makes
     * this call return at once. Type "fb" claims a usend by id, and any other type claims a uar.
     * After the response, a non-200 status shows its message and the markers fragment is dismissed
     * after 280 ms.
     */
    private void isOpen(String type, final Usends usends, final Uars uars) throws Exception {

        if (type.equals("ar") && !CameraUtil.isCamera()) {
            isInProcess = true;
        } else {
            if (!isInProcess) return;
            isInProcess = false;
            Map<String, String> params = new HashMap<>();
            params.put("token", LoginUtil.getToken());
            String url;
            if (type.equals("fb")) {
                params.put("usend_id", usends.getId());
                url = BaseConstants.V_URL + "user/get-usend";
            } else {
                params.put("uar_id", uars.getUar_id());
                url = BaseConstants.V_URL + "user/get-uar";
            }
            OkHttpClientManager.postAsyn(url, new OkHttpClientManager.ResultCallback<DataResult<CInfo>>() {
                @Override
                public void onError(Request request, Exception e) {
                    isInProcess = true;
                }
                @Override
                public void onResponse(DataResult<CInfo> response) {
                    if (response != null) {
                        if (!response.getStatus().equals("200")) ToastUtils.show(response.getMsg(), response.getStatus());
                    }
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // dismissAllowingStateLoss lets the dismiss run even if the activity
                            // has already saved its state.
                            if (markersFragment != null) markersFragment.dismissAllowingStateLoss();
                        }
                    }, 280);
                    isInProcess = true;
                }
            }, params);
        }
    }

    /**
     * Dismissed by isOpen after a claim response when it is not null.
     */
    MarkersFragment markersFragment;

    @Override
    public void onResult(Extra danmu) {
        mExtras.add(danmu);
        mItemText.add(danmu.getMsg());
        bv_danmu.setData(mItemText);
        bv_danmu.openDanMu();
    }

    /**
     * Static so other components can deliver strip messages to the current instance; onCreate
     * overwrites it with each new instance.
     */
    public static IDanmn mIDanmn;

    private double getDistance(LatLng a, LatLng b) {
        double R = 6378140; // 地球半径
        double MLatA = 90 - a.latitude;
        double MLogA = a.longitude;
        double MLatB = 90 - b.latitude;
        double MLogB = b.longitude;
        return R * Math.acos(Math.sin(MLatA) * Math.sin(MLatB) * Math.cos(MLogA - MLogB) + Math.cos(MLatA) * Math.cos(MLatB)) * Math.PI / 180;
    }

    /**
     * Requests finalization and garbage collection; the runtime may treat both as hints.
     */
    void gc() {
        System.runFinalization();
        System.gc();
    }

    /**
     * Skips null and already recycled bitmaps, so passing the same bitmap twice, as when scaling
     * returns its input, recycles it only once.
     */
    void recycle(Bitmap... bitmap) {
        for (Bitmap b : bitmap) {
            if (b != null && !b.isRecycled()) {
                b.recycle();
            }
        }
    }


    /**
     * Needs myLocation and shows the loading dialog. On errorCode "0" it stores configInfo and
     * copies the sound ids and service phone into shared settings. It then shows or hides the
     * activity button and the box timer from their open flags. Failures dismiss the dialog and
     * show the error.
     */
    private void getConfigInfoFromNet() {
        getlDialog().show();
        HashMap<String, String> params = new HashMap<>();
        params.put("token", LocalData.getInstance().getUserLoginInfo().getToken());
        params.put("lat", String.valueOf(myLocation.latitude));
        params.put("lng", String.valueOf(myLocation.longitude));

        OkHttpClientManager.postAsyn("https://server.example/mkm/api/sys/config", new OkHttpClientManager.ResultCallback<BaseDataResult<ConfigInfo>>() {
            @Override
            public void onError(Request request, Exception e) {
                getlDialog().dismiss();

                ToastUtils.show(e.getMessage());
            }

            @Override
            public void onResponse(BaseDataResult<ConfigInfo> response) {
                getlDialog().dismiss();
                if (response.getErrorCode().equals("0")) {
                    configInfo = response.getData();
                    BaseConstants.sfx_pickup_coin = configInfo.getCoinAudio();
                    BaseConstants.sfx_open_container = configInfo.getOtherAudio();
                    LocalData.getInstance().setServicePhone(configInfo.getServiceTel());
                    String isShow = configInfo.getActIsOpen();

                    if (isShow != null && isShow.equals("1")) {
                        String url = "https://server.example/mkm/api/common/download?id=" + configInfo.getActImg();

                        // The button's tag is compared with the new image URL so that an image
                        // that does not match the tag is loaded again; the tag is set afterwards.
                        if (!iv_activity.getTag().toString().equals("" +url)) {
                            // The activity image takes the GIF path when its MIME ends in "gif";
                            // any other value goes to the image loader.
                            if (!configInfo.getActImgMime().endsWith("gif")) {
                                imageLoader.displayImage(url, iv_activity);
                            } else {
                                GifDownloadTask task = new GifDownloadTask(iv_activity);

                                task.setCallback(new GifDownloadTask.GifCallBack() {

                                    @Override
                                    public void onGifShown(GifDrawable drawable) {

                                    }
                                });
                                task.execute(new String[]{url, "gif"});
                            }
                        }

                            iv_activity.setTag(""+configInfo.getActImg());
                        iv_activity.setVisibility(View.VISIBLE);
                    } else
                        iv_activity.setVisibility(View.GONE);


                    String isbxShow = configInfo.getBxIsOpen();
                    if (isbxShow != null && isbxShow.equals("1")) {
                        // isGet makes this config response fetch the box state once more and then
                        // clears the flag, so later config responses skip that fetch.
                        if(isGet){
                            isGet=false;
                            getTreasureBoxTimer();

                        }
                        txtBoxTimer.setVisibility(View.VISIBLE);
                        Message msg = new Message();
                        msg.what = START_BOX_TIMER;
                        // START_BOX_TIMER fetches the box state only for a logged-in user, so
                        // logged-out users see the label without a countdown.
                        handler.sendMessage(msg);
                    } else
                        txtBoxTimer.setVisibility(View.GONE);
                } else
                    ToastUtils.show(response.getErrorMsg(), response.getErrorCode());
            }
        }, params);
    }

    String URL;


}
