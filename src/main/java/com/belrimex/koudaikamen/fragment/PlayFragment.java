/*
 * Activity that shows one media item chosen by two launch extras, "url" and "type". Type "1" plays
 * the url as video. Type "2" plays it as audio through MediaManager while a GIF view is shown. Any
 * other value loads it into the image view. MediaManager is released when the activity is
 * destroyed.
 */
package com.belrimex.koudaikamen.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.VideoView;

import com.belrimex.base.BaseActivity;
import com.belrimex.koudaikamen.R;
import com.belrimex.util.MediaManager;

import pl.droidsonroids.gif.GifImageView;

/**
 * 媒资播放
 */
public class PlayFragment extends BaseActivity implements View.OnClickListener {
    /**
     * 定义一个回调接口
     */
    public interface ICallBack {
        public void handle(String nickNameLover, int loverId);
    }

    Handler handler = new Handler();


    //播放
    private VideoView vv;
    //播放音频
    private GifImageView gif;
    //播放大图
    private ImageView iv;
    private String url;
    private String type;
    private ICallBack callBack;

    public void setCallback(ICallBack callback) {
        callBack = callback;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_play);
        // Without a url extra, url and type both stay null, so initView falls through to the image
        // branch.
        if (getIntent().hasExtra("url")) {
            url = getIntent().getStringExtra("url");
            Log.i("5555555555", url);
            type = getIntent().getStringExtra("type");
        }
        initView();
    }

    private void initView() {
        vv = (VideoView) findViewById(R.id.vv);
        gif = (GifImageView) findViewById(R.id.gif);
        iv = (ImageView) findViewById(R.id.iv);
        // Each branch hides the other views; in the image branch the image view keeps the
        // visibility set in the layout.
        if ("1".equals(type)) {
            gif.setVisibility(View.GONE);
            vv.setVisibility(View.VISIBLE);
            iv.setVisibility(View.GONE);
            vv.resume();
            vv.setVideoURI(Uri.parse(url));
            vv.start();
        } else if ("2".equals(type)) {
            gif.setVisibility(View.VISIBLE);
            vv.setVisibility(View.GONE);
            iv.setVisibility(View.GONE);
            MediaManager.playSound(this, url, null);
        } else {
            vv.setVisibility(View.GONE);
            gif.setVisibility(View.GONE);
            imageLoader.displayImage(url, iv);
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {

        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the MediaManager playback started for type "2".
        MediaManager.release();
    }
}
