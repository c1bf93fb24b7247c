/*
 * A dialog offering three ways to act on the map point it is given: a one-step put-in, a share
 * page and an AR screen. Each choice opens its screen with the MapInfo and then dismisses the
 * dialog. getInstance stores the MapInfo in the fragment arguments, and onCreate reads it back, so
 * it survives recreation by the framework. A cover image shows only on the first build, tracked
 * under the class name in LoginUtil, and hides when touched. onStart makes the window full screen
 * width, centred, undimmed and transparent.
 */
package com.belrimex.koudaikamen.activity;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.belrimex.bean.MapInfo;
import com.belrimex.koudaikamen.R;
import com.belrimex.util.LoginUtil;

/**
 * 功能:选择放入方式
 */
public class SelectPutInWayActivity extends DialogFragment{
    MapInfo mapInfo;
    ImageView iv_cover;

    public static SelectPutInWayActivity getInstance(MapInfo mapInfo) {
        SelectPutInWayActivity dialog = new SelectPutInWayActivity();
        Bundle data = new Bundle();
        data.putSerializable("MapInfo", mapInfo);
        dialog.setArguments(data);
        return dialog;
    }

    public void onCreate(Bundle args) {
        super.onCreate(args);
        Bundle data = getArguments();
        if (data!=null) {
            // If the dialog was made without getInstance, mapInfo stays null and each intent below
            // carries null.
            mapInfo=(MapInfo) data.getSerializable("MapInfo");
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Must run before the dialog's content view is set; Android rejects requestFeature after
        // that.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        View view = inflater.inflate(R.layout.activity_select_put_in_way, container);
        initView(view);
        return view;
    }

    void initView(View view){
        iv_cover=(ImageView) view.findViewById(R.id.iv_cover);
        iv_cover.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                iv_cover.setVisibility(View.GONE);
                // Returning false leaves the touch unconsumed by this listener after the cover is
                // hidden.
                return false;
            }
        });
        if (LoginUtil.getIsFirst(SelectPutInWayActivity.class.getName())) {
            iv_cover.setVisibility(View.VISIBLE);
            // The flag is cleared at once, so every later build of this dialog skips the cover.
            LoginUtil.saveIsFirst(SelectPutInWayActivity.class.getName(), false);
        }else{
            iv_cover.setVisibility(View.GONE);
        }
        view.findViewById(R.id.llayout_put_in).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(getActivity(),PutInOneStepActivity.class);
                intent.putExtra("mapInfo",mapInfo);
                startActivity(intent);
                // dismissAllowingStateLoss does not throw if the host activity has already saved
                // its state.
                dismissAllowingStateLoss();
            }
        });
        view.findViewById(R.id.llayout_publish).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), ShareActivity.class);
                intent.putExtra("mapInfo",mapInfo);
                startActivity(intent);
                dismissAllowingStateLoss();
            }
        });
        view.findViewById(R.id.ll_ar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), ARActivity.class);
                intent.putExtra("mapInfo", mapInfo);
                // Only this path adds the extra keyed "ar".
                intent.putExtra("ar", "ar");
                startActivity(intent);
                dismissAllowingStateLoss();
            }
        });

    }

    @Override
    public void onStart() {
        super.onStart();
        WindowManager.LayoutParams lp = getDialog().getWindow().getAttributes();
        lp.width = getActivity().getResources().getDisplayMetrics().widthPixels;
        lp.gravity = Gravity.CENTER;
        // A dim of 0 leaves the screen behind undarkened; the transparent drawable removes the
        // default window background.
        lp.dimAmount = 0.0f;
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));
        getDialog().getWindow().setAttributes(lp);
    }
}
