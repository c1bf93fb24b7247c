/*
 * Shows a full-screen, see-through dialog that reveals a list of won goods one at a time. It can
 * first play an opening GIF. Each item's image then fades in with a glow, flies off toward one
 * side and is credited to the host. getInstance packs the inputs and onCreate reads them back.
 * setView picks the start path by type, and the chain showGoodFromIndex, showGoodFromIndex1, set
 * and goodsGetToPocket steps through the list using the shared index i. Most timed steps are
 * queued on one Handler, which onDestroy clears, and a registered receiver lets an outside
 * broadcast dismiss the dialog.
 */
package com.belrimex.koudaikamen.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrimex.application.BaseApplication;
import com.belrimex.application.BaseConstants;
import com.belrimex.application.MyBroadCast;
import com.belrimex.bean.GoodsInfo;
import com.belrimex.koudaikamen.R;
import com.belrimex.koudaikamen.activity.CustomCameraActivity;
import com.belrimex.koudaikamen.activity.StoreHouseMainActivity;
import com.belrimex.ui.CircleProgressView;
import com.belrimex.util.GifDownloadTask;
import com.belrimex.util.LoginUtil;
import com.belrimex.util.MediaManager;
import com.belrimex.util.ScreenUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

/**
 * Unless type is "ar", credits go to the hosting activity cast to CustomCameraActivity; in "ar"
 * mode they are sent out as a broadcast instead.
 */
public class GetGoodsDialogFragment extends DialogFragment implements View.OnClickListener {

    private GifImageView gif_bill;
    /**
     * Items to reveal, in order; i indexes the one currently on screen.
     */
    private ArrayList<GoodsInfo> list;
    private ImageView iv_redbag;
    private ImageView iv_guang;
    private ImageView iv_progress;
    private TextView tv_bi_msg;

    private Intent intent;
    private String type;
    private GifDrawable gifDrawable;
    int curCoins;
    private View view;
    /**
     * Emptied in onCreate when isActivity is true, which makes the image types skip the opening
     * GIF.
     */
    private String open_url = "";
    Handler handler = new Handler();
    private String gif_url = "";
    private String imagePath;
    private FrameLayout fl;
    /**
     * Shared by the posted callbacks and the animator listener; it only moves forward when an
     * item's fly-out ends.
     */
    private int i = 0;
    CircleProgressView circleProgressbar;
    int progress;
    /**
     * Broadcast action that initBroadCast listens for; receiving it dismisses the dialog only when
     * isActivity is true.
     */
    public static final String action = "GetGoodsDialogFragment";
    MyBroadCast myBroadCast;
    boolean isActivity;
    /**
     * Set only in the "ar" branch of setView; it switches crediting from the host activity to a
     * broadcast.
     */
    boolean fromAR;
    /**
     * Counts completed addCart flights.
     */
    int index;

