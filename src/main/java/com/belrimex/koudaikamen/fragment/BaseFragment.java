/*
 * A base for the app's fragments that holds shared image-loading, dialog and title-bar fields,
 * plus a few helpers. getlDialog borrows the loading dialog of the host BaseActivity while
 * attached. setLastUpdateTime builds a label holding the current time, and Dp2Px converts
 * density-independent pixels to pixels.
 */
package com.belrimex.koudaikamen.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrimex.base.BaseActivity;
import com.belrimex.ui.BAlertDialog;
import com.belrimex.ui.LoadingDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.Date;

public class BaseFragment extends Fragment{

    public DisplayImageOptions options;
    protected boolean isinit = false;

    protected ImageLoader imageLoader = ImageLoader.getInstance();

    public LoadingDialog getlDialog() {
        // The cast expects the host to be a BaseActivity. While the fragment is detached, each
        // call returns a new dialog rather than a shared one.
        return (getActivity()!=null)? ((BaseActivity) getActivity()).getlDialog():new LoadingDialog();
    }

    protected LoadingDialog lDialog;
    protected BAlertDialog bAlertDialog;


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

    }

    @Override
    public void onResume() {

        super.onResume();
    }

    @Override
    public void onPause() {

        super.onPause();
    }

    protected Button titlebar_left;
    protected Button titlebar_right;
    protected LinearLayout titlebar;
    protected Button titlebar_back;
    protected TextView titlebar_name;
    public void onJPushReceive(Context context, Intent intent){}

    public String setLastUpdateTime(){
        String text = formatDateTime(System.currentTimeMillis());
        // Returns the fixed label followed by the current time in yyyy-MM-dd HH:mm form.
        return "最后更新时间 :" + text;
    }
    private String formatDateTime(long time) {
        // Zero maps to an empty string rather than to the epoch time.
        if (0 == time) {
            return "";
        }
        return mDateFormat.format(new Date(time));
    }
    private SimpleDateFormat mDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");

    private boolean instanceStateSaved;
    public int Dp2Px(Context context, float dp) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the cast rounds to the nearest pixel. For example, 10 dp at density
        // 2.75 gives 27.5 + 0.5 = 28.0, which casts to 28 px.
        return (int) (dp * scale + 0.5f);
    }
}
