package com.belrimex.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.belrimex.koudaikamen.R;

import java.util.List;

/**
 * Shows one of the fragments in the container: the one whose radio button (child i of the group
 * for fragment i) is checked, starting with fragment index. Fragments are added on first show and
 * then only shown and hidden, so each keeps its state. With anim set, a switch slides the pages.
 */
public class FragmentTabAdapter implements RadioGroup.OnCheckedChangeListener {
    private final FragmentActivity activity;
    private final List<Fragment> fragments;
    private final int fragmentContentId;
    private final RadioGroup rgs;
    private final boolean anim;
    private int currentTab;

    public FragmentTabAdapter(FragmentActivity activity, List<Fragment> fragments, int fragmentContentId,
                              RadioGroup rgs, int index, boolean anim) {
        this.activity = activity;
        this.fragments = fragments;
        this.fragmentContentId = fragmentContentId;
        this.rgs = rgs;
        this.anim = anim;
        this.currentTab = index;
        FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
        ft.add(fragmentContentId, fragments.get(index));
        ft.commitAllowingStateLoss();
        if (index < rgs.getChildCount() && rgs.getChildAt(index) instanceof RadioButton) {
            ((RadioButton) rgs.getChildAt(index)).setChecked(true);
        }
        rgs.setOnCheckedChangeListener(this);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        for (int i = 0; i < rgs.getChildCount() && i < fragments.size(); i++) {
            if (rgs.getChildAt(i).getId() == checkedId) {
                if (i != currentTab) {
                    showTab(i);
                }
                return;
            }
        }
    }

    private void showTab(int index) {
        FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
        if (anim) {
            if (index > currentTab) {
                ft.setCustomAnimations(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
            } else {
                ft.setCustomAnimations(R.anim.slide_in_from_left, R.anim.slide_out_to_right);
            }
        }
        Fragment next = fragments.get(index);
        ft.hide(fragments.get(currentTab));
        if (next.isAdded()) {
            ft.show(next);
        } else {
            ft.add(fragmentContentId, next);
        }
        ft.commitAllowingStateLoss();
        currentTab = index;
    }
}
