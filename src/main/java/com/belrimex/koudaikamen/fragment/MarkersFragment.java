/*
 * Dialog that pages through MarkerFragment avatars in ascending order of the dis_s values.
 * getInstance1 supplies two TreeMaps whose keys are those values as strings. initView sorts the
 * values, looks each one up in the send map and then in the AR map, and builds one page per hit.
 * Pages come only from those two maps and the dis_s list; the u_sends and u_ars lists are read in
 * onCreate but initView does not use them. onStart turns the window into a centred, undimmed,
 * transparent popup, and page changes move the indicator.
 */
package com.belrimex.koudaikamen.fragment;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.belrimex.application.BaseApplication;
import com.belrimex.bean.Uars;
import com.belrimex.bean.Usends;
import com.belrimex.koudaikamen.R;
import com.belrimex.ui.PageIndicatorView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeMap;

public class MarkersFragment extends DialogFragment implements View.OnClickListener, ViewPager.OnPageChangeListener {
    private ViewPager vp;
    private PageIndicatorView view_page;
    public List<Fragment> fragments = new ArrayList<>();
    ArrayList<Usends> u_sends;
    ArrayList<Uars> u_ars;
    ArrayList<Double> dis_s;

    Handler handler = new Handler();

    TreeMap<String, Usends> usendsTreeMap;
    TreeMap<String, Uars> uarsTreeMap;

    /**
     * Each distance string is parsed with Double.valueOf, so a non-numeric entry throws
     * NumberFormatException and a null list throws NullPointerException.
     */
    public static MarkersFragment getInstance(ArrayList<Usends> u_sends, ArrayList<Uars> u_ars, ArrayList<String> dis_s) {
        MarkersFragment instance = new MarkersFragment();
        Bundle args = new Bundle();
        args.putSerializable("u_sends", u_sends);
        args.putSerializable("u_ars", u_ars);
        ArrayList<Double> distances = new ArrayList<>();
        for (String s : dis_s) {
            distances.add(Double.valueOf(s));
        }
        args.putSerializable("dis_s", distances);
        instance.setArguments(args);
        return instance;
    }

    /**
     * Keys must be in Double.toString form (for example "1.0", not "1") so that initView can find
     * them.
     */
    public static MarkersFragment getInstance1(TreeMap<String, Usends> usendsTreeMap, TreeMap<String, Uars> uarsTreeMap, ArrayList<Double> dis_s) {
        MarkersFragment instance = new MarkersFragment();
        Bundle args = new Bundle();
        args.putSerializable("usendsTreeMap", usendsTreeMap);
        args.putSerializable("uarsTreeMap", uarsTreeMap);
        args.putSerializable("dis_s", dis_s);
        instance.setArguments(args);
        return instance;
    }

    //回调接口
    private ICallBack callBack;

    public void setCallback(ICallBack callBack) {
        this.callBack = callBack;
    }

    /**
     * Keys the chosen factory did not set come back as null, so with getInstance both maps stay
     * null.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            u_sends = (ArrayList<Usends>) args.getSerializable("u_sends");
            u_ars = (ArrayList<Uars>) args.getSerializable("u_ars");
            dis_s = (ArrayList<Double>) args.getSerializable("dis_s");
            usendsTreeMap = (TreeMap<String, Usends>) args.getSerializable("usendsTreeMap");
            uarsTreeMap = (TreeMap<String, Uars>) args.getSerializable("uarsTreeMap");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Must run before the content view is created, which happens when the dialog is set up.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        View view = inflater.inflate(R.layout.fragment_markers, container);

        initView(view);
        return view;
    }


    private void initView(View view) {
        vp = (ViewPager) view.findViewById(R.id.vp);
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) vp.getLayoutParams();
        // Makes the pager square: with BaseApplication.w of 1080, both sides are 960.
        lp.height = BaseApplication.w - 120;
        lp.width = BaseApplication.w - 120;

        view_page = (PageIndicatorView) view.findViewById(R.id.view_page);

        // dis_s must not be null; after sorting, [3.5, 1.2] becomes [1.2, 3.5], so the lowest
        // value is the first page.
        Double[] ds = dis_s.toArray(new Double[dis_s.size()]);
        Arrays.sort(ds);

        for (int i = 0; i < ds.length; i++) {
            // Example: 1.2 gives the key "1.2". A key found in the send map wins over the AR map,
            // a key in neither map gives no page, and a repeated value gives the same record
            // twice.
            String key = "" + ds[i];
            if (usendsTreeMap != null && usendsTreeMap.get(key) != null) {
                fragments.add(MarkerFragment.newInstance(usendsTreeMap.get(key), null));
            } else if (uarsTreeMap != null && uarsTreeMap.get(key) != null) {
                fragments.add(MarkerFragment.newInstance(null, uarsTreeMap.get(key)));
            }
        }
        // A limit of the page count minus one keeps every page's fragment alive instead of
        // recreating it on swipe.
        vp.setOffscreenPageLimit(fragments.size() - 1);
        // The adapter only serves the fragments prebuilt above; the list is not changed after this
        // point.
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
        vp.setOnPageChangeListener(this);
        // The indicator's page count matches the pager's count.
        view_page.setTotalPage(fragments.size());
        view_page.setCurrentPage(0);
    }

    /**
     * Only the view with id btn_voice is handled, and it closes the dialog; every other id is
     * ignored.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_voice://取消
                dismiss();
                break;
            default:
                break;
        }
    }

    /**
     * The window exists by onStart, so its size, centring, zero dim and fully transparent
     * background are applied here, leaving only the pager visible.
     */
    @Override
    public void onStart() {
        super.onStart();

        WindowManager.LayoutParams layoutParams = getDialog().getWindow().getAttributes();
        //====设置背景宽、高
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        //====设置对话框的显示位置（居中)
        layoutParams.gravity = Gravity.CENTER;
        //设置背景灰色度底色//去掉dim
        layoutParams.dimAmount = 0.0f;

        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));
        getDialog().getWindow().setAttributes(layoutParams);
    }


    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Keeps the indicator in step with the swiped page.
        view_page.setCurrentPage(position % fragments.size());
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Receives a result string and a page position; it is stored through setCallback.
     */
    public interface ICallBack {
        public void handle(String result, int position);
    }
}
