/*
 * Shows a user's stored goods in a pull-to-refresh grid, with a detail dialog for each item,
 * either for the logged-in user's own storehouse or for a friend's. onCreateView reads the code
 * and friend_id arguments and posts a list request; the reply fills the shared goods list through
 * initAdapter, and tapping a cell opens one reused AlertDialog. The dialog's actions are use,
 * combine, lock, delete, take, share and detail, and they call the hosting activity, start other
 * activities or post to the server. After a successful take or delete, the fragment broadcasts to
 * its own receiver, which removes the item or reloads the list. While the static
 * TreasureHuntMapActivity.isboot flag is set, the grid instead shows one local coin card and the
 * dialog's use button requests a reward.
 */
package com.belrimex.koudaikamen.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.belrimex.adapter.CommonAdapter;
import com.belrimex.adapter.ViewHolder;
import com.belrimex.application.BaseApplication;
import com.belrimex.application.BaseConstants;
import com.belrimex.application.MyBroadCast;
import com.belrimex.base.BaseActivity;
import com.belrimex.base.BaseDataResult;
import com.belrimex.base.DataResult;
import com.belrimex.bean.DataInfo;
import com.belrimex.bean.GoodListInfo;
import com.belrimex.bean.StoreInfo;
import com.belrimex.koudaikamen.R;
import com.belrimex.koudaikamen.activity.MaActivity;
import com.belrimex.koudaikamen.activity.StoreHouseMainActivity;
import com.belrimex.koudaikamen.activity.TreasureHuntMapActivity;
import com.belrimex.koudaikamen.activity.WebViewActivity;
import com.belrimex.koudaikamen.activity.ZuHeActivity;
import com.belrimex.ui.GoToShare;
import com.belrimex.ui.ToastUtils;
import com.belrimex.util.LocalData;
import com.belrimex.util.LoginUtil;
import com.belrimex.util.NoDoubleClickListener;
import com.belrimex.util.OkHttpClientManager;
import com.squareup.okhttp.Request;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Registered as the swipe layout's refresh listener in initView, so a pull-down gesture lands in
 * onRefresh.
 */
public class PreciousFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {
    /**
     * True only when friend_id equals the logged-in user's id; it selects the richer dialog layout
     * and enables lock, delete, use and combine, all of which cast the host to
     * StoreHouseMainActivity.
     */
    private boolean isCangku;
    /**
     * Built on the first getDialogOFcangku call and reused for every item afterwards; its child
     * views are cached in the fields below.
     */
    private AlertDialog alertDialogC;
    CheckBox cb_del, cb_lock;
    TextView tv_cname, tv_datec, tv_intro, tv_use, tv_zuhe, iv_detail, tv_gold, tv_detail;
    ImageView iv, iv_shixiao, iv_close;
    /**
     * The item last passed to getDialogOFcangku, read later by the shared click listener when the
     * detail button opens MaActivity.
     */
    GoodListInfo._Goods item_Goods;
    private GridView gv_precious;
    private String code;
    private SwipeRefreshLayout swipe_refresh;
    /**
     * The single list that backs the adapters; it is cleared and refilled in place, so the adapter
     * keeps holding the same instance.
     */
    private ArrayList<GoodListInfo._Goods> goods = new ArrayList<>();
    String weburl;
    FrameLayout fl;
    LinearLayout preview;
    GoToShare gts;
    /**
     * Set to true by Judge when a matching installed package is found and never reset to false.
     */
    boolean isHasWechat;
    /**
     * Per-item permission flags that getDialogOFcangku recomputes from is_valid and is_combine
     * each time the dialog opens.
     */
    boolean isHasQQ, iszhuheClick, isuseClick;
    TextView iv_share_wechat, iv_share_qq, iv_share_weibo, iv_share_pyq;
    /**
     * Empty until getShareurl's reply arrives; showShare does nothing while it is empty.
     */
    String share_url = "";
    private MyBroadCast myBroadCast;
    /**
     * Broadcast action this fragment both listens on and sends to itself after a successful take
     * or delete.
     */
    public static String action = "PreciousFragment";
    private String friend_id;
    private AlertDialog ydDialog;


    /**
     * Both arguments are read back in onCreateView and must be non-null there: friend_id is
     * compared with the user id and code with the empty string.
     */
    public static PreciousFragment newInstance(String code, String friend_id) {
        PreciousFragment fragment = new PreciousFragment();
        Bundle bdl = new Bundle();
        bdl.putString("code", code);
        bdl.putString("friend_id", friend_id);
        fragment.setArguments(bdl);
        return fragment;
    }

