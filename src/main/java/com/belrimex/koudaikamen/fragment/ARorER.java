/*
 * A dialog fragment that starts either an AR screen or the CaptureActivity screen. getInstance
 * packs a location and an id into the arguments, and onCreate reads them back. initView wires both
 * buttons, then hides the view and clicks the AR button at once, so the AR request starts as soon
 * as the view is built. The request runs through a MainActivity instance whose callback rewrites
 * each item's addresses, starts the AR activity with the list and location, and dismisses the
 * dialog. onStart makes the window full width, centred, undimmed and transparent.
 */
package com.belrimex.koudaikamen.fragment;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.amap.api.maps.model.LatLng;
import com.belrimex.ar.MainActivity;
import com.belrimex.base.BaseDataResult;
import com.belrimex.bean.ArsInfo;
import com.belrimex.koudaikamen.R;
import com.belrimex.koudaikamen.activity.CaptureActivity;
import com.belrimex.util.CameraUtil;
import com.belrimex.util.NoDoubleClickListener;

import java.util.ArrayList;

public class ARorER extends DialogFragment {

    /**
     * Holds the id from the arguments; it stays empty when the fragment was built without
     * arguments.
     */
    private String mId="";
    LatLng myLocation;
    public static ARorER getInstance(LatLng myLocation, String id){
        ARorER instance=new ARorER();
        Bundle bdl=new Bundle();
        bdl.putParcelable("latLng",myLocation);
        bdl.putString("id",id);
        instance.setArguments(bdl);
        return instance;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bdl=getArguments();
        if(bdl!=null){
            mId=bdl.getString("id");
            myLocation=bdl.getParcelable("latLng");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Window features must be requested before the dialog's content is added, and
        // DialogFragment adds the content only after this method returns.
        getDialog().getWindow().requestFeature(STYLE_NO_TITLE);
        View v=inflater.inflate(R.layout.fragment_arorer, container);
        initView(v);
        return v;
    }

    void initView(View v){
        v.findViewById(R.id.iv_ar).setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                MainActivity ma=new MainActivity();
                ma.setOnResponser(new MainActivity.OnResponser() {
                    @Override
                    public void response(BaseDataResult<ArrayList<ArsInfo>> o) {
                        // Without a camera the dialog is only dismissed.
                        if(CameraUtil.isCamera()) {
                            if (o == null) {
                                dismissAllowingStateLoss();
                                return;
                            }
                            if (o.getData() != null && o.getData().size() > 0) {
                                for (int i = 0; i < o.getData().size(); i++) {
                                    // A non-empty ArUrl is treated as a download id and replaced
                                    // by a full download address; an empty one is left empty.
                                    if (!o.getData().get(i).getArUrl().equals("")) {
                                        o.getData().get(i).setArUrl("https://download.example/api/common/download?id=" + o.getData().get(i).getArUrl());
                                    }
                                    // The raw picture id is copied to the file name before PicUrl
                                    // is rewritten, so this order keeps the bare id available.
                                    o.getData().get(i).setFileName(o.getData().get(i).getPicUrl());
                                    o.getData().get(i).setPicUrl("https://download.example/api/common/download?id=" + o.getData().get(i).getPicUrl());
                                }
                            }
                            // Data may be null when the response carried no list; it is passed on
                            // as it is.
                            intent = new Intent(getActivity(), com.belrimex.ar.MainActivity.class);
                            intent.putExtra("arsInfo", o.getData());
                            intent.putExtra("latLng",myLocation);
                            startActivity(intent);
                            dismissAllowingStateLoss();
                        } else {
                            dismissAllowingStateLoss();
                        }
                    }
                });
                // Starts the request; its result comes back through the responser set just above.
                ma.AR(true,mId,myLocation);
            }
        });
        v.findViewById(R.id.iv_ewm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a camera the click does nothing and the dialog stays open.
                if(CameraUtil.isCamera()){
                    Intent i= new Intent(getActivity(),CaptureActivity.class);
                    startActivity(i);
                    dismissAllowingStateLoss();
                }
            }
        });

        // Hides the buttons and fires the AR click straight away, so no user choice is waited for.
        v.setVisibility(View.GONE);
        v.findViewById(R.id.iv_ar).performClick();
    }

    Intent intent;
    @Override
    public void onStart() {
        super.onStart();
        WindowManager.LayoutParams layoutParams = getDialog().getWindow().getAttributes();
        // Width is set to the full screen width in pixels.
        layoutParams.width = getActivity().getResources().getDisplayMetrics().widthPixels;
        layoutParams.gravity = Gravity.CENTER;
        // A zero dim and a transparent background leave the activity behind the dialog fully
        // visible.
        layoutParams.dimAmount = 0;
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0));
        getDialog().getWindow().setAttributes(layoutParams);
    }
}
