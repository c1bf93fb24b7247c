/*
 * Shows a list of combination-exchange offers loaded from the server. The "type" extra decides the
 * query: "ck" looks offers up by goods id, and anything else looks them up by id. Each row shows
 * its required materials in a nested grid, a reward image, an exchange button and an optional
 * countdown. Each countdown is stored in countDownMap under the hash of its row's countdown
 * TextView, so timers for rows scrolled off screen can be cancelled once scrolling stops. Every
 * timer is cancelled before fresh data is bound and when the activity is destroyed. A successful
 * exchange reloads the list and sends a broadcast.
 */
package com.belrimex.koudaikamen.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.belrimex.adapter.CommonAdapter;
import com.belrimex.adapter.ViewHolder;
import com.belrimex.application.BaseApplication;
import com.belrimex.base.BaseActivity;
import com.belrimex.base.BaseDataResult;
import com.belrimex.bean.GetGoodsInfo;
import com.belrimex.bean.ZuHe;
import com.belrimex.koudaikamen.R;
import com.belrimex.koudaikamen.fragment.PreciousFragment;
import com.belrimex.ui.GridviewForScrrowView;
import com.belrimex.ui.ToastUtils;
import com.belrimex.util.DateUtil;
import com.belrimex.util.LocalData;
import com.belrimex.util.NoDoubleClickListener;
import com.belrimex.util.OkHttpClientManager;
import com.squareup.okhttp.Request;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Implements OnClickListener only for the close icon registered in initView.
 */
public class ZuHeActivity extends BaseActivity implements View.OnClickListener {


