/*
 * Lets the user pick goods on four pages in a ViewPager that stays in step with a RadioGroup. Each
 * page is a ShowPutInGoodsFragment created with a type code and the logged-in user's id. The
 * picked goods are kept in the static checkedGoodsList. The next button does one of two things. If
 * the activity was opened with a list, it hands the choice back as a result. Otherwise it turns
 * each good into a PushGoodsInfo with a put count of 1 and opens ConfirmPutActivity with them as
 * JSON.
 */
package com.belrimex.koudaikamen.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.belrimex.base.BaseActivity;
import com.belrimex.bean.GoodListInfo;
import com.belrimex.bean.PushGoodsInfo;
import com.belrimex.koudaikamen.R;
import com.belrimex.koudaikamen.fragment.ShowPutInGoodsFragment;
import com.belrimex.util.LocalData;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class SelectPutInGoodActivity extends BaseActivity implements View.OnClickListener,ViewPager.OnPageChangeListener{
    private ViewPager vp;

    /**
     * Static, so one list serves every instance of this activity and outlives each one; onCreate
     * clears it before each use.
     */
    public static ArrayList<GoodListInfo._Goods> checkedGoodsList = new ArrayList<>();

    private RadioGroup rg;
    private Button btn_next;
    private ShowPutInGoodsFragment sp;
    /**
     * Pages in pager order: page index i matches the i-th child of rg, and both page listeners
     * rely on that pairing.
     */
    public List<Fragment> fragments = new ArrayList<>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_put_in_good);
        // The choice starts from the caller's list (put-in step 1, share page 4), else from none.
        checkedGoodsList.clear();
        if (getIntent().hasExtra("checkedGoodsList")) {
            // The cast is unchecked: the extra must be an ArrayList, or a ClassCastException ends
            // onCreate.
            checkedGoodsList.addAll((ArrayList<GoodListInfo._Goods>) getIntent().getSerializableExtra("checkedGoodsList"));
        }
        // initView must run first, because initData uses vp, which initView looks up.
        initView();
        initData();
    }

    private void initView() {
        setBack(null);
        rg = (RadioGroup) findViewById(R.id.gps_radio_group);
        vp=(ViewPager)findViewById(R.id.vp);
        btn_next = (Button) findViewById(R.id.btn_next);
        btn_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty choice only shows a toast and stays on this page.
                if (checkedGoodsList.size() == 0) {
                    Toast.makeText(SelectPutInGoodActivity.this, "您还没选择物品哟!", Toast.LENGTH_SHORT).show();
                } else if (getIntent().hasExtra("checkedGoodsList")) {
                    // Opened with a list (put-in step 1, share page 4): the choice goes back as 606.
                    setResult(606, new Intent().putExtra("checkedGoodsList", new ArrayList<>(checkedGoodsList)));
                    finish();
                } else if(checkedGoodsList.size() > 0) {
                    ArrayList<PushGoodsInfo> list = new ArrayList<>();
                    for (int i = 0; i < checkedGoodsList.size(); i++) {
                        PushGoodsInfo goodsInfo = new PushGoodsInfo();
                        goodsInfo.setPutCount(1);
                        goodsInfo.setUserGoodsId(checkedGoodsList.get(i).getUser_goods_id());
                        list.add(goodsInfo);
                    }
                    Intent intent = new Intent();
                    intent.setClass(SelectPutInGoodActivity.this, ConfirmPutActivity.class);
                    intent.putExtra("putGoodsJson", new Gson().toJson(list));
                    // This activity is not finished here, so backing out of ConfirmPutActivity
                    // returns to the selection.
                    startActivity(intent);
                }
            }
        });
        rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                // Finds the page by child index. A child that is not a RadioButton throws
                // ClassCastException, which is caught, and the loop goes on to the next child.
                for (int i =0;i<rg.getChildCount();i++){
                    try {
                        RadioButton rb=(RadioButton)rg.getChildAt(i);
                        if(checkedId==rb.getId()){
                            // false jumps to the page without the scroll animation.
                            vp.setCurrentItem(i,false);
                            return;
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }

                }
            }
        });
    }


    void initData() {

        String user_id = LocalData.getInstance().getUserLoginInfo().getUserid();
        // Type codes are added in the order 0, 2, 1, 3, so page index and type code differ. For
        // example, page 1 loads type "2" and page 2 loads type "1".
        fragments.add(ShowPutInGoodsFragment.newInstance("0",user_id));
        fragments.add(ShowPutInGoodsFragment.newInstance("2",user_id));
        fragments.add(ShowPutInGoodsFragment.newInstance("1",user_id));
        fragments.add(ShowPutInGoodsFragment.newInstance("3",user_id));

        //设置预加载的view数，
        vp.setOffscreenPageLimit(fragments.size()-1);
        vp.setAdapter(new FragmentStatePagerAdapter(getSupportFragmentManager()) {
            @Override
            public int getCount() {
                return fragments.size();
            }

            @Override
            public Fragment getItem(int arg0) {
                // Returns the prebuilt instance from fragments instead of making a new one.
                return fragments.get(arg0);
            }
        });
        vp.setCurrentItem(0);

        vp.setOnPageChangeListener(this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        try {
            // Checking radio child i calls the group listener back. It finds page i, which is
            // already current, and stops there.
            RadioButton rb=(RadioButton) rg.getChildAt(position);
            rb.setChecked(true);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
