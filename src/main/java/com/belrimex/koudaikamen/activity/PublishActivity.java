/*
 * Builds a publish screen on the AR layout where the user attaches a photo, a voice clip or
 * contacts. Three areas take turns: ll_3 is the chooser, fl_pic shows the picked photo and
 * ll_voice the recorded clip, and the close buttons return to the chooser. The camera dialog is
 * created once and reads the shared id field to learn which view asked for it. Contact lists come
 * back from SelectPutInContactsActivity, and picture results are forwarded to the camera dialog.
 */
package com.belrimex.koudaikamen.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrimex.base.BaseActivity;
import com.belrimex.koudaikamen.R;
import com.belrimex.koudaikamen.fragment.VoiceFragment;
import com.belrimex.ui.CameraDialogFragment;
import com.belrimex.util.NoDoubleClickListener;
import com.xyz.utils.SortModel;

import java.util.ArrayList;

/**
 * 发布
 */
public class PublishActivity extends BaseActivity implements View.OnClickListener {
    private ImageView iv_1, iv_x, iv_xx, iv_ar;
    private TextView tv_pic, tv_video, tv_voice,tv_voice0, tv_friend;
    private LinearLayout ll_voice, ll_3, ll_friend;
    private FrameLayout fl_pic;
    private HorizontalScrollView hsv;
    private CheckBox cb;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The AR layout is reused, and its ll_ar section is hidden below.
        setContentView(R.layout.activity_ar);

