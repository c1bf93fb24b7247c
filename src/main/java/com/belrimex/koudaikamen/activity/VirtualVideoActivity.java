/*
 * Shows nearby videos in a vertical pager. onCreate binds the views, reads the "lat" and "lng"
 * extras, posts the nearby-topic request and attaches the title bar listeners. A response with
 * error code "0" either shows an empty-state tip or fills the pager with one ContentFragment per
 * item. The camera icon requests camera and audio permissions and opens SmallVideoActivity for a
 * result with request code 60. Playback is released on pause, and the back key goes to the player
 * first.
 */
package com.belrimex.koudaikamen.activity;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.view.PagerAdapter;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrimex.base.BaseActivity;
import com.belrimex.base.BaseDataResult;
import com.belrimex.koudaikamen.R;
import com.belrimex.ui.ToastUtils;
import com.belrimex.util.CameraUtil;
import com.belrimex.util.LocalData;
import com.belrimex.util.OkHttpClientManager;
import com.belrimex.videoplay.JZVideoPlayer;
import com.belrimex.videoplay.otheradapter.ContentFragment;
import com.belrimex.videoplay.otheradapter.ContentFragmentAdapter;
import com.belrimex.videoplay.otheradapter.VerticalViewPager;
import com.belrimex.videoplay.otheradapter.VideoInfo;
import com.squareup.okhttp.Request;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 视频
 */

public class VirtualVideoActivity extends BaseActivity implements View.OnClickListener {
    private ArrayList<VideoInfo> videoInfoArrayList=new ArrayList<>();
    private ImageView titlebar_back;
    private ImageView titlebar_shipin;
    private VerticalViewPager viewPager;
    private PagerAdapter adapter;
    private TextView tv_tip;
    int pageIndex=1;
    int pagesize=100;
    private double lat=0.0;
    private double lng=0.0;
    private FrameLayout fl_root;
    private String mLat;
    private String mLng;
    /**
     * Posts token, coordinates, type "3", page 1 and limit 100 asynchronously. The callback
     * replaces the whole list rather than appending to it.
     */
    private void getVideoData() {
        Map<String,String>params=new HashMap<>();
        params.put("token",LocalData.getInstance().getUserLoginInfo().getToken());
        params.put("lat",mLat);
        params.put("lng",mLng);
        params.put("type","3");
        params.put("page",""+pageIndex);
        params.put("limit",""+pagesize);
        String url= "https://api.example/mkm/api/social/nearTopic";
        OkHttpClientManager.postAsyn(url,new OkHttpClientManager.ResultCallback<BaseDataResult<ArrayList<VideoInfo>>>(){
            @Override
            public void onError(Request request, Exception e) {
            }
            @Override
            public void onResponse(BaseDataResult<ArrayList<VideoInfo>> response) {
                if (response!=null){
                    // The error code is compared as the string "0". Any other code only shows the
                    // server's message in a toast.
                    if (response.getErrorCode().equals("0")) {
                        videoInfoArrayList = response.getData();
                        // An empty list turns the background dark gray and shows the tip instead
                        // of building the pager.
                        if (videoInfoArrayList.size()<1){
                            fl_root.setBackgroundResource(R.color.gray_dark);
                            tv_tip.setVisibility(View.VISIBLE);
                        }else {
                            initViewPager();
                        }
                    }else {
                        ToastUtils.show(response.getErrorMsg());
                    }
                }
            }
        },params);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_virtual_video);
        initView();
        // getExtras must not be null here. A missing key falls back to an empty string.
        mLat=getIntent().getExtras().getString("lat","");
        mLng=getIntent().getExtras().getString("lng","");
        Log.i("TAG",""+mLat);
        // The coordinates are read before the request that sends them. The request returns at
        // once, and the pager is built later in its callback.
        getVideoData();
        initListener();
    }


    /**
     * Each fragment gets its item, its position and the coordinates. Double.parseDouble needs lat
     * and lng to be numeric strings, because an empty or missing value throws
     * NumberFormatException here.
     */
    private void initViewPager() {
        ContentFragmentAdapter.Holder adapterHolder = new ContentFragmentAdapter.Holder(getSupportFragmentManager());
        for (int j = 0; j <videoInfoArrayList.size() ; j++) {
            adapterHolder.add(ContentFragment.newInstance(videoInfoArrayList.get(j), j,Double.parseDouble(mLat),Double.parseDouble(mLng)));
        }
        adapter = adapterHolder.set();
        viewPager.setAdapter(adapter);
        viewPager.setOverScrollMode(View.OVER_SCROLL_NEVER);
        viewPager.setOffscreenPageLimit(0);
    }
    @Override
    public void onBackPressed() {
        // The activity's default back handling runs only when the player does not take the back
        // press itself.
        if (!JZVideoPlayer.backPress()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Releases every player when the screen is paused, so playback does not continue in the
        // background.
        JZVideoPlayer.releaseAllVideos();
    }

    private void initView() {
        titlebar_back=(ImageView)findViewById(R.id.titlebar_back);
        titlebar_shipin=(ImageView)findViewById(R.id.titlebar_shipin);
        viewPager=(VerticalViewPager)findViewById(R.id.vertical_viewpager);
        tv_tip=(TextView)findViewById(R.id.tv_tip);
        fl_root=(FrameLayout)findViewById(R.id.fl_root);
    }

    private void initListener() {
        titlebar_back.setOnClickListener(this);
        titlebar_shipin.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.titlebar_back:
                finish();
                break;
            case R.id.titlebar_shipin:
                // requestPermissions returns at once, so the checks below run against the
                // permissions already held at the time of the tap.
                requestCameraPermission();
                if (CameraUtil.isCamera() && CameraUtil.isVoicePermission()) {
                    Intent intent1 = new Intent(this, SmallVideoActivity.class);
                    intent1.putExtra("lat", ""+mLat);
                    intent1.putExtra("lng", ""+mLng);
                    startActivityForResult(intent1, 60);
                }
                break;
        }
    }
    private static final int REQUEST_CAMERA = 0;
    private int mCurrentapiVersion;

    private void requestCameraPermission() {
        // Both branches request the same camera and audio permissions, so the rationale check does
        // not change what is asked for.
        if (ActivityCompat.shouldShowRequestPermissionRationale(
                this, Manifest.permission.CAMERA)) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO},
                    REQUEST_CAMERA);
        } else {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO},
                    REQUEST_CAMERA);
        }
    }

    private boolean isStart=false;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any returned result, whatever its request code, sets isStart before being passed to the
        // base class.
        isStart=true;
        super.onActivityResult(requestCode, resultCode, data);
    }
}
