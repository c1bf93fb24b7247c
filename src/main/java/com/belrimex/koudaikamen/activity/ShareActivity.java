/*
 * Runs a capture-and-share screen that switches between four pages: photo (0), video (1), voice
 * (2) and placing chosen goods on the map (3). A scroll-locked strip of radio buttons stays in
 * step with a non-swipeable ViewPager. One shared button's touches go to whichever page fragment
 * is showing. A finished capture stores its path in arPath and swaps the bottom bar for a
 * retake/use panel. "Use" uploads the file, then posts a topic carrying the returned id. The
 * settings dialog and the goods picker fill the recipient, duration, message and goods fields that
 * later requests and the publish dialog read.
 */
package com.belrimex.koudaikamen.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.belrimex.adapter.FragmentAdapter;
import com.belrimex.application.BaseApplication;
import com.belrimex.application.BaseConstants;
import com.belrimex.base.BaseActivity;
import com.belrimex.base.BaseDataResult;
import com.belrimex.base.DataResult;
import com.belrimex.bean.FileInfo;
import com.belrimex.bean.GoodListInfo;
import com.belrimex.bean.MapInfo;
import com.belrimex.koudaikamen.R;
import com.belrimex.koudaikamen.fragment.MapPutFragment;
import com.belrimex.koudaikamen.fragment.TakePicFragment;
import com.belrimex.koudaikamen.fragment.VideoFragment;
import com.belrimex.koudaikamen.fragment.VoiceFragments;
import com.belrimex.ui.CameraDialogFragment1;
import com.belrimex.ui.CircleProgressView2;
import com.belrimex.ui.NoScrollViewPager;
import com.belrimex.ui.ToastUtils;
import com.belrimex.util.GaoDeUtil;
import com.belrimex.util.LocalData;
import com.belrimex.util.LoginUtil;
import com.belrimex.util.NoDoubleClickListener;
import com.belrimex.util.OkHttpClientManager;
import com.squareup.okhttp.Call;
import com.squareup.okhttp.Request;
import com.xyz.utils.SortModel;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Hosts the share pages and keeps capture, upload and publish state in fields shared by the click
 * listener, the fragment callbacks and the network callbacks.
 */
public class ShareActivity extends BaseActivity {
    private NoScrollViewPager view_pager;
    // our radio button
    private RadioButton rb1;
    private RadioButton rb2;
    private RadioButton rb3;
    private RadioButton rb4;
    private RadioGroup rg;
    private CircleProgressView2 circleProgressbar;
    private Button btn_video;
    // picture
    private ImageView iv_pic;
    private ImageView iv_settings;
    private Button btn_retake;
    private Button btn_use;
    private LinearLayout btn_pic;
    private LinearLayout btn_settings;
    private TextView btn_cangku;
    private TextView btn_message;
    private LinearLayout v_bottom;
    private LinearLayout v_put;
    private LinearLayout v_success;
    private TextView v_left;
    private TextView v_right;
    private ImageButton ib_qiehuan;
    private ImageButton ib_close;
    private ImageButton ib_light;
    private HorizontalScrollView hsv;

