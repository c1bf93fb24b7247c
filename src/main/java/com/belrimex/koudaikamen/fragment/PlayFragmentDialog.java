/*
 * Shows one piece of content in a dialog, picked by the type string and the ArsInfo given to
 * getInstance: a looping VideoView clip, a looping sound over a GIF frame, a zoomable still or GIF
 * image, or an AR container image that can be tapped to claim goods. onCreate unpacks the
 * arguments. onCreateView then swaps remote media for a locally cached file or starts a download.
 * Next, initView builds the views and setType picks what to render. In the fb style the dialog is
 * fullscreen and adds a message barrage, a send box, sharing and a collect button, each backed by
 * server calls through OkHttpClientManager. Coin and goods totals live in static fields of
 * TreasureHuntMapActivity and are kept in step through broadcasts.
 */
package com.belrimex.koudaikamen.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.amap.api.maps.model.LatLng;
import com.belrimex.application.ApiConfig;
import com.belrimex.application.BaseConstants;
import com.belrimex.application.MyBroadCast;
import com.belrimex.ar.MainActivity;
import com.belrimex.base.BaseActivity;
import com.belrimex.base.BaseDataResult;
import com.belrimex.base.DataResult;
import com.belrimex.bean.ArsInfo;
import com.belrimex.bean.GetGoodsInfo;
import com.belrimex.bean.GoodsInfo;
import com.belrimex.koudaikamen.R;
import com.belrimex.koudaikamen.activity.TreasureHuntMapActivity;
import com.belrimex.ui.GoToShare;
import com.belrimex.ui.ToastUtils;
import com.belrimex.util.FileUtils;
import com.belrimex.util.GifDownloadTask;
import com.belrimex.util.LocalData;
import com.belrimex.util.LoginUtil;
import com.belrimex.util.MediaManager;
import com.belrimex.util.NoDoubleClickListener;
import com.belrimex.util.OkHttpClientManager;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.squareup.okhttp.Request;
import com.viclee.barrageviewdemo.BarrageView1;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * Shared state: url starts as the remote address and is replaced by a local file path once the
 * media is cached. type chooses the render branch, and stype "fb" turns on the fullscreen social
 * layout. id keys every barrage, collect and share request.
 */
public class PlayFragmentDialog extends DialogFragment implements View.OnClickListener {
    private ImageView iv_camera_close;
    private TextView tv_camera_coin;
    private TextView tv_camera_goods;
    private VideoView vv;
    private GifImageView gif1;
    /**
     * Container that is shown for type 2 while the sound loops.
     */
    FrameLayout gif;
    private String url;
    private String type;
    private ImageView iv;
    private FrameLayout fl_c;
    private FrameLayout fl_parent;
    private ImageView iv_ar;
    /**
     * AR content description; read by the AR render branch, by getGoodsInfo and by the broadcast
     * dismiss check.
     */
    ArsInfo sar;
    private String stype;
    private TextView tv_tips;
    /**
     * Runs on the main thread; used to delay each restart of the looping sound.
     */
    Handler handler = new Handler();
    /**
     * Set after the first full video playback, so the loading tip only appears before the clip has
     * finished once.
     */
    boolean isCompleted;
    private FrameLayout fl;
    private String id;
    private TextView tv_shoucang;
    /**
     * Collect state from the map screen; when null, the collect button stays hidden.
     */
    TreasureHuntMapActivity.CInfo cInfo;
    private FrameLayout fl_share;
    private TextView tv_gold;
    BarrageView1 barrageView;
    private ImageView iv_cover;
    /**
     * Location sent with the goods claim; getGoodsInfo reads latitude and longitude directly from
     * it.
     */
    LatLng myLocation;

    private ICallBack callBack;
    /**
     * Lets the barrage list load at most once per dialog in the fb style, because a video fires
     * onPrepared again on every loop.
     */
    boolean isFirst = true;

    public PlayFragmentDialog() {
    }


    /**
     * Packs all arguments into a Bundle so the framework can rebuild the fragment with them;
     * onCreate reads them back under the same keys. id goes in through putSerializable but is read
     * with getString, which works because the value is a String.
     */
    public static PlayFragmentDialog getInstance(String url, String type, ArsInfo sar, String stype, String id, TreasureHuntMapActivity.CInfo cInfo, LatLng lng) {
        PlayFragmentDialog fragment = new PlayFragmentDialog();
        Bundle args = new Bundle();
        args.putString("url", url);
        args.putString("type", type);
        args.putSerializable("StoreAR", sar);
        args.putSerializable("id", id);
        args.putString("stype", stype);
        args.putSerializable("CInfo", cInfo);
        args.putParcelable("latLng", lng);

        fragment.setArguments(args);
        return fragment;
    }