    /**
     * Arguments go into a Bundle rather than fields so the fragment can be rebuilt with them; the
     * list is stored as a Serializable.
     */
    public static GetGoodsDialogFragment getInstance(ArrayList<GoodsInfo> list, String type, String open_url, String gif_url, boolean isActivity) {
        GetGoodsDialogFragment getGoodsDialogFragment = new GetGoodsDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("list", list);
        bundle.putString("type", type);
        bundle.putString("gif_url", gif_url);
        bundle.putString("open_url", open_url);
        bundle.putBoolean("isActivity", isActivity);
        getGoodsDialogFragment.setArguments(bundle);
        return getGoodsDialogFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            list = (ArrayList<GoodsInfo>) bundle.getSerializable("list");
            type = bundle.getString("type");
            open_url = bundle.getString("open_url");
            gif_url = bundle.getString("gif_url");
            isActivity = bundle.getBoolean("isActivity", false);
            // Clearing open_url sends "hb", "jpm", "tf" and "bx" straight to the first item, since
            // their GIF branch needs a non-empty URL.
            if (isActivity) {
                open_url = "";
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The no-title feature must be requested before the dialog's content is set, which
        // DialogFragment does after this method returns.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        view = inflater.inflate(R.layout.dialogfragment_getgoods, container);
        // setView and setListener both read type, which onCreate has already filled from the
        // arguments.
        setView(view);
        setListener(view);
        initBroadCast();
        return view;
    }

    private void setListener(View view) {
        view.findViewById(R.id.iv_camera_close).setOnClickListener(this);
        view.findViewById(R.id.tv_title_goods).setOnClickListener(this);
        view.findViewById(R.id.tv_title_coins).setOnClickListener(this);
        // In "ar" mode the close button is hidden and unhooked, so this dialog cannot finish the
        // host activity.
        if (type != null && type.equals("ar")) {
            view.findViewById(R.id.iv_camera_close).setVisibility(View.GONE);
            view.findViewById(R.id.iv_camera_close).setOnClickListener(null);
        }
    }

    @SuppressLint("NewApi")
    private void setView(View view) {
        gif_bill = (GifImageView) view.findViewById(R.id.gif_bill);
        iv_redbag = (ImageView) view.findViewById(R.id.iv_redbag);
        iv_guang = (ImageView) view.findViewById(R.id.iv_guang);
        iv_progress = (ImageView) view.findViewById(R.id.iv_progress);
        tv_bi_msg = (TextView) view.findViewById(R.id.tv_bi_msg);
        circleProgressbar = (CircleProgressView) view.findViewById(R.id.circleProgressbar);
        circleProgressbar.setmStrokeWidth(5);
        circleProgressbar.setColors(Color.parseColor("#42C6FF"), Color.parseColor("#42C6FF"), Color.parseColor("#00000000"));
        fl = (FrameLayout) view.findViewById(R.id.fl);
        // Both views stay VISIBLE but transparent so the later alpha animations can fade them in;
        // a GONE view would not show them.
        iv_redbag.setVisibility(View.VISIBLE);
        iv_redbag.setAlpha(0.0f);
        iv_guang.setVisibility(View.VISIBLE);
        iv_guang.setAlpha(0.0f);
        // A null type makes the String switch throw NullPointerException, which this catch
        // absorbs, leaving no item revealed.
        try {
            // Kept in a field so setLayoutP can resize the GIF view once a drawable arrives.
            lp = gif_bill.getLayoutParams();
            //set image
            switch (type) {
                case "hb":
                case "jpm":
                case "tf":
                case "bx":
                    // Only a URL ending in "gif" is downloaded and played first; any other value,
                    // such as one ending in "png", fades the GIF view out at once and starts with
                    // item 0.
                    if (!open_url.equals("") && open_url.endsWith("gif")) {
                        GifDownloadTask gif = new GifDownloadTask(gif_bill);
                        gif.setCallback(new GifDownloadTask.GifCallBack() {
                            @Override
                            public void onGifShown(GifDrawable drawable) {
                                //gif play error
                                if (drawable == null) {
                                    // A null drawable means the GIF could not be shown, so the
                                    // same direct reveal is used as a fallback.
                                    alpha(gif_bill, 1.0f, 0.0f, 0);
                                    if (list != null && list.size() > 0) {
                                        showGoodFromIndex(list.get(i));
                                    }
                                } else {
                                    show(drawable);
                                }
                            }
                        });
                        gif.execute(open_url);
                    } else {
                        alpha(gif_bill, 1.0f, 0.0f, 0);
                        if (list != null && list.size() > 0) {
                            showGoodFromIndex(list.get(i));
                        }
                    }
                    break;
                // This branch only downloads and sizes the GIF; no item reveal starts here, and
                // items appear once show(ArrayList) is called.
                case "cs":
                    GifDownloadTask gif = new GifDownloadTask(gif_bill);
                    gif.setCallback(new GifDownloadTask.GifCallBack() {
                        @Override
                        public void onGifShown(final GifDrawable drawable) {
                            // Posted so the resize runs on the handler's thread, the one that
                            // created this fragment.
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    setLayoutP(drawable);
                                }
                            });
                        }
                    });
                    gif.execute(gif_url);
                    break;
                case "ar":
                    // Unlike the image types, any non-empty URL is played here, whatever its
                    // extension.
                    if (open_url.equals("")) {
                        alpha(gif_bill, 1.0f, 0.0f, 0);
                        if (list != null && list.size() > 0) {
                            showGoodFromIndex(list.get(i));
                        }
                    } else {
                        GifDownloadTask gif2 = new GifDownloadTask(gif_bill);
                        gif2.setCallback(new GifDownloadTask.GifCallBack() {
                            @Override
                            public void onGifShown(GifDrawable drawable) {
                                //gif play error
                                if (drawable == null) {
                                    alpha(gif_bill, 1.0f, 0.0f, 0);
                                    if (list != null && list.size() > 0) {
                                        showGoodFromIndex(list.get(i));
                                    }
                                } else {
                                    show(drawable);
                                }
                            }
                        });
                        gif2.execute(open_url);
                    }
                    fromAR = true;
                    break;
            }
            iv_redbag.setOnClickListener(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //show gif
    @SuppressLint("NewApi")
    void show(GifDrawable drawable) {
        gifDrawable = drawable;
        setLayoutP(drawable);
        handler.post(new Runnable() {
            @Override
            public void run() {
                gif_bill.setBackground(gifDrawable);
            }
        });
        gifDrawable.start();
        if ((type.equals("hb") || type.equals("bx")) && LoginUtil.getIsFirst("voice_open")) {
            MediaManager.playSound(getActivity(), "https://media.example/mkm/api/common/download?id=" + BaseConstants.sfx_open_container, null);
        }
        // Playback is cut after 800 ms whatever the GIF's own length; the view is then hidden and
        // the first item is revealed.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                gifDrawable.stop();
                gif_bill.setVisibility(View.INVISIBLE);
                if (list != null && list.size() > 0) {
                    showGoodFromIndex(list.get(i));
                }
            }
        }, 800);
    }

    ViewGroup.LayoutParams lp;

    /**
     * Width is fixed at 135 dp and height keeps the first frame's aspect ratio. At density 2 with
     * a 200x300 frame, width is 270 px and height is 270*300/200 = 405. Multiplying before
     * dividing keeps the integer result from losing precision early. With no frames, lp is left
     * unchanged.
     */
    void setLayoutP(GifDrawable drawable) {
        if (drawable != null && drawable.getNumberOfFrames() > 0) {
            int frameWidth = drawable.seekToFrameAndGet(0).getWidth();
            int frameHeight = drawable.seekToFrameAndGet(0).getHeight();
            lp.width = ScreenUtils.dip2px(getActivity(), 135);
            lp.height = lp.width * frameHeight / frameWidth;
        }
    }

    /**
     * Replaces the list and restarts from index 0 behind a static background; setView must already
     * have run so gif_bill exists.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void show(ArrayList<GoodsInfo> goodses) {
        gif_bill.setBackground(getResources().getDrawable(R.drawable.gxn));
        list = goodses;
        i = 0;
        if (list != null && list.size() > 0) {
            showGoodFromIndex(list.get(i));
        }
    }

    /**
     * Posting runs the reveal on the handler's thread, after callbacks already queued, such as a
     * pending fade.
     */
    private void showGoodFromIndex(final GoodsInfo goods) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                showGoodFromIndex1(goods);
            }
        });
    }

    /**
     * Undoes the scale, translation and alpha left by the previous fly-out, so every item starts
     * from the same spot.
     */
    private void showGoodFromIndex1(final GoodsInfo goods) {
        iv_redbag.setScaleX(1.0f);
        iv_redbag.setScaleY(1.0f);
        iv_redbag.setAlpha(0.0f);
        iv_redbag.setTranslationX(0);
        iv_redbag.setTranslationY(0);
        iv_redbag.setClickable(true);
        if (!goods.getCateCode().equals("jb")) {
            iv_redbag.setImageDrawable(null);
            ImageLoader.getInstance().displayImage("https://media.example/mkm/api/common/download?id=" + goods.getGoodsImg(), iv_redbag);
        } else {
            // Coins choose an image by count: "3" gives gold_little, "7" gives gold_more, and
            // "12", "0" or a negative gives gold_most. A non-numeric count throws here.
            int goldnum = Integer.parseInt(goods.getNum());
            if (goldnum >= 1 && goldnum <= 5) {
                iv_redbag.setImageResource(R.drawable.gold_little);
            } else if (goldnum > 5 && goldnum <= 10) {
                iv_redbag.setImageResource(R.drawable.gold_more);
            } else {
                iv_redbag.setImageResource(R.drawable.gold_most);
            }
        }
        // A 300 ms pause before the message and the fade-in.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                set(goods);
            }
        }, 300);
    }

    /**
     * Sets the text (for "hb" only) and fades in the glow and the item. It queues the pickup sound
     * at 300 ms and the fly-out with crediting at 1000 ms.
     */
    void set(final GoodsInfo goods) {
        //setmsg
        if (type.equals("hb")) {
            // The count is prepended only for coins; a "jb" item with num "5" reads as the fixed
            // prefix, then "5", then the goods name.
            tv_bi_msg.setText("恭喜获得" +
                    (goods.getCateCode().equals("jb") ? goods.getNum() : "") + goods.getGoodsName());
        }
        alpha(iv_guang, 0.0f, 1.0f, 200);
        alpha(iv_redbag, 0.0f, 1.0f, 100);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (LoginUtil.getIsFirst("voice_open")) {
                    MediaManager.playSound(getActivity(), "https://media.example/mkm/api/common/download?id=" + BaseConstants.sfx_pickup_coin, null);
                }
            }
        }, 300);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    // The position of default does not matter: "jb" still matches its own case.
                    // Coins fly right (+120 dp) and all other items fly left (-120 dp).
                    switch (goods.getCateCode()) {
                        default:
                            goodsGetToPocket(-120f);
                            int things = Integer.parseInt(goods.getNum());
                            // The fly-out has already started, so a detached fragment or a bad
                            // count skips only the credit. setCoinInfo takes coins first, then
                            // things; the broadcast carries one of the "jb" or "things" extras.
                            if (getActivity() != null)
                                if (!fromAR) {
                                    ((CustomCameraActivity) getActivity()).setCoinInfo(0, things);
                                } else {
                                    sendBroadCast("PlayFragmentDialog", null, "" + things);
                                }
                            break;
                        case "jb":
                            goodsGetToPocket(120f);
                            int jb = Integer.parseInt(goods.getNum());
                            if (getActivity() != null)
                                if (!fromAR) {
                                    ((CustomCameraActivity) getActivity()).setCoinInfo(jb, 0);
                                } else {
                                    sendBroadCast("PlayFragmentDialog", "" + jb, null);
                                }
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 1000);
    }

    /**
     * Over 300 ms the item rises 300 dp, slides x dp sideways, shrinks to zero and fades to 0.4
     * while the glow fades out. On the last "hb" item the whole layout also fades out over 400 ms.
     */
    private void goodsGetToPocket(float x) {
        iv_redbag.clearAnimation();
        try {
            ObjectAnimator translationY = ObjectAnimator.ofFloat(iv_redbag, "translationY", 0, -(ScreenUtils.dip2px(getActivity(), 300)));
            ObjectAnimator translationX = ObjectAnimator.ofFloat(iv_redbag, "translationX", 0, ScreenUtils.dip2px(getActivity(), x));
            ObjectAnimator scaleX = ObjectAnimator.ofFloat(iv_redbag, "scaleX", 1f, 0f);
            ObjectAnimator scaleY = ObjectAnimator.ofFloat(iv_redbag, "scaleY", 1f, 0f);
            ObjectAnimator alpha = ObjectAnimator.ofFloat(iv_redbag, "alpha", 1f, 0.4f);
            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.playTogether(translationY, translationX, scaleX, scaleY, alpha);
            animatorSet.setDuration(300);
            animatorSet.start();
            alpha(iv_guang, 1f, 0f, 200);
            if (i == list.size() - 1 && type.equals("hb")) {
                alpha(fl, 1f, 0f, 400);
            }
            // The listener is added after start() but still catches the end, which arrives on a
            // later frame.
            animatorSet.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    // With three items, i goes 0, 1, 2 and the run ends when 2 finishes. Then, for
                    // types other than "hb" and "cs", the layout fades and a detail dialog for the
                    // full list opens as a child fragment, which cannot be cancelled except in
                    // "ar" mode.
                    if (i == list.size() - 1) {
                        if (!type.equals("hb") && !type.equals("cs")) {
                            alpha(fl, 1f, 0f, 300);
                            try {
                                GoodsDetailDialogFragment gdf = GoodsDetailDialogFragment.getInstance(list, type);
                                if (!type.equals("ar")) {
                                    gdf.setCancelable(false);
                                }
                                if (getChildFragmentManager() != null) {
                                    gdf.show(getChildFragmentManager(), "dt");
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    } else {
                        // i only advances here, after the previous item's fly-out ends, so items
                        // are revealed strictly one at a time in list order. A later
                        // show(ArrayList) resets it to 0 and starts from the first item.
                        i++;
                        // A 500 ms pause between items; list.get(i) is read when the runnable
                        // runs, so it picks up the advanced index.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                showGoodFromIndex(list.get(i));
                            }
                        }, 500);
                    }
                }
            });
        } catch (Exception e) {
        }
    }

    @Override
    public void onClick(View v) {
        // Closing finishes the whole host activity, not just this dialog. The coins title and the
        // item image reach the default branch.
        switch (v.getId()) {
            case R.id.iv_camera_close:
                getActivity().finish();
                break;
            case R.id.tv_title_goods:
                intent = new Intent(getActivity(), StoreHouseMainActivity.class);
                getActivity().startActivity(intent);
                break;
            default:
                break;
        }
    }

    /**
     * Every fade is posted, so it runs after earlier queued work. A zero duration sets the end
     * value on that run, which is how the GIF view is hidden at once.
     */
    void alpha(final View view, final float from, final float to, final long duration) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    ObjectAnimator iguang = ObjectAnimator.ofFloat(view, "alpha", from, to);
                    iguang.setDuration(duration);
                    iguang.start();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Runs after super.onStart, once the dialog window exists. It stretches the window to the
     * display size, removes the dim and sets a fully transparent background, so only the layout
     * shows over the host.
     */
    @Override
    public void onStart() {
        super.onStart();
        WindowManager.LayoutParams layoutParams = getDialog().getWindow().getAttributes();
        layoutParams.width = getActivity().getResources().getDisplayMetrics().widthPixels;
        layoutParams.height = getActivity().getResources().getDisplayMetrics().heightPixels;
        layoutParams.dimAmount = 0.0f;
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0));
        getDialog().getWindow().setAttributes(layoutParams);
    }

    /**
     * Positions are the action, then the coin count, then the item count, with null skipping an
     * extra. For example ("PlayFragmentDialog", "5", null) sends extra "jb"="5". With fewer than
     * three arguments the index error is caught and the intent is sent with what was set.
     */
    private void sendBroadCast(String... action) {
        Intent intent = new Intent();
        try {
            intent.setAction(action[0]);
            if (action[1] != null) {
                intent.putExtra("jb", action[1]);
            }
            if (action[2] != null) {
                intent.putExtra("things", action[2]);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        getActivity().sendBroadcast(intent);
    }

    /**
     * Flies a 100x100 px copy of a drawable from the screen centre to a random nearby point, then
     * removes it.
     */
    private void addCart(int id) {
        final ImageView goods = new ImageView(getActivity());
        goods.setImageResource(id);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(100, 100);
        fl.addView(goods, params);
        int[] parentLocation = new int[2];
        fl.getLocationInWindow(parentLocation);
        float startX = BaseApplication.w / 2;
        float startY = BaseApplication.h / 2;
        float toX = -80L;
        float toY = -80L;
        // pick a random target that is neither too far from nor too close to the start
        while (true) {
            if (Math.abs(toX - startX) <= BaseApplication.w / 3 && Math.abs(toX - startX) >= 160) {
                break;
            } else
                toX = (float) (BaseApplication.w * Math.random());
        }

        while (true) {
            if (Math.abs(toY - startY) <= BaseApplication.h / 3 && Math.abs(toY - startY) >= 160) {
                break;
            } else
                toY = (float) (BaseApplication.h * Math.random());
        }
        Path path = new Path();
        path.moveTo(startX, startY);
        // The control point sits level with the start and halfway across, so the path bows into an
        // arc instead of a straight line.
        path.quadTo((startX + toX) / 2, startY, toX, toY);
        final PathMeasure mPathMeasure = new PathMeasure(path, false);
        // Animating over the path's length at a linear rate gives constant speed; each frame
        // getPosTan turns the distance into an x,y point used as the view's translation.
        final ValueAnimator valueAnimator = ValueAnimator.ofFloat(0, mPathMeasure.getLength());
        valueAnimator.setDuration(1000);
        valueAnimator.setInterpolator(new LinearInterpolator());
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (Float) animation.getAnimatedValue();
                float[] mCurrentPosition = new float[2];
                mPathMeasure.getPosTan(value, mCurrentPosition, null);
                goods.setTranslationX(mCurrentPosition[0]);
                goods.setTranslationY(mCurrentPosition[1]);
            }
        });
        valueAnimator.start();
        valueAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Each finished flight is counted, and the view is removed so repeated calls do
                // not pile up views in fl.
                index++;
                fl.removeView(goods);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }


    /**
     * Unregisters the receiver that initBroadCast registered with the activity. It clears every
     * queued reveal step so none touches views after destruction, then stops and releases the
     * sounds.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (myBroadCast != null) {
            getActivity().unregisterReceiver(myBroadCast);
        }
        handler.removeCallbacksAndMessages(null);
        MediaManager.pause();
        MediaManager.release();
    }

    /**
     * The receiver matches only this class's action string; dismissAllowingStateLoss still works
     * after the activity has saved its state, and the isFinishing check skips a dismiss while the
     * activity is going away.
     */
    void initBroadCast() {
        myBroadCast = new MyBroadCast(new MyBroadCast.OnRefreshInterfaceListener() {
            @Override
            public void OnRefreshInterface(Intent intent) {
                if (isActivity) {
                    if (!getActivity().isFinishing()) {
                        dismissAllowingStateLoss();
                    }
                }
            }
        });

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(GetGoodsDialogFragment.action);
        getActivity().registerReceiver(myBroadCast, intentFilter);
    }
}
