/*
 * Shows a two-page friends screen: a ViewPager holding a MyFriendFragment and a NearbyFragment,
 * kept in step with a two-button RadioGroup above it. onCreate looks up the views first, then
 * wires the title-bar clicks, then builds the pages, because the later two steps use the view
 * references. Swiping to a page checks the matching radio button, and checking a button moves the
 * pager, so either control drives the other. The back icon closes the screen and the add icon
 * opens FriendApplicationActivity.
 */
package com.belrimex.koudaikamen.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.belrimex.base.BaseActivity;
import com.belrimex.koudaikamen.R;
import com.belrimex.koudaikamen.fragment.MyFriendFragment;
import com.belrimex.koudaikamen.fragment.NearbyFragment;

import java.util.ArrayList;

/**
 * 我的好友主页面
 */

public class MyFriendActivity extends BaseActivity implements View.OnClickListener {
    private ImageView titlebar_back;
    private ImageView iv_add_friend;
    private ImageView iv_friend_reddot;
    private RelativeLayout rl_title;
    private RadioButton rb_friend;
    private RadioButton rb_nearly_friend;
    private RadioGroup rg_friend;
    private ViewPager vp_friend;
    /**
     * Pages of the pager in display order: index 0 is the friend list and index 1 the nearby list,
     * matching the positions used by both listeners below.
     */
    private ArrayList<Fragment> mFragments;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_myfriend);

        initView();
        setListener();
        initFragment();
    }

    /**
     * Creates the fragments on each onCreate and hands them to a FragmentPagerAdapter that only
     * indexes this list, so getCount and the valid positions follow its size.
     */
    private void initFragment() {
        mFragments = new ArrayList<>();
        mFragments.add(new MyFriendFragment());
        mFragments.add(new NearbyFragment());

        vp_friend.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return mFragments.get(position);
            }

            @Override
            public int getCount() {
                return mFragments.size();
            }
        });
        vp_friend.setCurrentItem(0);
        vp_friend.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Any position other than 0 maps to the nearby button, which covers the only other
                // page.
                if (position == 0) {
                    rg_friend.check(R.id.rb_friend);
                } else {
                    rg_friend.check(R.id.rb_nearly_friend);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        rg_friend.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Ids not listed here leave the pager where it is.
                switch (checkedId) {
                    case R.id.rb_friend:
                        vp_friend.setCurrentItem(0);
                        break;
                    case R.id.rb_nearly_friend:
                        vp_friend.setCurrentItem(1);
                        break;
                }
            }
        });
    }

    private void setListener() {
        titlebar_back.setOnClickListener(this);
        iv_add_friend.setOnClickListener(this);
    }

    private void initView() {
        titlebar_back = (ImageView) findViewById(R.id.titlebar_back);
        iv_add_friend = (ImageView) findViewById(R.id.iv_add_friend);
        iv_friend_reddot = (ImageView) findViewById(R.id.iv_friend_reddot);
        rl_title = (RelativeLayout) findViewById(R.id.rl_title);
        rb_friend = (RadioButton) findViewById(R.id.rb_friend);
        rb_nearly_friend = (RadioButton) findViewById(R.id.rb_nearly_friend);
        rg_friend = (RadioGroup) findViewById(R.id.rg_friend);
        vp_friend = (ViewPager) findViewById(R.id.vp_friend);

    }

    /**
     * Handles the two title-bar icons registered in setListener, which are the only views given
     * this listener.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.titlebar_back:
                finish();
                break;
            case R.id.iv_add_friend:
                startActivity(new Intent(this, FriendApplicationActivity.class));
                break;

        }
    }
}
