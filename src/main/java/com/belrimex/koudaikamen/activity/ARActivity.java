/*
 * Collects content to place or send and posts it to the server together with the device's current
 * position. In AR mode (intent carries "ar") the user must pick a cover photo and a content item;
 * without that extra only the content item is needed. The content can be a photo from
 * CameraDialogFragment, a video from VideoActivity or a recording from VoiceFragment. The audience
 * is either public or a friend list from SelectPutInContactsActivity. Confirming runs in a fixed
 * order: a one-shot AMap fix, then push() starts the uploads, and the last successful upload calls
 * AR() to post the final request.
 */
package com.belrimex.koudaikamen.activity;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.VideoView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.belrimex.application.BaseConstants;
import com.belrimex.base.BaseActivity;
import com.belrimex.base.DataResult;
import com.belrimex.bean.FileInfo;
import com.belrimex.bean.MapInfo;
import com.belrimex.koudaikamen.R;
import com.belrimex.koudaikamen.fragment.VoiceFragment;
import com.belrimex.ui.CameraDialogFragment;
import com.belrimex.ui.ToastUtils;
import com.belrimex.util.CameraUtil;
import com.belrimex.util.FileUtils;
import com.belrimex.util.LoginUtil;
import com.belrimex.util.MediaManager;
import com.belrimex.util.NoDoubleClickListener;
import com.belrimex.util.OkHttpClientManager;
import com.google.gson.Gson;
import com.squareup.okhttp.Request;
import com.xyz.utils.SortModel;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Registers itself as the click handler for every tappable view and as the AMap location listener,
 * so onClick and onLocationChanged both run on this instance and share its fields.
 */
public class ARActivity extends BaseActivity implements View.OnClickListener, AMapLocationListener {
    private ImageView iv_1;
    private ImageView iv_x,iv_xx,iv_xxx;

    private TextView tv_pic,tv_video,tv_voice,tv_voice0,tv_friend;
    private FrameLayout fl_video,fl_pic;
    private LinearLayout ll_3,ll_voice;
    private View ll_friend;
    private VideoView vv;
    private HorizontalScrollView hsv;
    private CheckBox cb;
    private ImageView iv_ar,iv_start;

    /**
     * Kind of the chosen content, sent as con_type: -1 none, 0 photo, 1 video, 2 voice.
     */
    private int con_type = -1;
    int id;
    private CameraDialogFragment cameraDialogFragment;
    private VoiceFragment voiceFragment;
    /**
     * time and time1 hold when the camera dialog and the voice dialog were last shown, for the 600
     * ms tap guard in onClick.
     */
    long time = 0,time1 = 0,time2 = 0;
    /**
     * Both lists come back from the contact selector and are passed to it again, so reopening it
     * shows the earlier selection.
     */
    private ArrayList<SortModel> mAllContactsList;
    private ArrayList<SortModel> mSelectedList;

    /**
     * Local path of the cover image taken through iv_1; it is uploaded only in AR mode.
     */
    String picPath;
    /**
     * Local path of the chosen content (image, mp4 or voice file); null means nothing is chosen,
     * and the confirm button refuses to continue.
     */
    String arPath;

