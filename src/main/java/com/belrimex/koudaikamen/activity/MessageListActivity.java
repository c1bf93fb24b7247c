/*
 * Builds the message screen: title bar, a one-time cover image for the first visit, and two
 * MessageListFragment pages handed to FragmentTabAdapter together with a radio group that stays
 * hidden. The first-visit state is kept through LoginUtil under this class's name, so the cover
 * shows on one visit only.
 */
package com.belrimex.koudaikamen.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioGroup;

import com.belrimex.adapter.FragmentTabAdapter;
import com.belrimex.application.BaseConstants;
import com.belrimex.base.BaseActivity;
import com.belrimex.koudaikamen.R;
import com.belrimex.koudaikamen.fragment.MessageListFragment;
import com.belrimex.util.LoginUtil;

import java.util.ArrayList;
import java.util.List;

public class MessageListActivity extends BaseActivity {
    private RadioGroup rg;
    ImageView iv_cover;
    public List<Fragment> fragments = new ArrayList<Fragment>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message);
        setView();
        initData();
    }

    private void setView(){
        setBack(null);
        setTitle("消息");
        iv_cover=(ImageView)findViewById(R.id.iv_cover);
        iv_cover.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                iv_cover.setVisibility(View.GONE);
                // Returning false leaves the touch unconsumed, so the views underneath still
                // receive it while the cover disappears.
                return false;
            }
        });
        rg=(RadioGroup)findViewById(R.id.rg);
        rg.setVisibility(View.GONE);
        // The flag is cleared at once, before the delayed show runs, so leaving the screen within
        // 500 ms still counts as having seen the cover.
        if(LoginUtil.getIsFirst(MessageListActivity.class.getName())){
            iv_cover.postDelayed(new Runnable() {
                @Override
                public void run() {
                    iv_cover.setVisibility(View.VISIBLE);

                }
            }, 500);
            LoginUtil.saveIsFirst(MessageListActivity.class.getName(),false);
        }else {
            iv_cover.setVisibility(View.GONE);
        }
    }
    void initData(){
        // Both pages are created with the same empty argument.
        fragments.add(MessageListFragment.newInstance(""));
        fragments.add(MessageListFragment.newInstance(""));
        new FragmentTabAdapter(this, fragments, R.id.realtabcontent, rg, BaseConstants.index,false);
    }
}