    /**
     * Filled from a successful upload response; videoId becomes the "source" of the topic that
     * MyVideo posts.
     */
    String videoPath;
    String videoId;
    String filePath;
    private TextView tv_count;
    /**
     * Goods chosen in SelectPutInGoodActivity; the map page refuses to publish while it is empty,
     * and a publish callback clears it.
     */
    private ArrayList<GoodListInfo._Goods> checkedGoodsList = new ArrayList<>();
    /**
     * Longitude and latitude as strings from the location callback; they stay null until the first
     * fix arrives and are sent as they are.
     */
    String lnt;
    String lat;
    /**
     * Friends chosen in the settings dialog; when is_to_all is "1", an empty or null list blocks
     * the capture button.
     */
    public ArrayList<SortModel> mSelectedList;
    GaoDeUtil gaoDeUtil = new GaoDeUtil();
    /**
     * Set only after a successful topic post, and reported back to the caller as "1" or "0" when
     * the screen closes.
     */
    private boolean isFaBu = false;
    /**
     * Scroll offsets of the tab strip, one per page, filled after layout in initView. Each is that
     * button's center minus the first button's center. For example, with buttons 100 px wide, x
     * becomes {0, 100, 200, 300}.
     */
    int[] x = new int[4];
    /**
     * Default settings: valid_day "1" and is_to_all "0". The settings dialog overwrites them, and
     * the map publish callback restores them.
     */
    String valid_day = "1";
    String is_to_all = "0";
    private AlertDialog alertDialog;
    /**
     * Default share message shown in the publish dialog; the settings dialog may replace it.
     */
    String msg = "在梦可梦的世界里希望你玩的开心！";
    /**
     * One listener serves every clickable control and switches on view id; NoDoubleClickListener
     * filters rapid repeat clicks before onNoDoubleClick runs.
     */
    NoDoubleClickListener listener = new NoDoubleClickListener() {
        @Override
        protected void onNoDoubleClick(View v) {
            switch (v.getId()) {
                case R.id.ib_close:
                    // Closing reports result code 60 with whether anything was shared, the same as
                    // the back key.
                    if (isFaBu) {
                        setResult(60, new Intent().putExtra("isFaBu", "1"));
                        finish();
                    } else {
                        setResult(60, new Intent().putExtra("isFaBu", "0"));
                        finish();
                    }
                    break;
                case R.id.btn_retake://重新开拍
                    isUpLoadFile = false;
                    // Cancels any running upload so its callback cannot reopen the flow after a
                    // retake, then clears both paths so a stale file is not reused.
                    if (call != null)
                        call.cancel();
                    arPath = null;
                    ar_url = null;
                    v_success.setVisibility(View.GONE);
                    v_bottom.setVisibility(View.VISIBLE);
                    // btn_use is disabled while an upload runs; re-enabling it here lets the new
                    // capture be sent.
                    btn_use.setClickable(true);
                    voiceFragments.initText();
                    if (con_type == 0 && takePicFragment != null)
                        takePicFragment.startPreview();
                    break;
                case R.id.btn_use:
                    // Disabled until an upload or topic callback re-enables it, which blocks a
                    // second upload of the same file.
                    btn_use.setClickable(false);
                    getlDialog().show();
                    isUpLoadFile = true;
                    // Posting to the main-thread handler defers the upload until after this click
                    // returns; upLoadFile then reports back through handler.sendEmptyMessage.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                upLoadFile(arPath);
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    break;
                case R.id.btn_pic:
                    // The camera/gallery dialog is built once and reused; its callback treats the
                    // returned file as a finished capture.
                    if (cameraDialogFragment == null) {
                        cameraDialogFragment = CameraDialogFragment1.getInstance(0, "mkm.jpg");
                        cameraDialogFragment.setCallback(new CameraDialogFragment1.ICallBack() {

                            @Override
                            public void handleBitmap(String filepath) {
                                try {
                                    // Picked files are marked isZip, unlike direct captures whose
                                    // flag comes from TakePicFragment.
                                    isZip = true;
                                    arPath = filepath;
                                    v_success.setVisibility(View.VISIBLE);
                                    v_bottom.setVisibility(View.GONE);
                                    // Only the photo page shows a preview image of the picked
                                    // file.
                                    if (view_pager.getCurrentItem() == 0)
                                        takePicFragment.setIv(arPath);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }

                    // The photo page picks images; every other page asks for video.
                    String s = view_pager.getCurrentItem() == 0 ? "image/*" : "video/*";
                    cameraDialogFragment.setMimeType(s);
                    cameraDialogFragment.show(getSupportFragmentManager(), "cameraDialogFragment");
                    break;
                case R.id.btn_cangku:
                    Intent intent = new Intent(ShareActivity.this, SelectPutInGoodActivity.class);
                    // Passes the current selection so the picker can show what is already checked;
                    // the result returns with result code 606.
                    if (checkedGoodsList != null)
                        intent.putExtra("checkedGoodsList", checkedGoodsList);
                    startActivityForResult(intent, 202);
                    break;
                case R.id.btn_settings:
                    // The settings dialog is created lazily and reset to null after each
                    // successful share or publish, so the next open starts fresh from mapInfo.
                    if (fxActivity == null) {
                        fxActivity = FXActivity.getInstance(mapInfo);
                        fxActivity.setCallback(new FXActivity.ICallBack() {

                            @Override
                            public void handle(ArrayList<SortModel> mSelectedList,
                                               String valid_day, String is_to_all,
                                               String friend_json, String show_type, String msg) {

                                // Copies every setting from the dialog into this activity; the
                                // capture button, the AR request and the publish dialog read these
                                // fields.
                                ShareActivity.this.mSelectedList = mSelectedList;
                                ShareActivity.this.valid_day = valid_day;
                                ShareActivity.this.is_to_all = is_to_all;
                                ShareActivity.this.friend_json = friend_json;
                                ShareActivity.this.show_type = show_type;
                                ShareActivity.this.msg = msg;
                            }
                        });
                    }
                    // Capture pages 0–2 use settings type "fb" and the map page uses "tf"; stype
                    // stays null for any other page index.
                    String stype = null;
                    switch (view_pager.getCurrentItem()) {
                        case 0:
                        case 1:
                        case 2:
                            stype = "fb";
                            break;
                        case 3:
                            stype = "tf";
                            break;
                    }
                    fxActivity.setStype(stype);
                    // Some of the dialog's views are hidden on the map page and shown on the
                    // capture pages.
                    fxActivity.vis_gone(view_pager.getCurrentItem() == 3 ? View.GONE : View.VISIBLE);
                    fxActivity.setV_message(view_pager.getCurrentItem());
                    fxActivity.show(getSupportFragmentManager(), "fxActivity");
                    break;
                case R.id.ib_qiehuan:
                    try {
                        // The tag flips between "0" and "1" and is passed as the camera type to
                        // the current page. For example, tag "0" becomes "1", giving type 1. Pages
                        // other than photo and video ignore it.
                        ib_qiehuan.setTag(ib_qiehuan.getTag().equals("0") ? "1" : "0");
                        int type = ib_qiehuan.getTag().equals("0") ? 0 : 1;
                        switch (view_pager.getCurrentItem()) {
                            case 0:
                                takePicFragment.setType(type, true);
                                break;
                            case 1:
                                videoFragment.setType(type, true);
                                break;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case R.id.ib_light:
                    // The tag holds the light state. A click inverts it: "off" gives isOn true,
                    // which the current photo or video fragment receives before the tag and icon
                    // are updated.
                    boolean isOn = !ib_light.getTag().toString().equals("on");
                    if (con_type == 0 && takePicFragment != null)
                        takePicFragment.setLight(isOn);
                    if (con_type == 1 && videoFragment != null)
                        videoFragment.setLight(isOn);
                    ib_light.setTag(isOn ? "on" : "off");
                    ib_light.setImageResource(isOn ? R.drawable.sgd_1 : R.drawable.sgd);
                    break;
            }
        }
    };

    MapInfo mapInfo;
    FXActivity fxActivity;

    VideoFragment videoFragment;
    TakePicFragment takePicFragment;
    VoiceFragments voiceFragments;
    CameraDialogFragment1 cameraDialogFragment;
    MapPutFragment mapPutFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);

        // mapInfo from the launching intent is passed to the settings dialog when that dialog is
        // first created.
        if (getIntent().hasExtra("mapInfo") && mapInfo == null)
            mapInfo = (MapInfo) getIntent().getSerializableExtra("mapInfo");
        initView();
        initListener();
        // Starts location updates; the callback only stores coordinates, which the share requests
        // read later.
        gaoDeUtil.initLoc(this);
        gaoDeUtil.setCallback(new GaoDeUtil.ICallBack() {

            @Override
            public void handle(AMapLocation aMapLocation) {
                lnt = "" + aMapLocation.getLongitude();
                lat = "" + aMapLocation.getLatitude();
            }
        });
    }

    private void initView() {
        view_pager = (NoScrollViewPager) findViewById(R.id.view_pager);
        rb1 = (RadioButton) findViewById(R.id.rb1);
        rb2 = (RadioButton) findViewById(R.id.rb2);
        rb3 = (RadioButton) findViewById(R.id.rb3);
        rb4 = (RadioButton) findViewById(R.id.rb4);

        circleProgressbar = (CircleProgressView2) findViewById(R.id.circleProgressbar);
        circleProgressbar.setProgressNotInUiThread(0);
        btn_video = (Button) findViewById(R.id.btn_video);
        iv_pic = (ImageView) findViewById(R.id.iv_pic);
        btn_pic = (LinearLayout) findViewById(R.id.btn_pic);
        // The gallery button stays hidden until the photo page is selected.
        btn_pic.setVisibility(View.GONE);
        btn_pic.setOnClickListener(listener);
        iv_settings = (ImageView) findViewById(R.id.iv_settings);
        btn_settings = (LinearLayout) findViewById(R.id.btn_settings);

        btn_settings.setOnClickListener(listener);
        btn_cangku = (TextView) findViewById(R.id.btn_cangku);
        btn_cangku.setOnClickListener(listener);
        btn_message = (TextView) findViewById(R.id.btn_message);
        btn_message.setOnClickListener(listener);
        v_put = (LinearLayout) findViewById(R.id.v_put);
        rg = (RadioGroup) findViewById(R.id.rg);
        v_bottom = (LinearLayout) findViewById(R.id.v_bottom);
        v_left = (TextView) findViewById(R.id.v_left);
        hsv = (HorizontalScrollView) findViewById(R.id.hsv);

        v_right = (TextView) findViewById(R.id.v_right);
        btn_retake = (Button) findViewById(R.id.btn_retake);
        btn_retake.setOnClickListener(listener);
        btn_use = (Button) findViewById(R.id.btn_use);
        btn_use.setOnClickListener(listener);
        v_success = (LinearLayout) findViewById(R.id.v_success);
        ib_close = (ImageButton) findViewById(R.id.ib_close);
        ib_close.setOnClickListener(listener);
        ib_qiehuan = (ImageButton) findViewById(R.id.ib_qiehuan);
        ib_qiehuan.setOnClickListener(listener);
        // Initial tags: camera type "0" and light "off". The click handlers compare against these
        // exact strings.
        ib_qiehuan.setTag("0");
        ib_light = (ImageButton) findViewById(R.id.ib_light);
        ib_light.setOnClickListener(listener);
        ib_light.setTag("off");
        // Posted so the spacer widths and offsets are computed after layout, when the buttons have
        // measured widths; initData runs only then because onPageSelected reads x.
        view_pager.post(new Runnable() {
            @Override
            public void run() {
                // v_left is half the screen less half the first button and v_right is half the
                // screen, so the strip has room to scroll at both ends.
                v_left.getLayoutParams().width = BaseApplication.w / 2 - rb1.getWidth() / 2;
                v_right.getLayoutParams().width = BaseApplication.w / 2;
                // Runs over children 1 to count−2, the same children the pager uses as position+1.
                // With 100 px buttons, l goes −50, 50, 150…, and each x value is l minus half that
                // button's width.
                float l = -rb1.getWidth() / 2;
                for (int i = 1; i < rg.getChildCount() - 1; i++) {
                    l += rg.getChildAt(i).getWidth();
                    x[i - 1] = (int) (l - rg.getChildAt(i).getWidth() / 2);
                }
                initData();
            }
        });
        tv_tips = (TextView) findViewById(R.id.tv_tips);
        tv_count = (TextView) findViewById(R.id.tv_count);
    }

    /**
     * Creates the four page fragments, wires their callbacks to the shared capture state, and
     * attaches them to the pager in page order: photo, video, voice, map.
     */
    void initData() {

        videoFragment = VideoFragment.getInstance(System.currentTimeMillis() + "");
        takePicFragment = TakePicFragment.getInstance(System.currentTimeMillis() + "");
        voiceFragments = VoiceFragments.getInstance(System.currentTimeMillis() + "");
        mapPutFragment = MapPutFragment.newInstance();
        // The video fragment drives the shared circular progress view, which is reset to 0
        // whenever it reports back.
        videoFragment.setCircleProgressbar(circleProgressbar);
        videoFragment.setCallback(new VideoFragment.ICallBack() {
            @Override
            public void handle(String path) {
                circleProgressbar.setProgressNotInUiThread(0);
                // "off" only reports that the light went off, to keep the icon in sync; any other
                // value is the recorded file's path.
                if (path.equals("off")) {
                    ib_light.setTag("off");
                    ib_light.setImageResource(R.drawable.sgd);
                } else {
                    arPath = path;
                    v_success.setVisibility(View.VISIBLE);
                    v_bottom.setVisibility(View.GONE);
                }
            }
        });
        voiceFragments.setCallback(new VoiceFragments.ICallBack() {
            @Override
            public void handle(String path, int d) {
                // A negative d is ignored, so only results with d of 0 or more become the capture.
                if (d >= 0) {
                    arPath = path;
                    v_success.setVisibility(View.VISIBLE);
                    v_bottom.setVisibility(View.GONE);
                }
            }
        });
        takePicFragment.setCallback(new TakePicFragment.ICallBack() {

            @Override
            public void handle(String path) {
                // This overload only mirrors the fragment's light state in the shared light
                // button.
                if (path.equals("off")) {
                    ib_light.setTag("off");
                    ib_light.setImageResource(R.drawable.sgd);
                } else if (path.equals("on")) {
                    ib_light.setTag("on");
                    ib_light.setImageResource(R.drawable.sgd_1);
                }
            }

            @Override
            public void handle(String path, boolean iszip) {
                arPath = path;
                isZip = iszip;
                // A result flagged iszip does not show the retake/use panel here; others do at
                // once.
                if (!isZip) {
                    v_success.setVisibility(View.VISIBLE);
                    v_bottom.setVisibility(View.GONE);
                }
            }
        });
        mapPutFragment.setCallback(new MapPutFragment.ICallBack() {

            @Override
            public void handle(String path) {


                // After the map fragment reports back, all goods, friends and settings go back to
                // their defaults, and the badge is refreshed.
                checkedGoodsList.clear();
                mSelectedList = null;
                valid_day = "1";
                is_to_all = "0";
                msg = "在梦可梦的世界里希望你玩的开心！";
                fxActivity = null;
                setTv_count();

            }
        });
        try {
            List<String> titles = new ArrayList<String>();
            List<Fragment> fragments = new ArrayList<Fragment>();
            fragments.add(takePicFragment);
            fragments.add(videoFragment);
            fragments.add(voiceFragments);
            fragments.add(mapPutFragment);
            // adapter
            FragmentAdapter adapter = new FragmentAdapter(getSupportFragmentManager(), fragments, titles);
            view_pager.setAdapter(adapter);


            // Keeps all four pages alive, so switching pages does not destroy and recreate their
            // fragments.
            view_pager.setOffscreenPageLimit(fragments.size() - 1);
            view_pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {


                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    ((RadioButton) rg.getChildAt(position + 1)).setChecked(true);
                    hsv.smoothScrollTo(x[position], 0);
                    // Each page change throws away any pending capture and resets the camera type
                    // and controls, so a result from one page cannot be used on another.
                    ib_qiehuan.setTag("0");
                    arPath = null;
                    ar_url = null;
                    v_success.setVisibility(View.GONE);
                    v_bottom.setVisibility(View.VISIBLE);
                    btn_use.setClickable(true);
                    voiceFragments.initText();
                    tv_tips.setText(position == 0 ? tips : tips1);
                    // con_type records the capture page (0 photo, 1 video, 2 voice) and is sent by
                    // AR. The map page leaves it at the previous value.
                    switch (position) {
                        case 0:
                            con_type = 0;
                            btn_video.setText("");
                            takePicFragment.setType(0, false);
                            btn_pic.setVisibility(View.VISIBLE);
                            v_put.setVisibility(View.GONE);
                            ib_qiehuan.setVisibility(View.VISIBLE);
                            ib_light.setVisibility(View.VISIBLE);
                            btn_retake.setText("重拍");
                            break;
                        case 1:
                            // Turning to video always shows the light as off.
                            con_type = 1;

                            ib_light.setTag("off");
                            ib_light.setImageResource(R.drawable.sgd);
                            btn_video.setText("");
                            videoFragment.setType(0, false);
                            btn_pic.setVisibility(View.GONE);
                            v_put.setVisibility(View.GONE);
                            ib_qiehuan.setVisibility(View.VISIBLE);
                            ib_light.setVisibility(View.VISIBLE);
                            btn_retake.setText("重拍");
                            break;
                        case 2:
                            con_type = 2;
                            btn_video.setText("");
                            btn_pic.setVisibility(View.GONE);
                            v_put.setVisibility(View.GONE);
                            ib_qiehuan.setVisibility(View.INVISIBLE);
                            ib_light.setVisibility(View.INVISIBLE);
                            btn_retake.setText("重录");
                            break;
                        // On the map page the shared button becomes a confirm button, and the
                        // goods panel replaces the camera controls.
                        case 3:
                            btn_video.setText("确认\n投放");
                            btn_pic.setVisibility(View.GONE);
                            v_put.setVisibility(View.VISIBLE);
                            ib_qiehuan.setVisibility(View.INVISIBLE);
                            ib_light.setVisibility(View.INVISIBLE);
                            break;


                    }
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });
            // The page starts at 0, so moving to 1 fires onPageSelected and applies the video page
            // setup. The delayed scroll then brings the strip in line and reveals it.
            view_pager.setCurrentItem(1);
            view_pager.postDelayed(new Runnable() {
                @Override
                public void run() {
                    hsv.smoothScrollTo(x[1], 0);
                    hsv.setVisibility(View.VISIBLE);
                }
            }, 130);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    void initListener() {
        // Consuming every touch stops the user from scrolling the strip; only code moves it
        // through smoothScrollTo.
        hsv.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Each radio button's tag holds its page index as text, which is parsed to select
                // the page.
                int position = Integer.parseInt(group.findViewById(checkedId).getTag().toString());
                view_pager.setCurrentItem(position, true);
                hsv.smoothScrollTo(x[position], 0);
            }
        });
        btn_video.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                // On the video page a long press is forwarded to the fragment's own record button.
                // Returning false leaves the event unconsumed.
                if (view_pager.getCurrentItem() == 1)
                    videoFragment.btn_video.performLongClick();
                return false;
            }
        });
        btn_video.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // With send-to-friends on and no friends picked, the press is consumed with a
                    // warning, so no page starts capturing.
                    if (is_to_all.equals("1") && (mSelectedList == null || mSelectedList.size() == 0)) {
                        ToastUtils.show("请选择好友");
                        return true;
                    }
                }
                switch (view_pager.getCurrentItem()) {
                    case 0:
                        // A photo is taken on finger release, not on press.
                        if (is_to_all.equals("1") && (mSelectedList == null || mSelectedList.size() == 0))
                            return false;
                        if (event.getAction() == MotionEvent.ACTION_UP) {
                            takePicFragment.takepicture();
                        }
                        break;
                    case 1:
                        // Video and voice pages get the raw touch stream and decide for themselves
                        // when recording starts and stops.
                        videoFragment.setLocation(btn_video);
                        videoFragment.onToucher(v, event);
                        break;
                    case 2:
                        voiceFragments.onToucher(v, event);
                        break;
                    case 3:
                        // The map page needs at least one good. The warning is shown for every
                        // touch event while none are chosen.
                        if (checkedGoodsList == null || checkedGoodsList.size() == 0) {
                            ToastUtils.show("请选择物品");
                            return false;
                        }
                        if (is_to_all.equals("1") && (mSelectedList == null || mSelectedList.size() == 0))
                            return false;
                        // Releasing the button opens the publish confirmation dialog.
                        if (event.getAction() == MotionEvent.ACTION_UP) {
                            getMSGDialog().show();
                        }
                    break;
                }
                // Returning false lets the button's normal click and long-click handling continue.
                return false;
            }
        });
        btn_pic.setOnClickListener(listener);
    }

    /**
     * Created on the thread that builds the activity. Any message, whatever its what value,
     * triggers MyVideo; upLoadFile sends one after a successful upload.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            MyVideo();
        }
    };

    /**
     * Posts a topic referring to the uploaded file by videoId, with the stored coordinates. Only
     * errorCode "0" counts as success.
     */
    private void MyVideo() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("token", LocalData.getInstance().getUserLoginInfo().getToken());
        params.put("type", "3");
        params.put("source", videoId);
        params.put("content", "我上传了视频");
        params.put("lng", lnt);
        params.put("lat", lat);
        OkHttpClientManager.postAsyn("https://app.example/mkm/api/social/addTopic"
                , new OkHttpClientManager.ResultCallback<BaseDataResult>() {

                    @Override
                    public void onError(Request request, Exception e) {

                        btn_use.setClickable(true);
                        getlDialog().dismiss();
                    }

                    @Override
                    public void onResponse(BaseDataResult response) {
                        getlDialog().dismiss();
                        btn_use.setClickable(true);
                        String status = response.getErrorCode();
                        String msg = response.getErrorMsg();
                        // Success marks the screen as having shared, deducts the 2 announced coins
                        // from the shared balance string, and drops the settings dialog so it is
                        // rebuilt next time.
                        if (status.equals("0")) {
                            isFaBu = true;
                            ToastUtils.show("分享成功，消耗2个金币");
                            // For example, "10" becomes "8"; the balance is kept as text and
                            // parsed each time.
                            TreasureHuntMapActivity.ownCoins = "" + (Integer.parseInt(TreasureHuntMapActivity.ownCoins) - Integer.parseInt("2"));
                            v_success.setVisibility(View.GONE);
                            v_bottom.setVisibility(View.VISIBLE);
                            fxActivity = null;
                        } else {
                            ToastUtils.show(msg, status);
                        }

                    }
                }, params);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (gaoDeUtil != null)
            gaoDeUtil.onDestroy();
        isUpLoadFile = false;
        // Removes any pending upload-done message, so MyVideo cannot post after the screen is
        // gone, and cancels a running upload.
        handler.removeCallbacksAndMessages(null);
        if (call != null)
            call.cancel();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request codes 1–3 belong to the camera dialog, which handles its own results.
        if ((requestCode == 1 || requestCode == 2 || requestCode == 3) && cameraDialogFragment != null)
            cameraDialogFragment.onActivityResult(requestCode, resultCode, data);
        // The goods picker returns its selection under result code 606, whatever the request code.
        if (resultCode == 606) {
            checkedGoodsList = (ArrayList<GoodListInfo._Goods>) data.getSerializableExtra("checkedGoodsList");

            setTv_count();
        }


        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Shows the number of chosen goods as a badge, hidden when none are chosen; it expects a
     * non-null list.
     */
    void setTv_count() {
        if (checkedGoodsList.size() == 0) {
            tv_count.setText("");
            tv_count.setVisibility(View.GONE);
        } else {
            tv_count.setText(checkedGoodsList.size() + "");
            tv_count.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Starts at 2 and is overwritten when a page is selected; AR sends it as "con_type".
     */
    private int con_type = 2;
    String show_type = "2";
    String friend_json;
    String ar_url;
    /**
     * The running upload request, kept so a retake or onDestroy can cancel it.
     */
    Call call;
    private TextView tv_tips;
    String tips1 = "提示：请录制正当合法内容，否则或将负法律责任";
    String tips = "提示：请拍摄正当合法内容，否则或将负法律责任";

    /**
     * Sends the current capture settings, location and ar_url to user/usend. Status "200" clears
     * the capture, deducts the cost the server reports from the coin balance, and restores the
     * capture controls.
     */
    private void AR() {

        Map<String, String> params = new HashMap<String, String>();
        params.put("token", LoginUtil.getToken());
        params.put("con_type", con_type + ""); // 类型
        params.put("show_type", show_type); // 地图显示类型
        params.put("valid_day", valid_day); // 有效天数
        params.put("is_to_all", is_to_all);
        params.put("friend_json", friend_json);
        params.put("lnt", lnt);
        params.put("lat", lat);

        String s = BaseConstants.V_URL + "user/uar";

        String url = BaseConstants.V_URL + "user/usend";
        params.put("con_url", ar_url);

        OkHttpClientManager.postAsyn(url, new OkHttpClientManager.ResultCallback<DataResult<Rs>>() {

            @Override
            public void onError(Request request, Exception e) {

                btn_use.setClickable(true);
                getlDialog().dismiss();
            }

            @Override
            public void onResponse(DataResult<Rs> response) {
                getlDialog().dismiss();
                btn_use.setClickable(true);
                if (response != null) {

                    String status = response.getStatus();
                    String msg = response.getMsg();
                    if (status.equals("200")) {
                        ar_url = null;
                        arPath = null;
                        String c = response.getData().getCost();
                        ToastUtils.show("分享成功，消耗" + c + "个金币");
                        // For example, a balance of "10" with cost "3" becomes "7".
                        TreasureHuntMapActivity.ownCoins = "" + (Integer.parseInt(TreasureHuntMapActivity.ownCoins) - Integer.parseInt(c));
                        if (con_type == 0 && takePicFragment != null)
                            takePicFragment.startPreview();
                        v_success.setVisibility(View.GONE);
                        v_bottom.setVisibility(View.VISIBLE);
                        fxActivity = null;
                    } else {
                    	ToastUtils.show(msg, status);

                    }
                }
            }
        }, params);
    }

    /**
     * Response data of the usend request; cost is the coin amount as text.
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

    /**
     * Path of the current finished capture. It is cleared on retake, on page change, and after a
     * successful AR request.
     */
    String arPath;

    /**
     * Uploads the file as the multipart field "files" with no extra form params and keeps the Call
     * for cancellation. On success the loading dialog stays open, because MyVideo dismisses it
     * after the topic post.
     */
    protected void upLoadFile(final String filepath) throws IOException {

        OkHttpClientManager.Param[] params = new OkHttpClientManager.Param[0];
        call = OkHttpClientManager.postAsyn("https://app.example/mkm/api/common/upload", new OkHttpClientManager.ResultCallback<BaseDataResult<FileInfo>>() {

            @Override
            public void onError(Request request, Exception e) {

                btn_use.setClickable(true);
                getlDialog().dismiss();
            }

            @Override
            public void onResponse(BaseDataResult<FileInfo> response) {

                btn_use.setClickable(true);
                if (response != null) {
                    String status = response.getErrorCode();
                    String msg = response.getErrorMsg();
                    if (response.getErrorCode().equals("0")) {
                        // The returned path and id are stored first, because MyVideo reads videoId
                        // when the handler runs it.
                        videoPath = response.getData().getPath();
                        videoId = response.getData().getId();
                        handler.sendEmptyMessage(0);
                    } else {
                        ToastUtils.show("文件上传失败", status);
                        videoPath = null;
                        // On failure the loading dialog closes here, since MyVideo will not run.
                        getlDialog().dismiss();
                    }
                }
            }
        }, new File(filepath), "files", params);


    }

    boolean isUpLoadFile;
    boolean isZip;

    /**
     * Builds a new publish confirmation dialog on each call, showing the current message. Cancel
     * reopens settings, close just dismisses, and publish hands everything to the map fragment.
     */
    private AlertDialog getMSGDialog() {
        alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setCancelable(true);
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();
        // Returning true consumes every key, including back, so only the dialog's own buttons
        // close it.
        alertDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                }
                return true;
            }
        });
        Window window = alertDialog.getWindow();
        // The custom layout replaces the dialog's content after show(). The width is
        // BaseApplication.w less 40 dp, and the empty drawable drops the default frame.
        window.setContentView(R.layout.dialog_msg);
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = BaseApplication.w - Dp2Px(this, 40);
        window.setAttributes(params);
        window.setBackgroundDrawable(new BitmapDrawable());
        TextView tv_message = (TextView) window.findViewById(R.id.tv_message);
        tv_message.setText("您的留言:" + msg);
        window.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (alertDialog != null)
                    alertDialog.dismiss();
                // The short delay lets the dialog finish closing before the settings dialog opens.
                handler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        btn_settings.performClick();
                    }
                }, 100);
            }
        });
        window.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (alertDialog != null)
                    alertDialog.dismiss();
            }
        });
        window.findViewById(R.id.btn_publish).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Passes friends, goods, message, duration and audience to the map fragment; its
                // callback then resets these fields.
                mapPutFragment.uploadData(mSelectedList, checkedGoodsList, msg, valid_day, is_to_all);
                if (alertDialog != null)
                    alertDialog.dismiss();
            }
        });
        return alertDialog;
    }

    /**
     * Back behaves like the close button: result code 60 with isFaBu "1" after a successful share,
     * otherwise "0".
     */
    @Override
    public void onBackPressed() {
        if (isFaBu) {
            setResult(60, new Intent().putExtra("isFaBu", "1"));
            finish();
        } else {
            setResult(60, new Intent().putExtra("isFaBu", "0"));
            finish();
        }

    }
}