    /**
     * Server URLs filled in by the upload callbacks; AR() is called only once every required one
     * is non-null.
     */
    String pic_url;
    String ar_url;
    /**
     * Static, so it outlives this activity instance; the null check in onCreate keeps the first
     * intent's value and ignores later ones.
     */
    static MapInfo mapInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ar);
        if(getIntent().hasExtra("mapInfo")) {
            if(mapInfo==null){
                mapInfo = (MapInfo) getIntent().getSerializableExtra("mapInfo");
            }
        }
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A chosen video is reloaded when the screen returns. Seeking to 1000 ms shows the frame
        // at one second as a still preview under the play button.
        if(arPath!=null&&arPath.endsWith("mp4")){
            iv_start.setVisibility(View.VISIBLE);
            vv.setVideoURI(Uri.parse(arPath));
            vv.seekTo(1000);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }
    /**
     * Clears both URLs before uploading, so a URL left over from an earlier failed attempt cannot
     * satisfy the check in upLoadFile and trigger AR() early. In share mode only the content file
     * is uploaded.
     */
    void push(){
        pic_url = null;
        ar_url = null;
        try {
            if(fromAR)
                upLoadFile(picPath,0);
            upLoadFile(arPath,1);
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * True unless the intent lacks "ar". It decides whether a cover photo is required and
     * uploaded, which upload purpose codes are used and which endpoint AR() posts to.
     */
    private boolean fromAR = true;
    private RadioGroup rg;
    private RadioButton rb1,rb2,rb3,rb4,rb_1;
    /**
     * Label word reused in the title, the confirm button, the range caption and the toasts;
     * initView swaps it for the share label when not in AR mode.
     */
    String str = "密传";
    private TextView tv_range;
    /**
     * Builds the screen for one of two modes and wires all listeners. The mode check must come
     * before any use of str, because the title, button and range text copy its value at that
     * moment.
     */
    void initView(){
        setBack(null);
        setTitle("AR"+str);
        if(!getIntent().hasExtra("ar")){
            str = "分享";
            setTitle("分享");
            findViewById(R.id.ll_ar).setVisibility(View.GONE);
            findViewById(R.id.tv_con).setVisibility(View.VISIBLE);
            fromAR = false;
        }
        titlebar_name = (TextView) findViewById(R.id.titlebar_name);
        titlebar_name.setTextColor(getResources().getColor(R.color.white));
        titlebar_right = (TextView) findViewById(R.id.titlebar_right);
        titlebar_right.setTextColor(getResources().getColor(R.color.white));
        titlebar_right.setBackgroundResource(R.drawable.next_step_btn_back);
        setRight(0, "确认"+str, new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                // The checks run in order: in AR mode a cover photo must exist, then content must
                // exist, then the audience must be public or have at least one friend. Only after
                // that is the loading dialog shown and the location request started, and the
                // location callback is what starts the uploads.
                if(fromAR&&picPath==null){
                    ToastUtils.show("请选择"+str+"形式");
                }
                else {
                    if (arPath == null) {
                        ToastUtils.show("请选择" + str + "形式");
                    } else {
                        if (cb.isChecked()||!tv_friend.getText().toString().equals("")) {
                            getlDialog().show();
                            initLoc();
                        } else {
                            ToastUtils.show("请选择谁可获取");
                        }
                    }
                }
            }
        });
        ((ImageView)findViewById(R.id.titlebar_back)).setImageResource(R.drawable.back_white);
        iv_1 = (ImageView) findViewById(R.id.iv_1);
        iv_x = (ImageView) findViewById(R.id.iv_x);
        iv_xx = (ImageView) findViewById(R.id.iv_xx);
        iv_xxx = (ImageView) findViewById(R.id.iv_xxx);
        iv_ar = (ImageView) findViewById(R.id.iv_ar);
        iv_start = (ImageView) findViewById(R.id.iv_start);

        tv_pic = (TextView) findViewById(R.id.tv_pic);
        tv_video = (TextView) findViewById(R.id.tv_video);
        tv_voice = (TextView) findViewById(R.id.tv_voice);
        tv_voice0 = (TextView) findViewById(R.id.tv_voice0);
        tv_friend = (TextView) findViewById(R.id.tv_friend);

        tv_range = (TextView) findViewById(R.id.tv_range);
        tv_range.setText("选择"+str+"范围");
        ll_voice = (LinearLayout) findViewById(R.id.ll_voice);
        fl_video = (FrameLayout) findViewById(R.id.fl_video);
        ll_3 = (LinearLayout) findViewById(R.id.ll_3);
        ll_friend = findViewById(R.id.ll_friend);
        fl_pic = (FrameLayout) findViewById(R.id.fl_pic);
        hsv = (HorizontalScrollView) findViewById(R.id.hsv);
        cb = (CheckBox) findViewById(R.id.cb);
        rb_1 = (RadioButton) findViewById(R.id.rb_1);
        // Four validity-period radio buttons, all hidden right after lookup, before setRb is
        // called.
        rb = new RadioButton[4];
        rb[0] = (RadioButton) findViewById(R.id.rb1);
        rb[1] = (RadioButton) findViewById(R.id.rb2);
        rb[2] = (RadioButton) findViewById(R.id.rb3);
        rb[3] = (RadioButton) findViewById(R.id.rb4);
        for(int i = 0;i<4;i++){
            rb[i].setVisibility(View.GONE);
        }
        setRb("all");
        rg = (RadioGroup) findViewById(R.id.rg);
        vv = (VideoView) findViewById(R.id.vv);
        iv_1.setOnClickListener(this);
        tv_pic.setOnClickListener(this);
        tv_video.setOnClickListener(this);
        tv_voice.setOnClickListener(this);
        tv_voice0.setOnClickListener(this);
        iv_x.setOnClickListener(this);
        iv_xx.setOnClickListener(this);
        iv_xxx.setOnClickListener(this);
        iv_start.setOnClickListener(this);
        ll_friend.setOnClickListener(this);
        hsv.setOnClickListener(this);
        tv_friend.setOnClickListener(this);
        // Posted so it runs after layout, when the scroll view's width is known. The friend text
        // then fills the whole visible strip, so a tap anywhere on it reaches its click listener.
        hsv.post(new Runnable() {
            @Override
            public void run() {
                tv_friend.setMinWidth(hsv.getWidth());
            }
        });

        rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                RadioButton rb = (RadioButton) findViewById(checkedId);
                // The day count is the button text before the day character; for a button labelled
                // "3天", valid_day becomes "3".
                valid_day = rb.getText().toString().split("天")[0];
            }
        });
        cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checking public clears the visible friend names but keeps the field text, so
                // unchecking puts the last selection back into tv_friend.
                if(isChecked) {
                    tv_friend.setText("");
                    tv_friend.setHint("公开");
                    setRb("all");
                }
                else {
                    setRb("one");
                    tv_friend.setHint("请选择好友");
                    tv_friend.setText(text);
                }
            }
        });
        // After playback, the video is reloaded at the one-second frame and the play button shows
        // again, ready for another play.
        vv.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                iv_start.setVisibility(View.VISIBLE);
                vv.setVideoURI(Uri.parse(arPath));
                vv.seekTo(1000);
            }
        });
        vv.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                iv_start.setVisibility(View.VISIBLE);
                ToastUtils.show("无法播放此视频");
                // Returning true tells MediaPlayer the error is handled, so the completion
                // listener is not called as well.
                return true;
            }
        });
    }
    RadioButton[] rb;
    void setRb(String type){
    }

    @Override
    public void onClick(View v) {
        // Stored in a field because the camera dialog's callback reads it later to learn whether
        // the cover image or the content photo was requested.
        id = v.getId();
        switch (v.getId()){
            case R.id.iv_1:
            case R.id.tv_pic:
                // The cover photo is saved under "pic.jpg" and a content photo under "ar.jpg". The
                // callback uses the stored id to pick which image view and path field get the
                // result.
                cameraDialogFragment = CameraDialogFragment.getInstance(0,id==R.id.iv_1?"pic.jpg":"ar.jpg");
                cameraDialogFragment.setCallBackPath(new CameraDialogFragment.ICallBackPath() {
                    @Override
                    public void handleBitmapAndPath(Bitmap photo, String path) {
                        if(photo!=null) {
                            if (id == R.id.iv_1) {
                                iv_1.setImageBitmap(photo);
                                picPath = path;
                            }
                            else if(id==R.id.tv_pic){
                                con_type = 0;
                                ll_3.setVisibility(View.INVISIBLE);
                                ll_voice.setVisibility(View.GONE);
                                fl_video.setVisibility(View.GONE);

                                fl_pic.setVisibility(View.VISIBLE);
                                iv_ar.setImageBitmap(photo);
                                arPath=path;
                            }
                        }
                    }
                });
                // A tap within 600 ms of the last show returns before the dialog opens, and
                // isAdded stops it from opening twice.
                if(System.currentTimeMillis()-time<600)return;
                if(!cameraDialogFragment.isAdded()){
                    time = System.currentTimeMillis();
                    cameraDialogFragment.show(getSupportFragmentManager(),"");
                }
                break;

            case R.id.tv_video:
                // Recording video needs a camera and audio permission. When permission is missing,
                // it is requested with code 1 and the tap ends, so the user must tap again after
                // granting it.
                if(!CameraUtil.isCamera()) {
                    return;
                }
                if(!CameraUtil.isVoicePermission()){
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO}, 1);
                    return;
                }
                Intent intent = new Intent(this,VideoActivity.class);
                if(mAllContactsList!=null&&mSelectedList!=null){
                    intent.putExtra("fileName","ar.jpg");
                }
                // The result comes back in onActivityResult as request 111 with result 111.
                startActivityForResult(intent,111);
                break;
            case R.id.tv_voice:
                if(!CameraUtil.isVoicePermission()){
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO}, 1);
                    return;
                }
                voiceFragment = null;
                if(voiceFragment == null) {
                    voiceFragment = VoiceFragment.getInstance("ar.jpg");
                    voiceFragment.setCallback(new VoiceFragment.ICallBack() {
                        @Override
                        public void handle(String path, int d) {
                            // A negative duration means no usable recording, so the earlier
                            // content is left in place. Otherwise the voice view replaces the
                            // chooser and shows the duration.
                            if(d>=0){
                                con_type = 2;
                                ll_3.setVisibility(View.INVISIBLE);
                                ll_voice.setVisibility(View.VISIBLE);
                                fl_video.setVisibility(View.GONE);
                                fl_pic.setVisibility(View.GONE);
                                tv_voice0.setText(d+"''");
                                arPath=path;
                            }

                        }
                    });
                }
                if(System.currentTimeMillis()-time1<600)return;
                if(!voiceFragment.isAdded()){
                    time1 = System.currentTimeMillis();
                    voiceFragment.show(getSupportFragmentManager(),"");
                }
                break;
            // Any of the three close buttons drops the chosen content and shows the chooser again.
            // picPath is not touched, so the cover photo stays.
            case R.id.iv_x:
            case R.id.iv_xx:
            case R.id.iv_xxx:
                ll_3.setVisibility(View.VISIBLE);
                ll_voice.setVisibility(View.GONE);
                fl_pic.setVisibility(View.GONE);
                fl_video.setVisibility(View.GONE);
                iv_start.setVisibility(View.VISIBLE);
                arPath = null;
                con_type = -1;
                break;
            case R.id.tv_voice0:
                // Plays the recorded voice file at arPath; MediaManager is released in onDestroy.
                MediaManager.playSound(this,arPath,null);
                break;
            case R.id.iv_start:
                vv.seekTo(1000);
                vv.start();
                iv_start.setVisibility(View.GONE);
                break;
            case R.id.ll_friend:
            case R.id.hsv:
            case R.id.tv_friend:
                // Reply is expected as result code 100 for request 101, carrying both lists back.
                Intent intent1 = new Intent(this, SelectPutInContactsActivity.class);
                if(mAllContactsList!=null&&mSelectedList!=null){
                    intent1.putExtra("mAllContactsList",mAllContactsList);
                    intent1.putExtra("mSelectedList",mSelectedList);
                }
                startActivityForResult(intent1,101);
                break;
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Three result paths are handled. 101/100 brings friend lists. Codes 1 to 3 are passed to
        // the camera dialog, because its started activities report here. 111/111 brings a recorded
        // video whose path is in the "url" extra.
        if(requestCode == 101&&resultCode == 100){
            mAllContactsList = (ArrayList<SortModel>) data.getSerializableExtra("mAllContactsList");
            mSelectedList = (ArrayList<SortModel>) data.getSerializableExtra("mSelectedList");
            settext(mSelectedList);
        }
        else if((requestCode==1||requestCode==2||requestCode==3)&&cameraDialogFragment!=null){
            cameraDialogFragment.onActivityResult(requestCode, resultCode, data);
        }
        else if(requestCode == 111&&resultCode == 111){
            con_type = 1;
            arPath = data.getStringExtra("url");
            ll_3.setVisibility(View.INVISIBLE);
            ll_voice.setVisibility(View.GONE);
            fl_video.setVisibility(View.VISIBLE);
            fl_pic.setVisibility(View.GONE);
            vv.setVideoURI(Uri.parse(arPath));
            vv.seekTo(1000);
        }
    }
    /**
     * Last friend label shown, kept so unchecking the public box can restore it.
     */
    String  text = "";
    ArrayList<String> friend_json = new ArrayList<>();

    /**
     * Joins names with "、" and drops the trailing one; names A and B give "A、B". The friend ids go
     * into friend_json in the same order. A non-empty selection also unchecks public, so friends
     * and public are never both chosen.
     */
    void settext(ArrayList<SortModel> data) {
        String text = "";
        friend_json = new ArrayList<>();
        for (SortModel s : data) {
            text += s.getName() + "、";
            friend_json.add(s.friend_id);
        }
        this.text = text;
        if(text.equals("")){
            tv_friend.setText(text);
        }
        else {
            tv_friend.setText(text.substring(0, text.length() - 1));
            this.text = tv_friend.getText().toString();
            if (cb.isChecked()) cb.setChecked(false);
        }
    }
