/*
 * Shows the voice-publishing layout with only the back control set up, and swaps its title-bar
 * back icon for the white one.
 */
package com.belrimex.koudaikamen.activity;

import android.os.Bundle;
import android.widget.ImageView;

import com.belrimex.base.BaseActivity;
import com.belrimex.koudaikamen.R;

/**
 * 发布 语音
 */
public class PublishVoiceActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_publish_voice);

        initView();
    }

    private void initView() {
        setBack(null);
        ((ImageView) findViewById(R.id.titlebar_back)).setImageResource(R.drawable.back_white);
    }
}