        initView();
    }

    void initView() {
        setBack(null);
        setTitle("发布");
        findViewById(R.id.ll_ar).setVisibility(View.GONE);
        titlebar_name = (TextView) findViewById(R.id.titlebar_name);
        titlebar_name.setTextColor(getResources().getColor(R.color.white));

        titlebar_right = (TextView) findViewById(R.id.titlebar_right);
        titlebar_right.setTextColor(getResources().getColor(R.color.white));
        titlebar_right.setBackgroundResource(R.drawable.next_step_btn_back);
        // The right title button, labelled as the publish confirmation, uses NoDoubleClickListener
        // so quick repeat taps count once.
        setRight(0, "确认发布", new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {

            }
        });

        ((ImageView) findViewById(R.id.titlebar_back)).setImageResource(R.drawable.back_white);


        iv_1 = (ImageView) findViewById(R.id.iv_1);
        iv_x = (ImageView) findViewById(R.id.iv_x);
        iv_xx = (ImageView) findViewById(R.id.iv_xx);
        iv_ar = (ImageView) findViewById(R.id.iv_ar);

        tv_pic = (TextView) findViewById(R.id.tv_pic);
        tv_video = (TextView) findViewById(R.id.tv_video);
        tv_voice = (TextView) findViewById(R.id.tv_voice);
        tv_voice0 = (TextView) findViewById(R.id.tv_voice0);
        tv_friend = (TextView) findViewById(R.id.tv_friend);
        ll_voice = (LinearLayout) findViewById(R.id.ll_voice);
        ll_3 = (LinearLayout) findViewById(R.id.ll_3);
        ll_friend = (LinearLayout) findViewById(R.id.ll_friend);
        fl_pic = (FrameLayout) findViewById(R.id.fl_pic);
        hsv = (HorizontalScrollView) findViewById(R.id.hsv);
        cb = (CheckBox) findViewById(R.id.cb);

        iv_1.setOnClickListener(this);
        tv_pic.setOnClickListener(this);
        tv_video.setOnClickListener(this);
        tv_voice.setOnClickListener(this);
        iv_x.setOnClickListener(this);
        iv_xx.setOnClickListener(this);
        ll_friend.setOnClickListener(this);
        hsv.setOnClickListener(this);
        tv_friend.setOnClickListener(this);
    }

    /**
     * Id of the last clicked view; the camera callback, built only once, reads it when a photo
     * arrives to decide where to show it.
     */
    int id;
    private CameraDialogFragment cameraDialogFragment;

    /**
     * Times of the last camera and voice dialog openings, used for the 600 ms tap guards.
     */
    long time, time1;
    private VoiceFragment voiceFragment;

    @Override
    public void onClick(View v) {
        // The field must be refreshed on every click because the reused camera callback reads it
        // later.
        id = v.getId();
        switch (v.getId()) {
            case R.id.iv_1:
            case R.id.tv_pic:
                // Created on the first photo tap; later taps reuse the same dialog and callback.
                if (cameraDialogFragment == null) {
                    cameraDialogFragment = CameraDialogFragment.getInstance(0, "ar.jpg");
                    cameraDialogFragment.setCallBackPath(new CameraDialogFragment.ICallBackPath() {
                        @Override
                        public void handleBitmapAndPath(Bitmap photo, String path) {
                            if (photo != null) {
                                // iv_1 just takes the photo, while tv_pic switches the content
                                // area to the picture view.
                                if (id == R.id.iv_1) {
                                    iv_1.setImageBitmap(photo);
                                } else if (id == R.id.tv_pic) {

                                    ll_3.setVisibility(View.INVISIBLE);
                                    ll_voice.setVisibility(View.GONE);
                                    fl_pic.setVisibility(View.VISIBLE);
                                    iv_ar.setImageBitmap(photo);
                                }
                            }
                        }
                    });
                }
                // 600 ms guard against repeated taps opening the dialog twice
                if (System.currentTimeMillis() - time >= 600 && !cameraDialogFragment.isAdded()) {
                    time = System.currentTimeMillis();
                    cameraDialogFragment.show(getSupportFragmentManager(), "");
                }

                break;
            case R.id.tv_voice:
                // Clearing the field first makes every voice tap build a fresh VoiceFragment with
                // a new callback.
                voiceFragment = null;
                if (voiceFragment == null) {
                    voiceFragment = VoiceFragment.getInstance("ar.jpg");
                    voiceFragment.setCallback(new VoiceFragment.ICallBack() {
                        @Override
                        public void handle(String path, int d) {
                            ll_3.setVisibility(View.INVISIBLE);
                            ll_voice.setVisibility(View.VISIBLE);
                            fl_pic.setVisibility(View.GONE);
                            // Shows d followed by two apostrophes, e.g. d = 5 gives "5''".
                            tv_voice0.setText(d + "'\'");
                        }
                    });
                }
                // Same double-open guard as the camera, with its own timestamp.
                if (System.currentTimeMillis() - time1 >= 600 && !voiceFragment.isAdded()) {
                    time1 = System.currentTimeMillis();
                    voiceFragment.show(getSupportFragmentManager(), "");
                }

                break;
            case R.id.iv_x:
            case R.id.iv_xx:
                // Both close buttons bring back the chooser and hide the photo and voice areas.
                ll_3.setVisibility(View.VISIBLE);
                ll_voice.setVisibility(View.GONE);
                fl_pic.setVisibility(View.GONE);
                break;
            case R.id.ll_friend:
            case R.id.hsv:
            case R.id.tv_friend:
                Intent intent = new Intent(this, SelectPutInContactsActivity.class);
                // The earlier lists are passed back only after a previous pick has returned both
                // of them.
                if (mAllContactsList != null && mSelectedList != null) {
                    intent.putExtra("mAllContactsList", mAllContactsList);
                    intent.putExtra("mSelectedList", mSelectedList);
                }
                // The picker's answer arrives in onActivityResult with result code 100.
                startActivityForResult(intent, 101);
                break;
        }
    }

    /**
     * Filled from the contact picker's result and sent back to it on the next visit.
     */
    private ArrayList<SortModel> mAllContactsList;
    private ArrayList<SortModel> mSelectedList;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Returning here keeps contact results from reaching the camera forwarding below.
        if (requestCode == 101 && resultCode == 100) {// 联系人
            mAllContactsList = (ArrayList<SortModel>) data.getSerializableExtra("mAllContactsList");
            mSelectedList = (ArrayList<SortModel>) data.getSerializableExtra("mSelectedList");
            settext(mSelectedList);
            return;
        }


        // Request codes 1 to 3 go to the camera dialog, and only once it has been created.
        if ((requestCode == 1 || requestCode == 2 || requestCode == 3) && cameraDialogFragment != null) {// 图片选择结果
            cameraDialogFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Joins names with "、" and then strips the trailing one: [A, B] builds "A、B、" and shows "A、B".
     * An empty list gives "", which is set directly because substring(0, -1) would throw.
     */
    void settext(ArrayList<SortModel> data) {
        String str = "";
        for (SortModel s : data) {
            str += s.getName() + "、";
        }
        if (str.equals(""))
            tv_friend.setText(str);
        else
            tv_friend.setText(str.substring(0, str.length() - 1));
    }

}