    ImageView iv_close;
    ListView lv;
    /**
     * Only one of these is set per launch: goods_id when type is "ck", id otherwise.
     */
    String goods_id, id;
    /**
     * Read from the launching intent and compared with "ck" right away, so the intent must supply
     * it.
     */
    String type;
    /**
     * Backing list handed to the adapter once; later loads clear and refill this same list rather
     * than replacing it.
     */
    ArrayList<ZuHe> zuHes = new ArrayList<>();
    CommonAdapter<ZuHe> mAdapter;
    String pattern = "yyyy-MM-dd HH:mm:ss";
    CountDownTimer countDownServer;
    /**
     * Keys are the hashCode of a row's tv_dh view, so a recycled row view keeps one key, and
     * putting a new timer under it replaces the old entry.
     */
    private SparseArray<CountDownTimer> countDownMap = new SparseArray<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zuhe);
        initView();
        type = getIntent().getStringExtra("type");
        // If the expected extra is absent, nothing is requested and the list stays empty.
        if (type.equals("ck")) {
            if (getIntent().hasExtra("goods_id")) {
                goods_id = getIntent().getStringExtra("goods_id");
                getScombinelist(goods_id);
            }
        } else {
            if (getIntent().hasExtra("id")) {
                id = getIntent().getStringExtra("id");
                getScombinelist(id);
            }
        }
    }

    private void initView() {

        lv = (ListView) findViewById(R.id.lv);
        iv_close = (ImageView) findViewById(R.id.iv_close);
        iv_close.setOnClickListener(this);
    }

    /**
     * Null or empty data leaves the current rows and adapter untouched. The first non-empty call
     * builds the adapter and scroll listener; later calls only refresh the shared list.
     */
    void initAdapter(ArrayList<ZuHe> data) {
        if (data != null && data.size() != 0) {
            // The list is refilled in place because the adapter keeps a reference to zuHes.
            zuHes.clear();
            zuHes.addAll(data);
            if (mAdapter == null) {
                mAdapter = new CommonAdapter<ZuHe>(this, zuHes, R.layout.item_zuhe) {
                    @Override
                    public void convert(ViewHolder helper, ZuHe item) {

                        if (zuHes.size() > 4 && zuHes.size() <= 8) {
                        } else {
                        }
                        // The materials grid gets a new adapter on every bind through
                        // initAdapter1.
                        GridviewForScrrowView gv = helper.getView(R.id.gv);

                        initAdapter1(gv, item);
                        helper.setText(R.id.tv_progress, item.getProgress());
                        ImageView iv_reward = helper.getView(R.id.iv_reward);
                        helper.setText(R.id.tv_count, "x" + item.getGoodsNum());
                        imageLoader.displayImage("https://app.example/mkm/api/common/download?id=" + item.getGoodsImg(), iv_reward);
                        helper.setText(R.id.tv_intro, item.getActivityName());
                        // Defaults are reset first so a recycled row does not keep the label,
                        // colour or state of the item it showed before; the checks below override
                        // them.
                        helper.setText(R.id.tv_action, "确认兑换");
                        helper.setTextColor(R.id.tv_action, getResources().getColor(R.color.white));
                        helper.getView(R.id.tv_action).setOnClickListener(new NoDoubleClickListener() {
                            @Override
                            protected void onNoDoubleClick(View v) {
                                getScombine(item);
                            }
                        });
                        iv_reward.setOnClickListener(new NoDoubleClickListener() {
                            @Override
                            protected void onNoDoubleClick(View v) {
                                getDialog2(item);
                            }
                        });
                        helper.getView(R.id.iv_hdgz).setOnClickListener(new NoDoubleClickListener() {
                            @Override
                            protected void onNoDoubleClick(View v) {
                                Intent intent = new Intent(ZuHeActivity.this, WebViewActivity.class);
                                intent.putExtra("name", "活动规则");
                                intent.putExtra("url", item.getInfo());
                                startActivity(intent);
                            }
                        });
                        // Any exception here, such as a non-numeric goods count, is only printed,
                        // and the rest of this row's setup is skipped.
                        try {
                            // A recycled row may still carry the timer of its previous item;
                            // without the cancel, that timer would keep writing into this row's
                            // views.
                            if (helper.countDownTimer != null) {
                                helper.countDownTimer.cancel();//很重要，这步刷新才正常
                                helper.countDownTimer = null;
                            }
                            // This block hides the countdown and disables the button, but the
                            // seconds check below can still show the countdown and relabel the
                            // button.
                            if (item.getCanGroup().equals("0")) {//0：不满足合成兑换条件
                                helper.getView(R.id.tv_dh).setVisibility(View.GONE);
                                helper.setText(R.id.tv_dh, "兑换结束：00:00:00");
                                helper.setText(R.id.tv_action, "活动兑换结束");
                                helper.setTextColor(R.id.tv_action, getResources().getColor(R.color.text_gray));
                                helper.getView(R.id.tv_action).setOnClickListener(null);
                            }

                            // The timer was just cleared above, so each bind decides the countdown
                            // afresh.
                            if (helper.countDownTimer == null) {
                                // Example: getSeconds() of 90 gives a 90000 ms timer ticking every
                                // 1000 ms. The tick with 89000 ms left stores 89 back into the
                                // item.
                                if (item.getSeconds() > 0) {
                                    helper.getView(R.id.tv_dh).setVisibility(View.VISIBLE);
                                    helper.countDownTimer = new CountDownTimer(1000 * item.getSeconds(), 1000) {
                                        @Override
                                        public void onTick(long millisUntilFinished) {
                                            // Storing the remaining seconds in the item means a
                                            // later rebind restarts from the time left rather than
                                            // the original value.
                                            item.setSeconds(millisUntilFinished / 1000);
                                            helper.setText(R.id.tv_dh, "兑换结束倒计时：" + DateUtil.getCountDown(item.getSeconds()));
                                        }

                                        @Override
                                        public void onFinish() {
                                            helper.setText(R.id.tv_dh, "兑换结束：00:00:00");
                                            helper.setText(R.id.tv_action, "活动兑换结束");
                                            helper.setTextColor(R.id.tv_action, getResources().getColor(R.color.text_gray));
                                            helper.getView(R.id.tv_action).setOnClickListener(null);
                                        }
                                    }.start();
                                    // cancelUselessTimers matches these keys against the tv_dh
                                    // views of the rows still on screen.
                                    countDownMap.put(helper.getView(R.id.tv_dh).hashCode(), helper.countDownTimer);//取消多余的计时器用 (也可以根据tv_dh来取)
                                    // While time remains, canGroup "0" shows the unmet-condition
                                    // label rather than the ended label.
                                    if (item.getCanGroup().equals("0")) {//0：不满足合成兑换条件
                                        helper.setText(R.id.tv_action, "不满足兑换条件");
                                        helper.setTextColor(R.id.tv_action, getResources().getColor(R.color.text_gray));
                                        helper.getView(R.id.tv_action).setOnClickListener(null);
                                    } else {
                                        helper.setText(R.id.tv_action, "确认兑换");
                                        helper.setTextColor(R.id.tv_action, getResources().getColor(R.color.white));
                                    }
                                } else {
                                    helper.getView(R.id.tv_dh).setVisibility(View.GONE);
                                    helper.setText(R.id.tv_action, "活动兑换结束");
                                    helper.setTextColor(R.id.tv_action, getResources().getColor(R.color.text_gray));
                                    helper.getView(R.id.tv_action).setOnClickListener(null);
                                }
                            }
                            // This runs last, so it overrides any earlier label. Example: goodsNum
                            // "0" shows the out-of-stock label and removes the listener, keeping
                            // whatever colour an earlier branch set.
                            if (Integer.parseInt(item.getGoodsNum()) < 1) {//库存不足
                                helper.setText(R.id.tv_action, "库存不足");
                                helper.getView(R.id.tv_action).setOnClickListener(null);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                };
                lv.setAdapter(mAdapter);
                lv.setOnScrollListener(new AbsListView.OnScrollListener() {
                    @Override
                    public void onScrollStateChanged(AbsListView view, int scrollState) {
                        //停止滑动后延时回收不显示的Item的计时器
                        if (scrollState == 0) {
                            // Clearing pending callbacks means only the last stop in a burst of
                            // scrolling triggers a sweep, one second later.
                            handler.removeCallbacksAndMessages(null);
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    cancelUselessTimers();
                                }
                            }, 1000);
                        }
                    }

                    @Override
                    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                    }
                });
            } else {
                mAdapter.notifyDataSetChanged();

            }
        } else {
            ArrayList<ZuHe> zuHes = new ArrayList<>();
        }


    }

    /**
     * 停止一些滑动时重用的不显示的Item的计时器
     */
    void cancelUselessTimers() {
        if (countDownMap != null) {
            int length = countDownMap.size();
            for (int i = 0; i < length; i++) {
                boolean isHas = false;
                int key = countDownMap.keyAt(i);
                // getChildCount covers only the row views currently attached to the ListView.
                for (int childIndex = 0; childIndex < lv.getChildCount(); childIndex++) {//getChildCount为当前显示的结束索引
                    int code = lv.getChildAt(childIndex).findViewById(R.id.tv_dh).hashCode();
                    if (code == key) {
                        isHas = true;
                        break;
                    }
                }

                // Entries whose timer is null stay in the map.
                if (!isHas) {
                    CountDownTimer cdt = countDownMap.get(key);
                    if (cdt != null) {
                        cdt.cancel();
                        // removeAt shifts later entries left. Stepping i back and re-reading the
                        // size keeps the loop from skipping the entry that moved into slot i; for
                        // example, with three entries, removing index 0 rechecks the new index 0
                        // next.
                        countDownMap.removeAt(i);
                        i--;
                        length = countDownMap.size();
                    }
                }
            }
            System.out.println("size " + countDownMap.size());
        }
    }

    /**
     * 停止计时器
     */
    public void cancelAllTimers() {
        if (countDownServer != null) {
            countDownServer.cancel();
        }
        if (countDownMap != null) {
            int length = countDownMap.size();
            for (int i = 0; i < length; i++) {
                CountDownTimer cdt = countDownMap.get(countDownMap.keyAt(i));
                if (cdt != null) {
                    cdt.cancel();
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops ticks from updating the views of a finished activity.
        cancelAllTimers();
    }

    /**
     * Used only to post the delayed timer sweep after scrolling; handleMessage adds nothing.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };

    /**
     * Binds one offer's materials, colouring each by whether the user owns enough of it.
     */
    void initAdapter1(GridviewForScrrowView gv, ZuHe items) {
        gv.setAdapter(new CommonAdapter<ZuHe.MaterialsInfo>(this, items.getMaterials(), R.layout.item_zuhe_child) {
            @Override
            public void convert(ViewHolder helper, ZuHe.MaterialsInfo item) {
                ImageView iv = helper.getView(R.id.iv);
                helper.setText(R.id.tv_nc, item.getGoodsName());
                helper.setText(R.id.tv_count, "x" + item.getNum());
                // Both counts must be numeric strings; a bad value throws from this convert, which
                // has no catch of its own.
                int count_required = Integer.parseInt(item.getNum());//需要的数量
                int count_owned = Integer.parseInt(item.getUserNum());//拥有的数量
                // Example: num "3" with userNum "1" shows a gray count and the gray image, or the
                // normal image if no gray id is given.
                if (count_owned < count_required) {
                    helper.setTextColor(R.id.tv_count, getResources().getColor(R.color.text_gray));
                    if (item.getGoodsImgGray().isEmpty()) {
                        imageLoader.displayImage("https://app.example/mkm/api/common/download?id=" + item.getGoodsImg(), iv);
                    } else {
                        imageLoader.displayImage("https://app.example/mkm/api/common/download?id=" + item.getGoodsImgGray(), iv);
                    }


                } else {
                    // Owning at least the required amount shows a red count and the normal image.
                    helper.setTextColor(R.id.tv_count, getResources().getColor(R.color.red));
                    imageLoader.displayImage("https://app.example/mkm/api/common/download?id=" + item.getGoodsImg(), iv);
                }
                helper.getConvertView().setOnClickListener(new NoDoubleClickListener() {
                    @Override
                    protected void onNoDoubleClick(View v) {
                        getDialog(item).show();
                    }
                });
            }
        });
    };

    /**
     * Posts the token and the offer's group id with a loading dialog open; both callbacks close
     * it. A network error shows no message. A non-zero error code shows the server message with
     * that code.
     */
    private void getScombine(ZuHe item) {
        Map<String, String> params = new HashMap<>();
        params.put("token", LocalData.getInstance().getUserLoginInfo().getToken());
        params.put("groupId", item.getId());
        getlDialog().show();
        OkHttpClientManager.postAsyn("https://app.example/mkm/api/activity/addGroupGoods", new OkHttpClientManager.ResultCallback<BaseDataResult<GetGoodsInfo>>() {
            @Override
            public void onError(Request request, Exception e) {
                getlDialog().dismiss();
            }

            @Override
            public void onResponse(BaseDataResult<GetGoodsInfo> response) {
                getlDialog().dismiss();
                if (response != null) {
                    String status = response.getErrorCode();
                    String msg = response.getErrorMsg();
                    if (status.equals("0")) {
                        // When type is not "ck", getScombinelist ignores this argument and uses
                        // the id field, so the reload works in both modes.
                        getScombinelist(goods_id);
                        ToastUtils.show("兑换成功");
                        sendBroadCast(PreciousFragment.action, "组合兑换");
                    } else {
                        ToastUtils.show(msg, status);
                    }
                }
            }
        }, params);
    }

    /**
     * The parameter shadows the goods_id field. The type chooses the endpoint and the key sent:
     * goodsId for "ck", id otherwise.
     */
    private void getScombinelist(String goods_id) {
        Map<String, String> params = new HashMap<>();
        params.put("token", LocalData.getInstance().getUserLoginInfo().getToken());
        String url;
        if (type.equals("ck")) {
            params.put("goodsId", goods_id);
            url = "https://app.example/mkm/api/activity/getGroupGoods";
        } else {
            params.put("id", id);
            url = "https://app.example/mkm/api/activity/getGroupGoodsById";
        }
        OkHttpClientManager.postAsyn(url, new OkHttpClientManager.ResultCallback<BaseDataResult<ArrayList<ZuHe>>>() {
            @Override
            public void onError(Request request, Exception e) {
                getlDialog().dismiss();
            }

            @Override
            public void onResponse(BaseDataResult<ArrayList<ZuHe>> response) {
                getlDialog().dismiss();
                if (response != null) {
                    String status = response.getErrorCode();
                    String msg = response.getErrorMsg();
                    if (status.equals("0")) {
                        // Timers are cancelled before rebinding so the old rows' countdowns stop
                        // before new ones start. An empty result shows a toast and leaves the
                        // previous rows on screen.
                        if (response.getData().size() > 0) {
                            cancelAllTimers();
                            initAdapter(response.getData());
                        } else {
                            Toast.makeText(ZuHeActivity.this, "暂无组合兑换!", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        ToastUtils.show(msg, status);
                    }
                }
            }
        }, params);
    }


    /**
     * The first argument is the action and the second the "type" extra. With fewer than two
     * arguments the index error is caught and the broadcast is still sent with whatever was set.
     */
    private void sendBroadCast(String... action) {
        Intent intent = new Intent();
        try {
            intent.setAction(action[0]);
            intent.putExtra("type", action[1]);
        } catch (Exception e) {
            e.printStackTrace();
        }
        sendBroadcast(intent);
    }

    /**
     * Only the close icon is registered, and it finishes the activity.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_close:
                finish();
                break;
        }
    }

    /**
     * Shared by both dialog builders; the cancel button dismisses whichever dialog is stored here
     * when it is clicked.
     */
    private AlertDialog alertDialog;

    /**
     * Shows the material details dialog for a grid cell. show() comes before setContentView
     * because AlertDialog installs its own layout when first shown, which would replace a layout
     * set earlier.
     */
    private AlertDialog getDialog(ZuHe.MaterialsInfo item) {
        alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setCancelable(true);
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();
        // Returning true for every key consumes the back key, so despite setCancelable(true) the
        // dialog closes only through its cancel button; outside touches are also off.
        alertDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

                if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                }
                return true;
            }
        });
        Window window = alertDialog.getWindow();
        window.setContentView(R.layout.dialog_zuhe);
        WindowManager.LayoutParams params = window.getAttributes();
        // Width is BaseApplication.w minus 60 dp converted to pixels.
        params.width = BaseApplication.w - Dp2Px(ZuHeActivity.this, 60);
        window.setAttributes(params);
        // A BitmapDrawable with no bitmap draws nothing, which replaces the default dialog frame.
        window.setBackgroundDrawable(new BitmapDrawable());
        ImageView iv = (ImageView) window.findViewById(R.id.iv);
        TextView tv_name = (TextView) window.findViewById(R.id.tv_name);
        TextView tv_intro = (TextView) window.findViewById(R.id.tv_intro);
        TextView tv_source = (TextView) window.findViewById(R.id.tv_source);

        imageLoader.displayImage("https://app.example/mkm/api/common/download?id=" + item.getGoodsImg(), iv);
        tv_name.setText(item.getGoodsName());//名字
        // Empty info or source leaves that TextView with the layout's own text.
        if (!item.getGoodsInfo().isEmpty()) {
            tv_intro.setText("说明:" + item.getGoodsInfo());//说明
        }
        if (!item.getGoodsSource().isEmpty()) {
            tv_source.setText("获取来源：" + item.getGoodsSource());//来源
        }


        window.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (alertDialog != null) {
                    alertDialog.dismiss();
                }
            }
        });

        return alertDialog;
    }

    /**
     * Same dialog and layout as getDialog, filled from the reward item of an offer; opened by
     * tapping the reward image, and the caller ignores the returned dialog.
     */
    private AlertDialog getDialog2(ZuHe item) {
        alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setCancelable(true);
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();
        alertDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

                if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                }
                return true;
            }
        });
        Window window = alertDialog.getWindow();
        window.setContentView(R.layout.dialog_zuhe);
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = BaseApplication.w - Dp2Px(ZuHeActivity.this, 60);
        window.setAttributes(params);
        window.setBackgroundDrawable(new BitmapDrawable());
        ImageView iv = (ImageView) window.findViewById(R.id.iv);
        TextView tv_name = (TextView) window.findViewById(R.id.tv_name);
        TextView tv_intro = (TextView) window.findViewById(R.id.tv_intro);
        TextView tv_source = (TextView) window.findViewById(R.id.tv_source);

        imageLoader.displayImage("https://app.example/mkm/api/common/download?id=" + item.getGoodsImg(), iv);
        tv_name.setText(item.getGoodsName());//名字
        if (!item.getGoodsInfo().isEmpty()) {
            tv_intro.setText("说明:" + item.getGoodsInfo());//说明
        }
        if (!item.getGoodsSource().isEmpty()) {
            tv_source.setText("获取来源：" + item.getGoodsSource());//来源
        }


        window.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (alertDialog != null) {
                    alertDialog.dismiss();
                }
            }
        });

        return alertDialog;
    }

}
