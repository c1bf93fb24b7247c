/*
 * Shows four PreciousFragment pages for one friend in a ViewPager, kept in step with a RadioGroup.
 * newInstance stores friend_id in the arguments, and onCreateView reads it, wires the radio
 * listener and builds the pages. Checking a radio button moves the pager to the page with the same
 * child index, and selecting a page checks the button at that index. The radio children must
 * therefore be RadioButtons in page order.
 */
package com.belrimex.koudaikamen.fragment;

import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.belrimex.koudaikamen.R;

import java.util.ArrayList;
import java.util.List;

public class CangkuFragment extends BaseFragment implements ViewPager.OnPageChangeListener{
    private ViewPager vp;
    private RadioGroup rg;
    private String friend_id;
    public static CangkuFragment newInstance(String friend_id){
        CangkuFragment personFragment=new CangkuFragment();
        Bundle bdl=new Bundle();
        bdl.putString("friend_id",friend_id);
        personFragment.setArguments(bdl);
        return personFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v=inflater.inflate(R.layout.fragment_cangku, container,false);

        // Arguments are only present when the fragment is built through newInstance.
        friend_id=getArguments().getString("friend_id");
        initView(v);
        initData();
        return v;
    }


    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        Animation mAnimation;
        // Enter and exit both slide on the right edge, whatever transit is passed.
        if (enter) {
            mAnimation = AnimationUtils.loadAnimation(
                    getActivity(), R.anim.slide_in_from_right
            );
        } else {
            mAnimation = AnimationUtils.loadAnimation(
                    getActivity(), R.anim.slide_out_to_right
            );
        }
        return mAnimation;
    }
    void initView(View v){
        rg=(RadioGroup) v.findViewById(R.id.rg);
        vp=(ViewPager) v.findViewById(R.id.vp);
        rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
                // Finds the child index of the checked button and shows the pager page with that
                // index without a scroll animation. A child that is not a RadioButton fails the
                // cast; the error is printed and that child is skipped.
                for(int i=0;i<rg.getChildCount();i++) {
                    try {
                        if (checkedId == ((RadioButton) rg.getChildAt(i)).getId()) {
                            vp.setCurrentItem(i, false);
                            break;
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }

            }
        });
    }
    public List<Fragment> fragments=new ArrayList<>();
    void initData(){
        fragments.clear();

        // Pages carry the type ids 0, 2, 1, 3 in that order, so radio position 1 shows type 2 and
        // position 2 shows type 1.
        fragments.add(PreciousFragment.newInstance("0",friend_id));
        fragments.add(PreciousFragment.newInstance("2",friend_id));
        fragments.add(PreciousFragment.newInstance("1",friend_id));
        fragments.add(PreciousFragment.newInstance("3",friend_id));
        // A limit of size minus one, here 3, keeps every page alive off screen, so switching tabs
        // does not rebuild them.
        vp.setOffscreenPageLimit(fragments.size()-1);
        // The adapter hands back the instances held in fragments rather than creating new ones.
        vp.setAdapter(new FragmentStatePagerAdapter(getChildFragmentManager()) {
            @Override
            public int getCount() {
                return fragments.size();
            }

            @Override
            public Fragment getItem(int position) {
                return fragments.get(position);
            }
        });
        vp.setCurrentItem(0);
        // The listener is registered after page 0 is set, so that first selection does not call
        // back.
        vp.setOnPageChangeListener(this);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // setChecked fires the radio listener, which then asks for the page already shown. A
        // position with no RadioButton child throws; the error is caught and printed.
        try {
            ((RadioButton) rg.getChildAt(position)).setChecked(true);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

}