    public void setCallback(ICallBack callBack) {
        this.callBack = callBack;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are read in onCreate so every later lifecycle step finds url, type and stype
        // already set.
        Bundle args = getArguments();
        if (args != null) {
            url = args.getString("url");
            Log.i("55555555", url);
            type = args.getString("type");
            stype = args.getString("stype");
            id = args.getString("id");
            sar = (ArsInfo) args.getSerializable("StoreAR");
            cInfo = (TreasureHuntMapActivity.CInfo) args.getSerializable("CInfo");
            myLocation = args.getParcelable("latLng");
        }

        // setStyle takes effect only before the dialog is built, which is why it is called here
        // and not in onCreateView.
        if (stype.equals("fb")) {
            setStyle(STYLE_NORMAL, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A window feature has to be requested before any content is added to the window, so this
        // comes before the inflate.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        View view = inflater.inflate(R.layout.fragment_play, container);

        // A url of "-1" skips the cache lookup. For types 1 and 2 a cached copy replaces url, and
        // otherwise a download starts. For example, if the file name of a remote clip maps to an
        // existing saved path, url becomes that path, and playVideo then sees a url that does not
        // start with "http" and plays it.
        if (!url.equals("-1")) {
            String realPath = LoginUtil.getFilePath(FileUtils.getFileName(url));
            // A saved path whose file has since been deleted counts as not cached, so the media is
            // fetched again.
            if (!(new File(realPath).exists()))
                realPath = "";
            if (type.equals("1") || type.equals("2")) {
                if (realPath.equals("")) {
                    downFile(url);
                } else {
                    url = realPath;
                }
            }
        }
        // The views must exist before the receiver is registered, because broadcasts write into
        // the counter TextViews.
        initView(view);
        initBroadCast();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restarts the video each time the dialog comes back to the foreground.
        playVideo();
    }

    /**
     * Plays only for type 1 with a local url. While a download is still running, url starts with
     * "http" and nothing happens; downFile calls this method again once the file is saved. The
     * completion listener calls back into this method, so the clip loops, and after the first loop
     * the tip is no longer shown.
     */
    void playVideo() {

        if (type.equals("1")&&!url.startsWith("http")) {
            if (!isCompleted)
                tv_tips.setVisibility(View.VISIBLE);
            vv.setVideoURI(Uri.parse(url));
            vv.requestFocus();
            vv.start();
            vv.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    isCompleted = true;
                    playVideo();
                }
            });
        }
    }

    /**
     * Each time the sound completes, it is started again 300 ms later through the handler, so it
     * loops until MediaManager is released.
     */
    void playSound() {
        MediaManager.playSound(getActivity(), url, new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                //循环播放音乐
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        playSound();
                    }
                }, 300);
            }
        });
    }

    MyBroadCast myBroadCast;

    /**
     * Listens on the action constant. The jb and things extras are deltas added to the numbers
     * shown. For example, a coin text of "10" with jb "5" becomes "15". A non-numeric value throws
     * before setText, so that counter keeps its text and the steps after it are skipped.
     */
    void initBroadCast() {
        myBroadCast = new MyBroadCast(new MyBroadCast.OnRefreshInterfaceListener() {
            @Override
            public void OnRefreshInterface(Intent intent) {
                try {
                    String jb = intent.getStringExtra("jb");
                    String things = intent.getStringExtra("things");
                    if (jb != null) {
                        int i = Integer.parseInt(jb);
                        tv_camera_coin.setText((Integer.parseInt((tv_camera_coin.getText().toString().trim())) + i) + "");
                    }
                    if (things != null) {
                        int i = Integer.parseInt(things);
                        tv_camera_goods.setText((Integer.parseInt((tv_camera_goods.getText().toString().trim())) + i) + "");
                    }
                    // The dismiss extra closes the dialog unless the AR content's conType is "2"
                    // or the activity is finishing. dismissAllowingStateLoss still works after the
                    // activity has saved its state.
                    if (intent.hasExtra("dismiss") && !sar.getConType().equals("2") && !getActivity().isFinishing()) {
                        dismissAllowingStateLoss();
                    }
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        });
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(action);
        getActivity().registerReceiver(myBroadCast, intentFilter);
    }

    /**
     * Broadcast action that the receiver in initBroadCast is registered for.
     */
    public static final String action = "PlayFragmentDialog";

    /**
     * Only the first argument is used, as the intent action. With no arguments, v[0] throws; the
     * exception is caught and an intent without an action is still sent.
     */
    private void sendBroadCast(String... v) {
        Intent intent = new Intent();
        try {
            intent.setAction(v[0]);
        } catch (Exception e) {
            e.printStackTrace();
        }
        getActivity().sendBroadcast(intent);
    }

    /**
     * Unregisters the receiver that initBroadCast registered, and stops and frees the shared sound
     * player.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (myBroadCast != null)
            getActivity().unregisterReceiver(myBroadCast);
        MediaManager.pause();
        MediaManager.release();
    }

    /**
     * Stops and frees the shared sound player whenever the dialog leaves the foreground; onResume
     * calls only playVideo.
     */
    @Override
    public void onPause() {
        super.onPause();
        MediaManager.pause();
        MediaManager.release();
    }


    private void initView(View view) {
        iv_cover = (ImageView) view.findViewById(R.id.iv_cover);
        // The first-run hint cover disappears on the first touch. Returning false lets the touch
        // reach the views beneath it.
        iv_cover.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                iv_cover.setVisibility(View.GONE);
                return false;
            }
        });
        tv_shoucang = (TextView) view.findViewById(R.id.tv_shoucang);
        fl = (FrameLayout) view.findViewById(R.id.fl);
        fl_c = (FrameLayout) view.findViewById(R.id.fl_c);
        fl_parent = (FrameLayout) view.findViewById(R.id.fl_parent);
        iv_camera_close = (ImageView) view.findViewById(R.id.iv_camera_close);
        iv_camera_close.setOnClickListener(this);

        tv_camera_coin = (TextView) view.findViewById(R.id.tv_title_coins);
        tv_camera_goods = (TextView) view.findViewById(R.id.tv_title_goods);
        // The counters start from the static totals held by TreasureHuntMapActivity; broadcasts
        // then add to the displayed text.
        tv_camera_coin.setText(TreasureHuntMapActivity.ownCoins);
        tv_camera_goods.setText(TreasureHuntMapActivity.ownGoods);

        vv = (VideoView) view.findViewById(R.id.vv);
        // For non-video types the VideoView is taken out of the layout. The vv field still points
        // to it, but only the type 1 paths use it.
        if (!type.equals("1")) {
            fl_parent.removeView(vv);
        }

        gif = (FrameLayout) view.findViewById(R.id.gif);
        gif1 = (GifImageView) view.findViewById(R.id.gif1);
        iv = (ImageView) view.findViewById(R.id.iv);
        iv_ar = (ImageView) view.findViewById(R.id.iv_ar);
        tv_tips = (TextView) view.findViewById(R.id.tv_tips);

        barrageView = (BarrageView1) view.findViewById(R.id.containerView);
        ll_input = (LinearLayout) view.findViewById(R.id.ll_input);
        et_input = (EditText) view.findViewById(R.id.et_input);
        tv_send = (TextView) view.findViewById(R.id.tv_send);
        tv_exit = (TextView) view.findViewById(R.id.tv_exit);
        tv_send.setOnClickListener(this);
        tv_exit.setOnClickListener(this);
        tv_shoucang.setOnClickListener(this);
        tv_gold = (TextView) view.findViewById(R.id.tv_gold);
        fl_share = (FrameLayout) view.findViewById(R.id.fl_share);
        fl_share.setOnClickListener(this);

        // The social controls appear only in the fb style and only for types 0, 1 and 2. The
        // barrage starts empty until danmu fills it.
        if ((type.equals("1") || type.equals("2") || type.equals("0")) && stype.equals("fb")) {
            fl_share.setVisibility(View.VISIBLE);
            barrageView.setVisibility(View.VISIBLE);
            barrageView.init(new ArrayList<String>());
            ll_input.setVisibility(View.VISIBLE);
            if (cInfo != null && cInfo.getShow_collect() != null && cInfo.getShow_collect().equals("1")) {
                tv_shoucang.setVisibility(View.VISIBLE);
                tv_gold.setText("+" + cInfo.getGold_nums());
                Drawable drawableTop;
                // The tag records the collect state that onClick reads: "1" goes with the zan icon
                // and "0" with zan_1. The icon is set as the bottom compound drawable.
                if (cInfo.getIs_collect().equals("1")) {
                    drawableTop = getResources().getDrawable(R.drawable.zan);
                    drawableTop.setBounds(0, 0, drawableTop.getMinimumWidth(), drawableTop.getMinimumHeight());
                    tv_shoucang.setTag("1");
                } else {
                    drawableTop = getResources().getDrawable(R.drawable.zan_1);
                    drawableTop.setBounds(0, 0, drawableTop.getMinimumWidth(), drawableTop.getMinimumHeight());
                    tv_shoucang.setTag("0");
                }
                tv_shoucang.setText(cInfo.getCollect_total());
                tv_shoucang.setCompoundDrawables(null, null, null, drawableTop);
            } else {
                tv_shoucang.setVisibility(View.GONE);
            }
        }

        // Rendering runs after every view reference is bound, because setType and its callbacks
        // touch most of them.
        setType(type, url);

        // The hint cover is shown once, the first time a fb dialog with a visible collect button
        // opens. The flag is stored under this class's name.
        if (stype.equals("fb") && tv_shoucang.getVisibility() != View.GONE) {
            if (LoginUtil.getIsFirst(PlayFragmentDialog.class.getName())) {
                iv_cover.setVisibility(View.VISIBLE);
                LoginUtil.saveIsFirst(PlayFragmentDialog.class.getName(), false);
            } else {
                iv_cover.setVisibility(View.GONE);
            }
        }

        // Mirrors a static button on MainActivity. A tap here forwards to that button's click
        // handler, and any failure while reaching it is caught so the dialog still opens.
        try {
            if (MainActivity.iv_web != null && MainActivity.iv_web.getVisibility() == View.VISIBLE) {
                view.findViewById(R.id.iv_web).setVisibility(View.VISIBLE);
                view.findViewById(R.id.iv_web).setOnClickListener(new NoDoubleClickListener() {
                    @Override
                    protected void onNoDoubleClick(View v) {
                        MainActivity.iv_web.performClick();
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Chooses what to show from type: "1" is the VideoView, "2" the GIF frame with looping sound,
     * and "0" an image. Otherwise, when sar is set, the AR container is drawn. A conType other
     * than "1" or "-1" is passed back into setType, so for "0" or "2" the matching branch renders
     * the content before the container is added.
     */
    void setType(String type, String url) {
        if (type.equals("1")) {
            gif.setVisibility(View.GONE);
            vv.setVisibility(View.VISIBLE);
            iv.setVisibility(View.GONE);
            tv_tips.setVisibility(View.VISIBLE);
            // The loading tip stays until the player is prepared. Preparing also triggers the
            // first barrage list load.
            vv.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mediaPlayer) {
                    tv_tips.setVisibility(View.GONE);
                    danmu(1, "");
                }
            });
        } else if (type.equals("2")) {
            gif.setVisibility(View.VISIBLE);
            iv.setVisibility(View.GONE);
            playSound();
            danmu(1, "");
        } else if (type.equals("0")) {
            gif.setVisibility(View.GONE);
            // A url ending in "gif" is decoded into the GifImageView. Any other url goes to the
            // plain ImageView through ImageLoader.
            if (url.endsWith("gif")) {
                iv.setVisibility(View.GONE);
                gif1.setVisibility(View.VISIBLE);
                GifDownloadTask task = new GifDownloadTask(gif1);
                task.execute(url, "gif");
            } else {
                iv.setVisibility(View.VISIBLE);
                ImageLoader.getInstance().displayImage(url, iv, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String s, View view) {

                    }

                    @Override
                    public void onLoadingFailed(String s, View view, FailReason failReason) {

                    }

                    @Override
                    public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                        // Pinch zoom is attached only after the bitmap has loaded, so the attacher
                        // works on a populated ImageView.
                        PhotoViewAttacher attacher = new PhotoViewAttacher(iv);
                        attacher.setZoomable(true);
                    }

                    @Override
                    public void onLoadingCancelled(String s, View view) {

                    }
                });
            }
            danmu(1, "");
        } else if (sar != null) {
            gif.setVisibility(View.GONE);
            iv.setVisibility(View.GONE);
            gif1.setVisibility(View.GONE);
            fl.setVisibility(View.VISIBLE);
            String conType = sar.getConType();
            if (!conType.equals("1") && !conType.equals("-1")) {
                setType(conType, url);
            }
            // The container image's MIME type decides between the GIF view and the static
            // ImageView.
            if (sar.getContainerImgMime().endsWith("gif")) {
                gif1.setVisibility(View.VISIBLE);
                GifDownloadTask task = new GifDownloadTask(gif1);

                // The claim tap is wired only when a GifDrawable was produced, so tapping before
                // the GIF loads, or after it fails, requests nothing.
                task.setCallback(new GifDownloadTask.GifCallBack() {
                    @Override
                    public void onGifShown(GifDrawable gifDrawable) {
                        if (gifDrawable != null) {
                            gif1.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    getGoodsInfo();
                                }
                            });
                        }
                    }
                });
                // The container image is fetched from the download endpoint by its id, with the
                // MIME type passed along to the task.
                task.execute("https://app.example/mkm/api/common/download?id=" + sar.getContainerImg(), sar.getContainerImgMime());

            } else {
                ImageLoader.getInstance().displayImage("https://app.example/mkm/api/common/download?id=" + sar.getContainerImg(), iv_ar, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String s, View view) {

                    }

                    @Override
                    public void onLoadingFailed(String s, View view, FailReason failReason) {

                    }

                    @Override
                    public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                        // As with the GIF path, the claim tap becomes active only after the image
                        // has loaded.
                        iv_ar.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                getGoodsInfo();
                            }
                        });
                    }

                    @Override
                    public void onLoadingCancelled(String s, View view) {

                    }
                });
            }
        }
    }

    View v_copy;
    EditText et_input;
    TextView tv_send;
    TextView tv_exit;
    LinearLayout ll_input;
    /**
     * Time of the last sent message in milliseconds, used to throttle sending.
     */
    long time;

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_camera_close:
                dismiss();
                break;
            case R.id.tv_send:
                if (et_input.getText().toString().trim().equals("")) {
                    ToastUtils.show("内容不能为空");
                } else {
                    //隐藏软键盘
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(et_input.getWindowToken(), 0);
                    // Sends at most one message per second. Taps at 0 ms and 600 ms after a send
                    // post only the first. The keyboard is hidden even when a send is skipped.
                    if (System.currentTimeMillis() - time > 1000) {
                        danmu(0, et_input.getText().toString());
                        time = System.currentTimeMillis();
                    }
                }
                break;
            case R.id.fl_share:
                // The current time is appended to the share link, so every share builds a new URL.
                // A single GoToShare is created and reused, and only its URL is updated.
                String shareUrl = BaseConstants.shareUrl1 + "?con_id=" + id + "&uid=" + LocalData.getInstance().getUserLoginInfo().getUserid() + "&time=" + (System.currentTimeMillis());
                if (gts == null) {
                    gts = new GoToShare(getActivity(), shareUrl, fl_share);
                } else {
                    gts.setShareUrl(shareUrl);
                }
                gts.showPopup();
                break;
            case R.id.tv_shoucang:
                // A tag of "1" maps to 1, and anything else maps to 0.
                collect(tv_shoucang.getTag().equals("1") ? 1 : 0);
                break;
            case R.id.tv_exit:
                dismiss();
                break;
        }
    }

    GoToShare gts;

    /**
     * Window size is set here because the dialog's window exists by onStart. fb fills its parent,
     * and other styles take the screen's pixel size. A dim of 0 and a transparent background leave
     * the screen behind fully visible.
     */
    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        if (stype.equals("fb")) {
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        } else {
            params.width = getActivity().getResources().getDisplayMetrics().widthPixels;
            params.height = getActivity().getResources().getDisplayMetrics().heightPixels;
        }

        params.gravity = Gravity.CENTER;
        params.dimAmount = 0.0f;

        getDialog().getWindow().setWindowAnimations(R.style.PopupAnimation);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getDialog().getWindow().setAttributes(params);

    }

    /**
     * Claims the goods inside the AR container. The request carries the token, the current
     * location, the content id and the file name of its picture. The host activity must be a
     * BaseActivity, because its loading dialog is shown and dismissed around the request.
     */
    private void getGoodsInfo() {
        Map<String, String> parms = new HashMap<>();
        parms.put("token", LocalData.getInstance().getUserLoginInfo().getToken());
        parms.put("lat", myLocation.latitude + "");
        parms.put("lng", myLocation.longitude + "");
        parms.put("id", sar.getId());
        parms.put("img", FileUtils.getFileName(sar.getPicUrl()));
        ((BaseActivity) getActivity()).getlDialog().show();
        OkHttpClientManager.postAsyn("https://app.example/mkm/api/activity/getArGoods", new OkHttpClientManager.ResultCallback<BaseDataResult<GetGoodsInfo>>() {
            @Override
            public void onError(com.squareup.okhttp.Request request, Exception e) {
                // The fragment may already be detached when the reply arrives, so getActivity is
                // checked before the loading dialog is dismissed.
                try {
                    if (getActivity() != null) {
                        ((BaseActivity) getActivity()).getlDialog().dismiss();
                    }
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
                ToastUtils.show(e.getMessage());
            }

            @Override
            public void onResponse(BaseDataResult<GetGoodsInfo> response) {
                try {
                    if (getActivity() != null) {
                        ((BaseActivity) getActivity()).getlDialog().dismiss();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (response != null) {
                    if (response.getErrorCode().equals("0")) {
                        if (response.getData() != null) {
                            // The container views are hidden as soon as data arrives, so the same
                            // container cannot be tapped again.
                            gif1.setVisibility(View.GONE);
                            iv_ar.setVisibility(View.GONE);
                            if (response.getData().getGoods() == null || response.getData().getGoods().size() == 0) {
                                if (v_copy != null)
                                    fl.removeView(v_copy);
                                dismiss();
                                ToastUtils.show("没有获得任何物品");
                                return;
                            }
                            ArrayList<GoodsInfo> list = new ArrayList<>();
                            list.addAll(response.getData().getGoods());

                            // Items with cateCode "jb" add to the coins and everything else adds
                            // to the goods. For example, coins "10" and goods "3" with items jb 5
                            // and another item 2 become "15" and "5". Both totals are written only
                            // after the loop, so a parse failure leaves both unchanged.
                            try {
                                int jb = Integer.parseInt(TreasureHuntMapActivity.ownCoins);
                                int things = Integer.parseInt(TreasureHuntMapActivity.ownGoods);
                                for (GoodsInfo g : list) {
                                    if (g.getCateCode().equals("jb")) {
                                        jb += Integer.parseInt(g.getNum());
                                    } else {
                                        things += Integer.parseInt(g.getNum());
                                    }
                                }
                                TreasureHuntMapActivity.ownCoins = jb + "";
                                TreasureHuntMapActivity.ownGoods = things + "";
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                            }
                            // Sends the "MainActivity" action so that screen can pick up the new
                            // totals.
                            sendBroadCast("MainActivity");

                            try {
                                gif1.setVisibility(View.VISIBLE);
                                if (getActivity() != null) {
                                    // The reward dialog is a non-cancelable child fragment and is
                                    // given the container image URL to show.
                                    GetGoodsDialogFragment gdf = GetGoodsDialogFragment.getInstance(list, "ar", "", "https://app.example/mkm/api/common/download?id=" + sar.getContainerImg(),false);
                                    gdf.setCancelable(false);
                                    gdf.show(getChildFragmentManager(), "");
                                }

                                if (v_copy != null) {
                                    fl.removeView(v_copy);
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    } else {
                        // Any error code other than "0" is shown together with the server message.
                        if (v_copy != null) {
                            fl.removeView(v_copy);
                        }
                        ToastUtils.show(response.getErrorMsg(), response.getErrorCode());
                    }
                }
            }
        }, parms);
    }

    /**
     * A request is sent only when tag is not 1; a tag of 0 posts to set-collect-total. On status
     * "200", an even tag switches to the zan icon with tag "1", and the count shown is taken from
     * the response.
     */
    private void collect(final int tag) {
        if (tag != 1) {
            Map<String, String> params = new HashMap<>();
            params.put("token", LoginUtil.getToken());
            params.put("usend_id", id);
            String url = "";
            if (tag == 0) {
                url = BaseConstants.V_URL + "user/set-collect-total";
            } else if (tag == 1) {
                url = BaseConstants.V_URL + "user/usend-cancel-collect";
            }

            ((BaseActivity) getActivity()).getlDialog().show();
            OkHttpClientManager.postAsyn(url, new OkHttpClientManager.ResultCallback<DataResult<TreasureHuntMapActivity.CInfo>>() {
                @Override
                public void onError(Request request, Exception e) {
                    ((BaseActivity) getActivity()).getlDialog().dismiss();
                    ToastUtils.show(e.getMessage());
                }

                @Override
                public void onResponse(DataResult<TreasureHuntMapActivity.CInfo> o) {
                    if (o != null) {
                        String status = o.getStatus();
                        String msg = o.getMsg();
                        if (o.getStatus().equals("200")) {
                            Drawable drawableTop;
                            if (tag % 2 == 0) {
                                drawableTop = getResources().getDrawable(R.drawable.zan);
                                drawableTop.setBounds(0, 0, drawableTop.getMinimumWidth(), drawableTop.getMinimumHeight());
                                tv_shoucang.setTag("1");
                            } else {
                                drawableTop = getResources().getDrawable(R.drawable.zan_1);
                                drawableTop.setBounds(0, 0, drawableTop.getMinimumWidth(), drawableTop.getMinimumHeight());
                                tv_shoucang.setTag("0");
                            }
                            tv_shoucang.setText(o.getData().getCollectTotal());
                            tv_shoucang.setCompoundDrawables(null, null, null, drawableTop);
                        } else {
                            ToastUtils.show(msg, status);
                        }
                        ((BaseActivity) getActivity()).getlDialog().dismiss();
                    }
                }
            }, params);
        }
    }

    /**
     * A tag of 1 loads the barrage list and a tag of 0 posts cotent as a new message; both need a
     * non-empty id. In the fb style the list loads only once per dialog, but outside fb every call
     * with tag 1 requests it again. Network errors are ignored without notice.
     */
    private void danmu(final int tag, final String cotent) {
        //判断是否可以发送
        if (id != null && !id.equals("")) {
            if (!isFirst && stype.equals("fb") && tag == 1) return;
            if (tag == 1) isFirst = false;
            Map<String, String> params = new HashMap<>();
            params.put("token", LoginUtil.getToken());
            params.put("usend_id", id);
            String url = "";
            if (tag == 0) {
                params.put("msg", cotent);
                url = BaseConstants.V_URL + "user/usend-post-barrage";
            } else if (tag == 1) {
                url = BaseConstants.V_URL + "user/usend-barrage-list";
            }

            OkHttpClientManager.postAsyn(url, new OkHttpClientManager.ResultCallback<DataResult<ArrayList<DM>>>() {
                @Override
                public void onError(Request request, Exception e) {
                }

                @Override
                public void onResponse(DataResult<ArrayList<DM>> o) {
                    if (o != null) {
                        String status = o.getStatus();
                        String msg = o.getMsg();
                        if (o.getStatus().equals("200")) {
                            if (tag == 1) {
                                // The list is replaced only when messages come back, so an empty
                                // reply keeps what is already scrolling.
                                if (o.getData() != null && o.getData().size() > 0) {
                                    ArrayList<String> list = new ArrayList<String>();
                                    for (int i = 0; i < o.getData().size(); i++) {
                                        list.add(o.getData().get(i).getMsg());
                                    }
                                    barrageView.init(list);
                                }
                            } else {
                                // After a successful post, the input is cleared and the message is
                                // added locally instead of reloading the list.
                                et_input.setText("");
                                barrageView.insert(cotent);
                            }
                        } else {
                            ToastUtils.show(msg, status);
                        }
                    }
                }
            }, params);
        }
    }

    /**
     * Element type of the barrage list response; only msg is read from it.
     */
    class DM {


        private String msg;

        public void setMsg(String msg) {
            this.msg = msg;
        }


        public String getMsg() {
            return msg;
        }

    }

    /**
     * Downloads the media into the cache directory. On success, the file name is mapped to the
     * local path so that onCreateView finds it next time, url is replaced, and playVideo runs
     * after 200 ms to pick up the local file. A failure shows a toast and leaves url remote, so
     * nothing plays.
     */
    void downFile(final String url) {
        OkHttpClientManager.downloadAsyn(url, ApiConfig.CACHE_VD_PATH, new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                ToastUtils.show("加载失败");
            }

            @Override
            public void onResponse(String response) {
                LoginUtil.saveFilePath(FileUtils.getFileName(url), response);
                PlayFragmentDialog.this.url = response;
                vv.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        playVideo();
                    }
                }, 200);
            }

            @Override
            public void onR(String response) {
                super.onR(response);
            }
        });
    }

    /**
     * Contract that setCallback accepts: a handler given an id and an int type.
     */
    public interface ICallBack {
        void handle(String id, int type);
    }
}