    private CommonAdapter<GoodListInfo._Goods> mAdapter;


    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_precious, container, false);
        // Arguments are read on every view creation, so a recreated view restores the same
        // storehouse owner and code.
        friend_id = getArguments().getString("friend_id");
        code = getArguments().getString("code");
        // Viewing one's own storehouse is detected by comparing ids; for any other id the fragment
        // stays in friend mode.
        if (friend_id.equals(LocalData.getInstance().getUserLoginInfo().getUserid())) {
            isCangku = true;
        }
        initView(v);
        // The list load starts before the receiver is registered, but its reply is asynchronous
        // and is applied only in the callback.
        getGoodslist();
        initBroadCast();
        return v;
    }

    /**
     * Guided mode: the fetched list is replaced by one locally built coin card, and an adapter is
     * set that is never stored in mAdapter.
     */
    void yd() {
        goods.clear();
        GoodListInfo goodListInfo = new GoodListInfo();
        GoodListInfo._Goods _goods = goodListInfo.new _Goods();
        _goods.setIntro("该金币卡使用后您的金币账户将增加金币");
        _goods.setIs_has_expiry("1");
        _goods.setDate_begin("当前引导步骤中使用有效");
        _goods.setName("平台金币卡");
        _goods.setGoods_name("平台金币卡");
        // The image id is stored only for consistency with real items; the cell and the dialog
        // both set the jb100 drawable directly in guided mode.
        _goods.setMod_file("2130837749");
        goods.add(_goods);
        gv_precious.setAdapter(new CommonAdapter<GoodListInfo._Goods>(getActivity(), goods, R.layout.item_precious) {
            @Override
            public void convert(ViewHolder helper, final GoodListInfo._Goods item) {
                ImageView iv_content = helper.getView(R.id.iv_content);
                ImageView iv_lock = helper.getView(R.id.iv_lock);
                final CheckBox cb = helper.getView(R.id.cb);
                iv_lock.setVisibility(View.GONE);
                cb.setVisibility(View.GONE);
                // The guide marker is shown while the lock icon and checkbox stay hidden, so the
                // only action available is a tap on the image.
                helper.getView(R.id.iv_yd1).setVisibility(View.VISIBLE);
                iv_content.setImageResource(R.drawable.jb100);
                iv_content.setOnClickListener(new NoDoubleClickListener() {
                    @Override
                    protected void onNoDoubleClick(View v) {
                        // Opens the shared item dialog for the fake card; 200 ms later the grid is
                        // emptied and both activities are notified, the map activity with a yd
                        // extra.
                        getDialogOFcangku(item).show();
                        cb.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // Clearing the adapter leaves the grid empty; onRefresh later
                                // nulls mAdapter so that the next load sets a fresh adapter.
                                gv_precious.setAdapter(null);
                                Intent intent = new Intent();
                                intent.setAction("StoreHouseMainActivity");
                                getActivity().sendBroadcast(intent);

                                Intent intent1 = new Intent();
                                intent1.setAction("TreasureHuntMapActivity");
                                intent1.putExtra("yd", "yd");
                                getActivity().sendBroadcast(intent1);
                            }
                        }, 200);
                    }
                });
            }
        });
    }

    void initView(View v) {
        gv_precious = (GridView) v.findViewById(R.id.gv_precious);
        swipe_refresh = (SwipeRefreshLayout) v.findViewById(R.id.swipe_refresh);
        // The three colours cycle in the refresh spinner, and the offset moves its end position 24
        // dp down, converted to pixels with the device density.
        swipe_refresh.setColorSchemeResources(android.R.color.holo_blue_light, android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
        swipe_refresh.setProgressViewOffset(false, 0, (int) TypedValue
                .applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, getResources().getDisplayMetrics()));
        swipe_refresh.setOnRefreshListener(this);
    }

    void initBroadCast() {
        // Guard so a second call cannot register another receiver; onDestroy unregisters the only
        // instance.
        if (myBroadCast != null) return;
        myBroadCast = new MyBroadCast(new MyBroadCast.OnRefreshInterfaceListener() {
            @Override
            public void OnRefreshInterface(Intent intent) {
                String _id = intent.getStringExtra("_id");
                String number = intent.getStringExtra("number");
                String is_lock = intent.getStringExtra("is_lock");
                String type = intent.getStringExtra("type");
                //刷新界面
                if (type != null && (type.equals("组合兑换") || type.equals("投放"))) {
                    if (alertDialogC != null && alertDialogC.isShowing()) {
                        alertDialogC.dismiss();
                    }
                    getGoodslist();
                } else {
                    // A lock change updates the flag of the one item that matches both _id and
                    // number and redraws it; no match means nothing changes.
                    if (is_lock != null) {
                        for (GoodListInfo._Goods item : goods) {
                            if (item.getUser_goods_id().equals(_id) && item.getNumber().equals(number)) {
                                item.setIs_lock(is_lock);
                                mAdapter.notifyDataSetChanged();
                                // Returning right after the change stops the loop, and the same
                                // early return in the delete branch below prevents iterating after
                                // remove().
                                return;
                            }
                        }
                        return;
                    }
                    if (type != null) {
                        // After a take or a use, the counts on the server have changed, so the
                        // list is reloaded rather than patched.
                        if (type.equals("抢夺")) {
                            getGoodslist();
                        } else if (type.equals("删除")) {
                            // For a delete, only the first item matching both user_goods_id and
                            // number is removed; other copies of the same goods stay.
                            for (GoodListInfo._Goods item : goods) {
                                if (item.getUser_goods_id().equals(_id) && item.getNumber().equals(number)) {
                                    goods.remove(item);
                                    mAdapter.notifyDataSetChanged();
                                    return;
                                }
                            }
                        } else if (type.equals("使用")) {
                            getGoodslist();
                        }
                    }
                }
            }
        });
        IntentFilter filter = new IntentFilter();
        filter.addAction(action);
        // The receiver is bound to the activity, not the fragment, which is why onDestroy
        // unregisters it through getActivity().
        getActivity().registerReceiver(myBroadCast, filter);
    }

    @Override
    public void onDestroy() {
        if (myBroadCast != null) {
            getActivity().unregisterReceiver(myBroadCast);
        }
        super.onDestroy();
    }

    /**
     * A null list is treated as empty, so a reply without goods clears the grid instead of keeping
     * stale items.
     */
    void initAdapter(ArrayList<GoodListInfo._Goods> data) {
        if (data == null) {
            data = new ArrayList<>();
        }
        goods.clear();
        goods.addAll(data);

        // The adapter is created once and given the shared goods list; later loads only tell it
        // the data changed, unless onRefresh has nulled it.
        if (mAdapter == null) {
            mAdapter = new CommonAdapter<GoodListInfo._Goods>(getActivity(), goods, R.layout.item_precious) {
                @Override
                public void convert(ViewHolder helper, final GoodListInfo._Goods item) {
                    ImageView iv_content = helper.getView(R.id.iv_content);
                    final ImageView iv_lock = helper.getView(R.id.iv_lock);
                    ImageView iv_shixiao = helper.getView(R.id.iv_shixiao);
                    imageLoader.displayImage("https://app.example/mkm/api/common/download?id=" + item.getMod_file(), iv_content, BaseActivity.getOptions(R.drawable.moren));
                    ImageView iv_dq = helper.getView(R.id.iv_dq);

                    // The count label prefixes the item count with x, so nums 3 becomes x3.
                    helper.setText(R.id.tv_count, "x" + item.getNums() + "");
                    // The expired badge is hidden for is_valid 1 and shown for any other non-null
                    // value; a null value leaves the badge as it was.
                    if (item.getIs_valid() != null) {
                        if (item.getIs_valid().equals("1")) {
                            iv_shixiao.setVisibility(View.GONE);
                        } else {
                            iv_shixiao.setVisibility(View.VISIBLE);
                        }
                    }
                    // Lock flag 0 means unlocked: the owner sees the open-lock icon, while a
                    // friend sees the take button instead and no lock icon.
                    if (item.getIs_lock().equals("0")) {
                        if (friend_id.equals(LocalData.getInstance().getUserLoginInfo().getUserid())) {
                            iv_dq.setVisibility(View.GONE);
                        } else {
                            iv_dq.setVisibility(View.VISIBLE);
                        }
                        iv_lock.setImageResource(R.drawable.unlock);
                        iv_lock.setVisibility(View.VISIBLE);
                        if (!isCangku) {
                            iv_lock.setVisibility(View.GONE);
                        }
                        iv_dq.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                // A take from the grid goes through seeConsume, which may show a
                                // cost confirmation before the actual take request.
                                seeConsume(item.getUser_goods_id(), item.getNumber(), 0);
                            }
                        });
                    } else {
                        // A locked item cannot be taken, so the take button is hidden and the
                        // closed-lock icon shows in both modes.
                        iv_dq.setVisibility(View.GONE);
                        iv_lock.setImageResource(R.drawable.lock);
                        iv_lock.setVisibility(View.VISIBLE);
                    }
                    helper.getView(R.id.fl_content).setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            if (isCangku) {
                                // In the owner's view the share link is requested before the
                                // dialog opens; share buttons stay inert until the reply fills
                                // share_url.
                                getShareurl(item.getGoods_id(), item.getNums());
                                getDialogOFcangku(item).show();
                            } else {
                                getDialogOFcangku(item).show();
                            }
                        }
                    });
                    iv_lock.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // Only the owner may toggle the lock; passing true when the flag is 0
                            // asks to lock, and null is passed where the dialog passes its
                            // checkbox.
                            if (isCangku) {
                                ((StoreHouseMainActivity) getActivity()).lock(item.getUser_goods_id(), item.getNumber(), item.getIs_lock().equals("0"), null);
                            }
                        }
                    });

                }
            };
            gv_precious.setAdapter(mAdapter);
        } else {
            // Later loads reuse the adapter, which is handed the same goods list that was refilled
            // above.
            mAdapter.onDateChange(goods);
        }
    }

    private void getGoodslist() {
        // The guide flag is static on TreasureHuntMapActivity, so guided mode holds for any
        // instance until dismiss clears it.
        if (TreasureHuntMapActivity.isboot) {
            yd();
            swipe_refresh.setRefreshing(false);
        } else {
            Map<String, String> params = new HashMap<>();
            params.put("token", LocalData.getInstance().getUserLoginInfo().getToken());
            params.put("user_id", friend_id);
            // The loading dialog is shown only when no code is sent, yet both callbacks dismiss it
            // in every case.
            if (!code.equals("")) {
                params.put("code", code);
            } else {
                getlDialog().show();
            }
            OkHttpClientManager.postAsyn("https://app.example/mkm/api/userGoods/goodsList", new OkHttpClientManager.ResultCallback<BaseDataResult<GoodListInfo>>() {

                @Override
                public void onError(Request request, Exception e) {
                    swipe_refresh.setRefreshing(false);
                    getlDialog().dismiss();
                }

                @Override
                public void onResponse(final BaseDataResult<GoodListInfo> response) {
                    swipe_refresh.setRefreshing(false);
                    getlDialog().dismiss();
                    if (response != null) {
                        String status = response.getErrorCode();
                        String msg = response.getErrorMsg();
                        // Error code 0 means success; the list is applied 110 ms later on the
                        // grid's message queue, and any other code is shown as a toast with the
                        // code.
                        if (status.equals("0")) {
                            gv_precious.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    initAdapter(response.getData().getGoods());
                                }
                            }, 110);
                        } else {
                            ToastUtils.show(msg, status);
                        }
                    }
                }
            }, params);
        }
    }

    /**
     * The dialog layout is chosen from isCangku only when the dialog is first built; because
     * isCangku is fixed per view, later calls reuse a matching layout.
     */
    private AlertDialog getDialogOFcangku(final GoodListInfo._Goods item) {
        item_Goods = item;
        // Installed messaging apps are scanned again on every opening, so the share checks reflect
        // the current device state.
        Judge();
        int rid = R.layout.pop_cangku;
        if (isCangku) {
            rid = R.layout.pop_cangku_new;
        }
        if (alertDialogC == null) {
            alertDialogC = new AlertDialog.Builder(getActivity()).create();
            alertDialogC.setCancelable(true);
            alertDialogC.setCanceledOnTouchOutside(true);
            // The dialog is shown before setContentView, so the custom layout replaces the content
            // that AlertDialog installs on its first show.
            alertDialogC.show();

            Window window = alertDialogC.getWindow();
            window.setContentView(rid);
            WindowManager.LayoutParams params = window.getAttributes();
            // The window takes the full width and height stored in BaseApplication, and the layout
            // sizes below scale from that width.
            params.width = BaseApplication.w;
            params.height = BaseApplication.h;
            window.setAttributes(params);
            //动画
            window.setWindowAnimations(R.style.PopupAnimation);
            tv_intro = (TextView) window.findViewById(R.id.tv_intro);

            if (rid == R.layout.pop_cangku) {
                fl = (FrameLayout) window.findViewById(R.id.fl);
                FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) fl.getLayoutParams();
                lp.width = params.width;
                // The frame's height and paddings keep fixed ratios to its width; for a 1080 px
                // width, height is 833, left 208, top 224, right 176, and the intro bottom padding
                // is 32.
                lp.height = lp.width * 520 / 674;
                int left = lp.width * 130 / 674;
                int right = lp.width * 110 / 674;
                int top = lp.width * 140 / 674;
                fl.setPadding(left, top, right, 0);
                tv_intro.setPadding(0, 0, 0, lp.width * 20 / 674);

                iv_detail = (TextView) window.findViewById(R.id.iv_detail);
                iv_detail.setOnClickListener(listener);

                preview = (LinearLayout) window.findViewById(R.id.preview);
                preview.setGravity(Gravity.CENTER);
            } else if (rid == R.layout.pop_cangku_new) {
                tv_detail = (TextView) window.findViewById(R.id.tv_detail);
                iv_share_qq = (TextView) window.findViewById(R.id.iv_share_qq);
                iv_share_wechat = (TextView) window.findViewById(R.id.iv_share_wechat);
                iv_share_pyq = (TextView) window.findViewById(R.id.iv_share_pyq);
                iv_share_weibo = (TextView) window.findViewById(R.id.iv_share_weibo);

                iv_share_qq.setOnClickListener(listener);
                iv_share_wechat.setOnClickListener(listener);
                iv_share_pyq.setOnClickListener(listener);
                iv_share_weibo.setOnClickListener(listener);
                tv_detail.setOnClickListener(listener);
            }

            tv_cname = (TextView) window.findViewById(R.id.tv_cname);
            tv_datec = (TextView) window.findViewById(R.id.tv_date);
            tv_zuhe = (TextView) window.findViewById(R.id.tv_zuhe);
            tv_use = (TextView) window.findViewById(R.id.tv_use);
            tv_gold = (TextView) window.findViewById(R.id.tv_gold);
            cb_lock = (CheckBox) window.findViewById(R.id.cb_lock);
            cb_del = (CheckBox) window.findViewById(R.id.cb_del);
            iv = (ImageView) window.findViewById(R.id.iv);
            iv_shixiao = (ImageView) window.findViewById(R.id.iv_shixiao);
            iv_close = (ImageView) window.findViewById(R.id.iv_close);
            // An empty bitmap drawable replaces the default dialog frame, so only the inflated
            // layout is drawn.
            window.setBackgroundDrawable(new BitmapDrawable());
            iv_close.setOnClickListener(listener);
            iv.setOnClickListener(listener);
        }

        // weburl is kept in a field because the shared listener builds the detail URL from it
        // after the dialog opens.
        weburl = item.getWeburl();

        tv_cname.setText(item.getName());
        tv_intro.setText(item.getIntro());
        if (item.getIs_has_expiry() != null && item.getIs_has_expiry().equals("1")) { //判断是否有有效期
            tv_datec.setVisibility(View.VISIBLE);
            tv_datec.setText("有效期：" + item.getDate_begin() + " - " + item.getDate_end());
        } else {
            tv_datec.setVisibility(View.INVISIBLE);
            tv_datec.setText("");
        }
        // Whatever the branch above chose, the date label ends up visible with the begin date and,
        // when present, the end date, as in 有效期：A - B, or 有效期：A when the end is null.
        tv_datec.setVisibility(View.VISIBLE);
        tv_datec.setText("有效期：" + item.getDate_begin() + (item.getDate_end() == null ? "" : (" - " + item.getDate_end())));

        // In guided mode no network image is loaded; the jb100 drawable is set further down
        // instead.
        if (!TreasureHuntMapActivity.isboot) {
            imageLoader.displayImage("https://app.example/mkm/api/common/download?id=" + item.getMod_file(), iv, BaseActivity.getOptions(R.drawable.moren, false));
        }
        // The checkbox is checked for every state except an explicit 0, so a null lock flag shows
        // as locked.
        cb_lock.setChecked(item.getIs_lock() == null || !item.getIs_lock().equals("0"));
        // is_valid 0 disables use and combine, and 1 enables use and enables combine only when
        // is_combine is 1; any other value leaves both flags as the previous item left them.
        if (item.getIs_valid() != null && item.getIs_valid().equals("0")) {
            isuseClick = false;
            iszhuheClick = false;
        } else if (item.getIs_valid() != null && item.getIs_valid().equals("1")) {
            isuseClick = true;
            iszhuheClick = true;
            if (item.getIs_combine() != null && item.getIs_combine().equals("1")) {
                iszhuheClick = true;
            } else {
                iszhuheClick = false;
            }
        }

        if (rid == R.layout.pop_cangku_new) {
            tv_use.setTextColor(getResources().getColor(R.color.white));
            tv_zuhe.setTextColor(getResources().getColor(R.color.white));
        }
        // Owner controls are made invisible rather than gone for a friend, so the layout keeps its
        // spacing; the use button becomes the take button and is hidden when the item is locked.
        if (isCangku) {
            tv_gold.setVisibility(View.VISIBLE);
            cb_lock.setVisibility(View.VISIBLE);
            cb_del.setVisibility(View.VISIBLE);
            tv_zuhe.setVisibility(View.VISIBLE);
        } else {
            tv_gold.setVisibility(View.INVISIBLE);
            cb_lock.setVisibility(View.INVISIBLE);
            cb_del.setVisibility(View.INVISIBLE);
            tv_zuhe.setVisibility(View.INVISIBLE);
            tv_use.setText("夺取");
            if (!item.getIs_lock().equals("0")) {
                tv_use.setVisibility(View.INVISIBLE);
            } else {
                tv_use.setVisibility(View.VISIBLE);
            }
            tv_cname.setText(item.getName());
        }

        // Listeners are set again on each opening because they capture the current item; otherwise
        // the reused dialog would act on the first item shown.
        tv_use.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!isCangku) {
                    seeConsume(item.getUser_goods_id(), item.getNumber(), 0);
                } else {
                    // For the owner, an invalid item gives a toast; a valid one is dispatched by
                    // its code in useGood.
                    if (!isuseClick) {
                        ToastUtils.show("物品已失效");
                    } else {
                        useGood(item, item.getCode(), "");
                    }
                }
            }
        });
        // The combine screen is opened in ck mode with the item's goods id, but only if
        // iszhuheClick allows it.
        tv_zuhe.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                if (!iszhuheClick) {
                    ToastUtils.show("当前物品不可兑换");
                } else {
                    Intent intent = new Intent(getActivity(), ZuHeActivity.class);
                    intent.putExtra("type", "ck");
                    intent.putExtra("goods_id", item.getGoods_id());
                    startActivity(intent);
                }
            }
        });

        cb_lock.setOnClickListener(new NoDoubleClickListener() {

            @Override
            protected void onNoDoubleClick(View v) {
                // The checkbox is made unclickable before the request and handed to the activity's
                // lock call, so repeat taps cannot send overlapping requests.
                cb_lock.setClickable(false);
                if (isCangku) {
                    ((StoreHouseMainActivity) getActivity()).lock(item.getUser_goods_id(), item.getNumber(), cb_lock.isChecked(), cb_lock);
                }
            }
        });

        cb_del.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                if (isCangku) {
                    // Tag 1 makes getgoods call the delete endpoint with the item's user_goods_id
                    // and number.
                    getgoods(item.getUser_goods_id(), item.getNumber(), 1);
                }
            }
        });
        //新手引导
        if (TreasureHuntMapActivity.isboot) {
            // Guided mode shows the overlay views and restyles the use button, then replaces its
            // listener so that a tap claims the reward instead of using a card.
            iv.setImageResource(R.drawable.jb100);
            Window window = alertDialogC.getWindow();
            window.findViewById(R.id.v_yd).setVisibility(View.VISIBLE);
            window.findViewById(R.id.iv_yd6).setVisibility(View.VISIBLE);
            tv_use.setTextColor(getResources().getColor(R.color.black));
            tv_use.setBackgroundResource(R.drawable.regandlog_btn_bg);
            window.findViewById(R.id.v_yd).setOnClickListener(null);
            tv_use.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ydReward();
                }
            });
        }
        return alertDialogC;
    }

    /**
     * Asks the server what taking this item triggers; the tag argument is not read here, and the
     * take always goes through getgoods with tag 0.
     */
    private void seeConsume(final String goods_id, final String number, final int tag) {
        Map<String, String> params = new HashMap<>();
        params.put("token", LocalData.getInstance().getUserLoginInfo().getToken());
        params.put("user_goods_id", goods_id);
        OkHttpClientManager.postAsyn("https://app.example/mkm/api/userGoods/getTriggerSource", new OkHttpClientManager.ResultCallback<BaseDataResult<StoreInfo.TriggerSourceBean>>() {

            @Override
            public void onError(Request request, Exception e) {
                getlDialog().dismiss();
            }

            @Override
            public void onResponse(final BaseDataResult<StoreInfo.TriggerSourceBean> response) {
                getlDialog().dismiss();
                if (response != null) {
                    String status = response.getErrorCode();
                    String msg = response.getErrorMsg();
                    if (status.equals("0")) {
                        // The condition holds whenever both coin and goods flags are 0 and
                        // strength is 0 or 1; for example coin 0, goods 0 and strength 1 takes
                        // directly, while coin 1 shows the confirmation popup.
                        if ((response.getData().getIsCoin().equals("0") && response.getData().getIsGoods().equals("0") &&
                                response.getData().getIsStrength().equals("0")) || (response.getData().getIsStrength().equals("1") && response.getData().getIsCoin().equals("0") &&
                                response.getData().getIsGoods().equals("0"))) {
                            getgoods(goods_id, number, 0);
                        } else {
                            // The item dialog is closed first so that the centred cost popup is
                            // not shown over it.
                            if (alertDialogC != null) {
                                alertDialogC.dismiss();
                            }
                            showPop(response.getData(), goods_id, number, 0);
                        }
                    } else {
                        ToastUtils.show(msg, status);
                    }
                }
            }
        }, params);
    }

    /**
     * The popup lists only the reward parts whose flags are not 0, such as 5 金币, and the take
     * happens only on the yes button.
     */
    private void showPop(final StoreInfo.TriggerSourceBean triggerSource, final String goods_id, final String number, final int tag) {
        View popView = View.inflate(getActivity(), R.layout.dia_map, null);
        final PopupWindow window = new PopupWindow(popView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setOutsideTouchable(true);
        window.setFocusable(true);
        // Giving the popup a background drawable lets the outside-touch and focus settings dismiss
        // it on a tap outside.
        window.setBackgroundDrawable(new ColorDrawable());

        TextView tv_coin = (TextView) popView.findViewById(R.id.tv_coin);
        TextView tv_quan = (TextView) popView.findViewById(R.id.tv_quan);
        TextView tv_tili = (TextView) popView.findViewById(R.id.tv_tili);
        if (triggerSource.getIsCoin().equals("0")) {
            tv_coin.setVisibility(View.INVISIBLE);
        } else {
            tv_coin.setText(triggerSource.getCoinNum() + " 金币");
        }
        if (triggerSource.getIsStrength().equals("0")) {
            tv_tili.setVisibility(View.INVISIBLE);
        } else {
            tv_tili.setText(triggerSource.getStrengthNum() + " 体力");
        }
        if (triggerSource.getIsGoods().equals("0")) {
            tv_quan.setVisibility(View.INVISIBLE);
        } else {
            tv_quan.setText(triggerSource.getGoodsNum() + " " + triggerSource.getGoodsName());
        }

        window.showAtLocation(getActivity().getWindow().getDecorView(), Gravity.CENTER, 0, 0);
        popView.findViewById(R.id.btn_yes).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getgoods(goods_id, number, 0);
                window.dismiss();
            }
        });
        popView.findViewById(R.id.btn_no).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                window.dismiss();
            }
        });

    }

    /**
     * Codes k, jbk, jpm, j and xjhb are all handed to the host's useCard together with the dialog,
     * so it can be closed there; any other code only shows a toast, and nothing happens outside
     * the owner's view.
     */
    void useGood(GoodListInfo._Goods item, String code, String type) {
        if (isCangku) {
            if (code.equals("k")) {
                ((StoreHouseMainActivity) getActivity()).useCard(item.getUser_goods_id(), item.getCode(), alertDialogC);
            } else if (code.equals("jbk")) {
                ((StoreHouseMainActivity) getActivity()).useCard(item.getUser_goods_id(), item.getCode(), alertDialogC);
            } else if (code.equals("jpm")) {
                ((StoreHouseMainActivity) getActivity()).useCard(item.getUser_goods_id(), item.getCode(), alertDialogC);
            } else if (code.equals("j")) {
                ((StoreHouseMainActivity) getActivity()).useCard(item.getUser_goods_id(), item.getCode(), alertDialogC);
            } else if (code.equals("xjhb")) {
                ((StoreHouseMainActivity) getActivity()).useCard(item.getUser_goods_id(), item.getCode(), alertDialogC);
            } else {
                ToastUtils.show("物品无法使用");
            }
        }
    }

    /**
     * Tag 0 posts a take with user_goods_id, and any other tag posts a delete that sends the same
     * id under goods_id along with the number.
     */
    private void getgoods(final String _id, final String number, final int tag) {
        Map<String, String> params = new HashMap<>();
        params.put("token", LocalData.getInstance().getUserLoginInfo().getToken());
        String url = "";
        if (tag == 0) {
            params.put("user_goods_id", _id);
            url = "https://app.example/mkm/api/userGoods/tokeGoods";
        } else {
            params.put("goods_id", _id);
            params.put("number", number);
            url = "https://app.example/mkm/api/userGoods/delete";
        }
        getlDialog().show();
        OkHttpClientManager.postAsyn(url, new OkHttpClientManager.ResultCallback<BaseDataResult<?>>() {

            @Override
            public void onError(Request request, Exception e) {
                getlDialog().dismiss();

            }

            @Override
            public void onResponse(final BaseDataResult<?> response) {
                getlDialog().dismiss();
                if (response != null) {
                    String status = response.getErrorCode();
                    String msg = response.getErrorMsg();
                    // On success this fragment's own receiver gets the 抢夺 or 删除 type, and the map
                    // activity gets only the _id, because the null number and type are skipped.
                    if (status.equals("0")) {
                        if (tag == 0) {
                            sendBroadCast(action, _id, number, "抢夺");
                        } else {
                            sendBroadCast(action, _id, number, "删除");
                        }
                        sendBroadCast("TreasureHuntMapActivity", _id, null, null);
                        if (alertDialogC != null && alertDialogC.isShowing()) {
                            alertDialogC.dismiss();
                        }
                    } else {
                        ToastUtils.show(msg, status);
                    }
                }
            }
        }, params);
    }

    /**
     * Uses a different token source, base URL and result envelope from the other requests; success
     * is status 200, not error code 0.
     */
    private void ydReward() {
        Map<String, String> params = new HashMap<>();
        params.put("token", LoginUtil.getToken());
        String url = BaseConstants.V_URL + "user-novice-reward/get-reward";
        OkHttpClientManager.postAsyn(url, new OkHttpClientManager.ResultCallback<DataResult<Coin>>() {
            @Override
            public void onError(Request request, Exception e) {
                // A failed request ends guided mode through dismiss, so the next list load fetches
                // real data.
                dismiss();
            }

            @Override
            public void onResponse(final DataResult<Coin> response) {
                if (response != null) {
                    String status = response.getStatus();
                    response.getMsg();
                    if (status.equals("200")) {
                        // The earned coins go into the map activity's static field before both
                        // activities are notified, and then the reward dialog is shown.
                        TreasureHuntMapActivity.ownCoins = response.getData().getCoins();
                        Intent intent = new Intent();
                        intent.setAction("StoreHouseMainActivity");
                        getActivity().sendBroadcast(intent);

                        Intent intent1 = new Intent();
                        intent1.setAction("TreasureHuntMapActivity");
                        intent1.putExtra("yd", "yd");
                        getActivity().sendBroadcast(intent1);

                        getDialog(response.getData().getCoins());
                    } else {
                        dismiss();
                    }
                }
            }
        }, params);
    }

    /**
     * Clearing the static guide flag is what makes getGoodslist and the dialog return to normal
     * behaviour; the item dialog is closed if it is open.
     */
    void dismiss() {
        TreasureHuntMapActivity.isboot = false;
        if (alertDialogC != null && alertDialogC.isShowing()) {
            alertDialogC.dismiss();
        }
    }

    /**
     * Payload of the reward reply; the coin count is kept as a string and inserted as is into the
     * reward text.
     */
    class Coin {
        String coins;

        public String getCoins() {
            return coins;
        }

        public void setCoins(String coins) {
            this.coins = coins;
        }
    }


    /**
     * One listener serves every button in the item dialog and tells them apart by view id;
     * NoDoubleClickListener filters rapid repeat taps.
     */
    NoDoubleClickListener listener = new NoDoubleClickListener() {

        @Override
        protected void onNoDoubleClick(View v) {
            switch (v.getId()) {
                case R.id.iv_close:
                    if (alertDialogC != null && alertDialogC.isShowing()) {
                        alertDialogC.dismiss();
                    }
                    break;
                case R.id.iv_detail:
                    // A weburl of exactly jpm opens MaActivity with the current item instead of a
                    // web page.
                    if ("jpm".equals(weburl)) {
                        Intent intent = new Intent();
                        intent.setClass(getActivity(), MaActivity.class);
                        intent.putExtra("_Goods", item_Goods);
                        startActivity(intent);
                        return;
                    }
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), WebViewActivity.class);
                    String detailUrl = weburl;
                    if (detailUrl.indexOf("token=") != -1) {
                        detailUrl = detailUrl.replace("token=", "token=" + LocalData.getInstance().getUserLoginInfo().getToken());
                    }
                    if (detailUrl.contains("?") && !detailUrl.contains("token=")) {
                        detailUrl = detailUrl + "&token=" + LocalData.getInstance().getUserLoginInfo().getToken();
                    } else if (!detailUrl.contains("?")) {
                        detailUrl = detailUrl + "?token=" + LocalData.getInstance().getUserLoginInfo().getToken();
                    }
                    intent.putExtra("url", detailUrl);
                    intent.putExtra("name", "物品详情");
                    startActivity(intent);
                    break;
                case R.id.iv_share_qq:
                    // QQ and both Wechat targets require their app to be installed, as detected by
                    // Judge; the Weibo target is not checked.
                    if (!isHasQQ) {
                        ToastUtils.show("请先安装QQ客户端");
                        return;
                    }
                    showShare(QQ.NAME);
                    break;
                case R.id.iv_share_wechat:
                    if (!isHasWechat) {
                        ToastUtils.show("请先安装微信客户端");
                        return;
                    }
                    showShare(Wechat.NAME);
                    break;
                case R.id.iv_share_pyq:
                    if (!isHasWechat) {
                        ToastUtils.show("请先安装微信客户端");
                        return;
                    }
                    showShare(WechatMoments.NAME);
                    break;
                case R.id.iv_share_weibo:
                    showShare(SinaWeibo.NAME);
                    break;
                case R.id.tv_detail:
                    intent = new Intent();
                    intent.setClass(getActivity(), WebViewActivity.class);
                    // The detail text always appends the token, using & when weburl already has a
                    // query, so u?x=1 becomes u?x=1&token=T.
                    intent.putExtra("url", weburl + (weburl.contains("?") ? "&" : "?") + "token=" + LocalData.getInstance().getUserLoginInfo().getToken());
                    intent.putExtra("name", "物品详情");
                    startActivity(intent);
                    break;
            }

        }
    };

    @Override
    public void onRefresh() {
        // Nulling the adapter forces initAdapter to build and set a new one, which also replaces
        // an adapter set by guided mode or cleared after it.
        mAdapter = null;
        getGoodslist();
    }

    /**
     * Arguments are the action, _id, number and type in that order; a null number or type adds no
     * extra, and an index error is caught, so the intent is still sent.
     */
    private void sendBroadCast(String... action) {
        Intent intent = new Intent();
        try {
            intent.setAction(action[0]);
            intent.putExtra("_id", action[1]);
            if (action[2] != null) {
                intent.putExtra("number", action[2]);
            }
            if (action[3] != null) {
                intent.putExtra("type", action[3]);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        getActivity().sendBroadcast(intent);
    }

    /**
     * The parameter holds a platform name and hides the QQ class inside this method; nothing is
     * shared while share_url is still empty.
     */
    private void showShare(String QQ) {
        if (!share_url.equals("")) {
            OnekeyShare oks = new OnekeyShare();
            oks.setTitle("梦可梦");
            oks.setTitleUrl(share_url);
            oks.setText("我在梦可梦活动中获得了精美礼品，协助我你也有惊喜 " + "");
            oks.setUrl(share_url);
            oks.setTitleUrl(share_url);
            // Weibo gets a text made of the title plus the link, and every other platform keeps
            // the default invitation text.
            if (QQ.equals(SinaWeibo.NAME)) {
                oks.setText("梦可梦" + share_url);
            }
            // A local image path, when set, takes priority over the remote share icon URL.
            if (BaseConstants.sharePath != null) {
                oks.setImagePath(BaseConstants.sharePath);
            } else {
                oks.setImageUrl(BaseConstants.getShareIcon());
            }
            oks.setUrl(share_url);
            oks.setPlatform(QQ);
            oks.setSilent(false);
            oks.setCallback(new PlatformActionListener() {
                @Override
                public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                    ToastUtils.show("分享成功");
                }

                @Override
                public void onError(Platform platform, int i, Throwable throwable) {
                    ToastUtils.show("分享失败");
                }

                @Override
                public void onCancel(Platform platform, int i) {
                    ToastUtils.show("分享取消");
                }
            });
            oks.show(getActivity());
        }
    }

    /**
     * Scans every installed package and sets the QQ and Wechat flags on a name match; flags set by
     * an earlier scan stay true.
     */
    private void Judge() {
        PackageManager pm = getActivity().getPackageManager();
        List<PackageInfo> list = pm.getInstalledPackages(0);
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).packageName.equals("com.tencent.mm")) {
                isHasWechat = true;
            } else if (list.get(i).packageName.equals("com.tencent.mobileqq")) {
                isHasQQ = true;
            }
        }

    }

    /**
     * Reward dialog for the end of the guide; it cannot be closed by an outside touch, and its key
     * listener consumes every key, including back.
     */
    private AlertDialog getDialog(String icons) {
        ydDialog = new AlertDialog.Builder(getActivity()).create();
        ydDialog.setCancelable(true);
        ydDialog.setCanceledOnTouchOutside(false);
        ydDialog.show();
        ydDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {

                }
                return true;
            }
        });
        Window window = ydDialog.getWindow();
        window.setContentView(R.layout.dialog_yd);
        WindowManager.LayoutParams params = window.getAttributes();
        // The dialog is the screen width from BaseApplication minus 40 dp converted to pixels.
        params.width = BaseApplication.w - Dp2Px(getActivity(), 40);
        window.setAttributes(params);
        window.setBackgroundDrawable(new BitmapDrawable());
        TextView tv_intro = (TextView) window.findViewById(R.id.tv_intro);
        tv_intro.setText("完成了基本引导操作，\n并获得了" + icons + "平台金币奖励！");
        window.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (ydDialog != null) {
                    ydDialog.dismiss();
                }
                // Closing the reward also ends guided mode and closes the item dialog through
                // dismiss.
                dismiss();
            }
        });
        return ydDialog;
    }

    /**
     * share_url is cleared right away, so a link from a previously opened item can never be shared
     * for this one while the request is pending.
     */
    private void getShareurl(String goodsid, String num) {
        share_url = "";
        Map<String, String> params = new HashMap<>();
        params.put("token", LocalData.getInstance().getUserLoginInfo().getToken());
        params.put("goodsId", goodsid);
        params.put("num", num);
        OkHttpClientManager.postAsyn("https://app.example/mkm/api/share/goods", new OkHttpClientManager.ResultCallback<BaseDataResult<DataInfo>>() {
            @Override
            public void onError(Request request, Exception e) {
                ToastUtils.show("分享链接获取失败");
            }

            @Override
            public void onResponse(final BaseDataResult<DataInfo> response) {
                if (response != null) {
                    String status = response.getErrorCode();
                    if (status.equals("0")) {
                        if (response.getData() != null) {
                            // The link is stored only for error code 0 with data present; a
                            // failure toasts and leaves share_url empty.
                            share_url = (response.getData().getUrl());
                        }
                    } else {
                        ToastUtils.show(response.getErrorMsg(), status);
                    }
                }
            }
        }, params);
    }
}
