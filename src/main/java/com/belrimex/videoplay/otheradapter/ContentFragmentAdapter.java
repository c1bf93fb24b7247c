package com.belrimex.videoplay.otheradapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages of fragments for the video feed. The pager tells each page through setUserVisibleHint
 * whether it is the one shown, which starts and stops its player. Build it with Holder.
 */
public class ContentFragmentAdapter extends FragmentStatePagerAdapter {

    private final List<Fragment> fragments;

    private ContentFragmentAdapter(FragmentManager fm, List<Fragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    /**
     * Collects the pages, then set() makes the adapter.
     */
    public static class Holder {
        private final FragmentManager fragmentManager;
        private final List<Fragment> fragments = new ArrayList<>();

        public Holder(FragmentManager fragmentManager) {
            this.fragmentManager = fragmentManager;
        }

        public Holder add(Fragment fragment) {
            fragments.add(fragment);
            return this;
        }

        public ContentFragmentAdapter set() {
            return new ContentFragmentAdapter(fragmentManager, fragments);
        }
    }
}