/**
 * Stays "1" until the user picks another validity button.
 */
private String valid_day = "1";
    /**
     * Uploads one file asynchronously: type 0 is the cover, type 1 the content. The purpose code
     * is "120" for the cover. For content it depends on mode and extension: mp4 gives 122 or 112,
     * mp3 gives 123 or 113, an image gives 121 or 111 (AR or share mode), and anything else gives
     * an empty string. The two uploads finish in any order, and a failure clears only its own URL.
     */
    protected void upLoadFile(String filepath,int type) throws IOException {
        String purpose = "";
        OkHttpClientManager.postAsyn(BaseConstants.V_URL+"upload/user-upload", new OkHttpClientManager.ResultCallback<DataResult<FileInfo>>() {
            @Override
            public void onError(Request request, Exception e) {
                getlDialog().dismiss();
            }

            @Override
            public void onResponse(DataResult<FileInfo> response) {
                if (response != null) {
                    String status = response.getStatus();
                    String msg = response.getMsg();
                    if (response.getStatus().equals("200")) {
                        if(type==0){
                            pic_url = response.getData().getFile_url();
                        }else {
                            ar_url = response.getData().getFile_url();
                        }
                        // Whichever upload succeeds last calls AR(). In AR mode both URLs must be
                        // set; in share mode only ar_url is needed.
                        if((!fromAR||pic_url!=null)&&ar_url!=null){
                            AR();
                        }

                    } else {
                        ToastUtils.show("文件上传失败", status);
                        if(type==0){
                            pic_url = null;
                        }else {
                            ar_url = null;
                        }
                        getlDialog().dismiss();
                    }
                }
            }
        }, new File(filepath),"file",new OkHttpClientManager.Param("token",LoginUtil.getToken()),
                new OkHttpClientManager.Param("purpose",(type==1?(fromAR?(arPath.endsWith("mp4")?"122":arPath.endsWith("mp3")?"123":FileUtils.isImage(arPath)?"121":""):(arPath.endsWith("mp4")?"112":arPath.endsWith("mp3")?"113":FileUtils.isImage(arPath)?"111":"")):"120")));
    }
    /**
     * Coordinates as strings, set by onLocationChanged just before push(), so AR() posts the fix
     * taken for this confirm.
     */
    String lnt,lat;

    /**
     * Posts the final request from the shared state. show_type is "1" when rb_1 is checked, else
     * "2". is_to_all is "0" for public and "1" for friends. friend_json is a Gson JSON array of
     * the selected friend ids.
     */
    private void AR(){
        Map<String,String> params = new HashMap<>();
        params.put("token",LoginUtil.getToken());
        params.put("con_type",con_type+"");
        params.put("show_type",rb_1.isChecked()?"1":"2");
        params.put("valid_day",valid_day);
        params.put("is_to_all",cb.isChecked()?"0":"1");
        params.put("friend_json",new Gson().toJson(friend_json));
        params.put("lnt",lnt);
        params.put("lat",lat);
        String url = BaseConstants.V_URL+"user/uar";

        // Share mode posts to user/usend with the single content URL as con_url. AR mode posts to
        // user/uar with both pic_url and ar_url.
        if(!fromAR){
        url = BaseConstants.V_URL+"user/usend";
            params.put("con_url",ar_url);
        }
        else{
            params.put("pic_url",pic_url);
            params.put("ar_url",ar_url);
        }

        OkHttpClientManager.postAsyn(url, new OkHttpClientManager.ResultCallback<DataResult<Rs>>() {
            @Override
            public void onError(Request request, Exception e) {
                getlDialog().dismiss();
            }

            @Override
            public void onResponse(DataResult<Rs> response) {
                getlDialog().dismiss();
                if (response != null) {
                    String status = response.getStatus();
                    String msg = response.getMsg();
                    if (status.equals("200")) {
                        // URLs are cleared on success and the activity finishes.
                        pic_url = null;ar_url = null;
                        String cost = response.getData().getCost();
                        ToastUtils.show(str+"成功，消耗"+cost+"个金币");
                        // Deducts the returned cost from the map screen's shared coin count; with
                        // ownCoins "50" and cost "5" it becomes "45". Both values must parse as
                        // integers.
                        TreasureHuntMapActivity.ownCoins =""+(Integer.parseInt(TreasureHuntMapActivity.ownCoins)-Integer.parseInt(cost));
                        finish();

                    } else {
                        ToastUtils.show(msg, status);

                    }
                }
            }
        },params);
    }
    /**
     * Response body of the post; Gson fills cost from the field of the same name.
     */
    class Rs{
        private String cost;

        public String getCost() {
            return cost;
        }

        public void setCost(String cost) {
            this.cost = cost;
        }
    }
    //声明AMapLocationClient类对象
    private AMapLocationClient mlocationClient;

    //声明AMapLocationClientOption对象
    private AMapLocationClientOption mLocationOption = null;
    /**
     * The client is built once and kept. With once-location set, each startLocation call delivers
     * a single fix, so every confirm tap triggers exactly one onLocationChanged.
     */
    public void initLoc(){
        if(mlocationClient == null){
            mlocationClient = new AMapLocationClient(this);
            mLocationOption = new AMapLocationClientOption();
            //设置定位监听
            mlocationClient.setLocationListener(this);
            //设置定位模式为高精度模式
            mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            //设置定位参数
            mLocationOption.setOnceLocation(true);
            mlocationClient.setLocationOption(mLocationOption);
            mlocationClient.startLocation();
        }else {
            mlocationClient.startLocation();
        }
    }
    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        // A non-zero error code ends this send: nothing is uploaded and the loading dialog is
        // dismissed.
        if(aMapLocation.getErrorCode()==0){
            // Only a successful fix leads to the uploads. push() must run after lnt and lat are
            // set, because AR() reads them when it posts.
            lnt = aMapLocation.getLongitude()+"";
            lat = aMapLocation.getLatitude()+"";
            push();
        }else {
            getlDialog().dismiss();
            ToastUtils.show("定位失败，请重试");
        }
    }
    @Override
    protected void onDestroy() {
        // Stops the location client and releases MediaManager's player, which may still be playing
        // the voice file.
        super.onDestroy();
        if(mlocationClient!=null) {
            mlocationClient.onDestroy();
        }
        MediaManager.pause();
        MediaManager.release();
    }
}
