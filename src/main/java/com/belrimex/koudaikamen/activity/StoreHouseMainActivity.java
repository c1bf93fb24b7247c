/*
 * Shows one user's storehouse of goods as four PreciousFragment pages in a ViewPager, kept in step
 * with a RadioGroup tab bar. The owner is the "userid" extra, or else the logged-in user. When the
 * owner is someone else, the title bar shows their avatar and name, and the right-hand button
 * deletes or adds the friend; isFriend and mIsromove track that state and are updated by
 * removeFriend and onActivityResult. getDialog previews one item: its button consumes the item
 * through useCard, and its checkbox locks it through lock. Both report success by broadcasting the
 * item id and its new state to PreciousFragment.action.
 */
package com.belrimex.koudaikamen.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import com.belrimex.application.BaseApplication;
import com.belrimex.application.MyBroadCast;
import com.belrimex.base.BaseActivity;
import com.belrimex.base.BaseDataResult;
import com.belrimex.bean.AddFriendInfo;
import com.belrimex.bean.DataInfo;
import com.belrimex.bean.GoodListInfo;
import com.belrimex.koudaikamen.R;
import com.belrimex.koudaikamen.fragment.PreciousFragment;
import com.belrimex.koudaikamen.task.GoodsLockTask;
import com.belrimex.ui.RoundAngleImageView;
import com.belrimex.ui.RoundImageView;
import com.belrimex.ui.ToastUtils;
import com.belrimex.util.LocalData;
import com.belrimex.util.NoDoubleClickListener;
import com.belrimex.util.OkHttpClientManager;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.squareup.okhttp.Request;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StoreHouseMainActivity extends BaseActivity implements View.OnClickListener,
        ViewPager.OnPageChangeListener {
    /**
     * Registered as the filter action in initBroadCast; any broadcast carrying it hides the guide
     * overlay that yd shows.
     */
    public static final String action = "StoreHouseMainActivity";
    private RadioGroup rg;
    private ViewPager vp;
    /**
     * List order fixes the page index, and page i must match RadioGroup child i, because both
     * change listeners map by position.
     */
    public List<Fragment> fragments = new ArrayList<>();
    private TextView tv_title;
    private LinearLayout ll_friend;
    private TextView tv_friend_name;
    private RoundImageView riv_friend_head;
    private ImageView titlebar_back;
    /**
     * Empty until initData. Afterwards it holds the storehouse owner and is compared with the
     * logged-in id to choose between own mode and visitor mode.
     */
    private String user_id = "";
    private ImageView iv_toufang;
    private String headerimg = "";
    private String nickname = "";
    /**
     * Stays empty when the "headerimg" extra is absent. Then the avatar tap does nothing, and
     * iv_toufang takes the non-friend path to AddFriendActivity.
     */
    private String isFriend = "";
    /**
     * Built lazily once and reused. Each getDialog call rebinds its layout and listeners, so it
     * always shows the latest goods.
     */
    private AlertDialog ConsumeDialog;
    private Button btnImmediateConsumption; // 立即使用
    private ImageView iv_cancel; // 取消
    /**
     * Set once the friendship is deleted here or reported deleted by
     * FriendAndStrangerDataActivity. isFriend stays "1", so this flag is what sends later taps to
     * AddFriendActivity instead of reopening the delete popup.
     */
    private boolean mIsromove = false;
    private RoundAngleImageView riv_precious;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_store_house);
        // Runs before yd and initData, which rely on the views it looks up and the listeners it
        // attaches.
        initView();
        // Only the presence of "yd" matters. The static flag is written on every launch, so a true
        // value left by an earlier guided launch is cleared.
        if (getIntent().hasExtra("yd")) {
            TreasureHuntMapActivity.isboot = true;
            yd();
        } else {
            TreasureHuntMapActivity.isboot = false;
        }
        initData();
        initBroadCast();
    }

    void yd() {
        findViewById(R.id.v_yd).setVisibility(View.VISIBLE);
        // Passing null still marks the overlay clickable, so it swallows taps meant for the pages
        // beneath until the broadcast hides it.
        findViewById(R.id.v_yd).setOnClickListener(null);
    }

    void initBroadCast() {
        // The callback ignores the intent's extras; any broadcast on this action just hides the
        // overlay.
        myBroadCast = new MyBroadCast(new MyBroadCast.OnRefreshInterfaceListener() {

            @Override
            public void OnRefreshInterface(Intent intent) {
                findViewById(R.id.v_yd).setVisibility(View.GONE);
            }
        });
        IntentFilter filter = new IntentFilter();
        filter.addAction(StoreHouseMainActivity.action);
        registerReceiver(myBroadCast, filter);
    }

    private void initView() {
        rg = (RadioGroup) findViewById(R.id.gps_radio_group);
        vp = (ViewPager) findViewById(R.id.vp);
        tv_title = (TextView) findViewById(R.id.tv_title);
        ll_friend = (LinearLayout) findViewById(R.id.ll_friend);
        tv_friend_name = (TextView) findViewById(R.id.tv_friend_name);
        riv_friend_head = (RoundImageView) findViewById(R.id.riv_friend_head);
        riv_friend_head.setOnClickListener(this);
        titlebar_back = (ImageView) findViewById(R.id.titlebar_back);
        iv_toufang = (ImageView)findViewById(R.id.iv_toufang);
        iv_toufang.setOnClickListener(this);
        titlebar_back.setOnClickListener(this);
        rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Finds the index of the checked button among the group's children and shows the
                // page at that index without animation. A child that is not a RadioButton throws
                // on the cast and is skipped.
                for (int i = 0; i < rg.getChildCount(); i++) {
                    try {
                        if (checkedId == ((RadioButton) rg.getChildAt(i)).getId()) {
                            vp.setCurrentItem(i, false);
                            break;
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
        });
    }

    void initData() {
        // Without "userid" (the title-bar goods counter, the map's guide, the claim reveal) the
        // storehouse is the logged-in user's own.
        user_id = getIntent().hasExtra("userid") ? getIntent().getStringExtra("userid") : LocalData.getInstance().getUserLoginInfo().getUserid();
        fragments.add(PreciousFragment.newInstance("0", user_id));
        fragments.add(PreciousFragment.newInstance("2", user_id));
        fragments.add(PreciousFragment.newInstance("1", user_id));
        fragments.add(PreciousFragment.newInstance("3", user_id));
        // A limit of size minus one (3 here) keeps every page alive. With getItem returning the
        // same instances from the list, switching tabs never rebuilds a fragment.
        vp.setOffscreenPageLimit(fragments.size() - 1);
        vp.setAdapter(new FragmentStatePagerAdapter(getSupportFragmentManager()) {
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
        // Own storehouse: plain title, and the button opens the put-in screen. Anyone else's:
        // friend header, and the icon reflects friendship.
        if (user_id.equals(LocalData.getInstance().getUserLoginInfo().getUserid())) {
            tv_title.setVisibility(View.VISIBLE);
            ll_friend.setVisibility(View.GONE);
            iv_toufang.setImageResource(R.drawable.toufang);
        } else {
            tv_title.setVisibility(View.GONE);
            ll_friend.setVisibility(View.VISIBLE);
            // nickname and isFriend are read only alongside headerimg. Without it, the header
            // stays blank and isFriend stays empty.
            if (getIntent().hasExtra("headerimg")) {
                headerimg = getIntent().getStringExtra("headerimg");
                nickname = getIntent().getStringExtra("nickname");
                isFriend = getIntent().getStringExtra("isFriend");
                // The avatar is fetched by appending the headerimg id to the download endpoint.
                imageLoader.displayImage("https://api.example/mkm/api/common/download?id=" + headerimg, riv_friend_head,
                        getOptions(null));
                tv_friend_name.setText(nickname);
                if (isFriend.equals("1")) {
                    iv_toufang.setImageResource(R.drawable.jc);
                } else {
                    iv_toufang.setImageResource(R.drawable.jia_11);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.titlebar_back:
                finish();
                break;
            case R.id.riv_friend_head:
                // Request code 30 is the one onActivityResult checks for the "isromove" result.
                if (!isFriend.isEmpty()) {
                    Intent intent = new Intent(this, FriendAndStrangerDataActivity.class);
                    intent.putExtra("isfried", isFriend);
                    intent.putExtra("userid", user_id);
                    startActivityForResult(intent, 30);
                }
                break;
            case R.id.iv_toufang:
                // Trace for a friend: isFriend "1" and mIsromove false open the delete popup.
                // After a successful delete, mIsromove is true, so the next tap opens
                // AddFriendActivity with isjieshou "2". A non-friend goes straight there.
                if (user_id.equals(LocalData.getInstance().getUserLoginInfo().getUserid())) {
                    Intent intent2 = new Intent(this, SelectPutInGoodActivity.class);
                    startActivity(intent2);
                } else {
                    if (isFriend.equals("1")) {
                        if (!mIsromove) {
                            removeFriend();
                        } else {
                            Intent i = new Intent(this, AddFriendActivity.class);
                            i.putExtra("isjieshou", "2");
                            i.putExtra("user_id", user_id);
                            startActivity(i);
                        }
                    } else {
                        Intent i = new Intent(this, AddFriendActivity.class);
                        i.putExtra("isjieshou", "2");
                        i.putExtra("user_id", user_id);
                        startActivity(i);
                    }
                }
                break;
        }
    }

    private void removeFriend() {
        // The popup is centred on the decor view. Being focusable and outside-touchable with a
        // background lets a back press or an outside tap close it.
        final View popView = View.inflate(this, R.layout.dia_removefriend, null);
        final PopupWindow window = new PopupWindow(popView, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setOutsideTouchable(true);
        window.setFocusable(true);
        // 这里负责设置PopupWindow的背景颜色
        window.setBackgroundDrawable(new ColorDrawable()); // 要为popWindow设置一个背景才有效
        // 设置PopupWindow显示在中间
        window.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
        popView.findViewById(R.id.btn_yes).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getlDialog().show();
                // Sends the session token and the viewed user's id as friend_id.
                Map<String, String> params = new HashMap<>();
                params.put("token", LocalData.getInstance().getUserLoginInfo().getToken());
                params.put("friend_id", user_id);
                OkHttpClientManager.postAsyn("https://api.example/mkm/api/social/friendDel",
                        new OkHttpClientManager.ResultCallback<BaseDataResult<AddFriendInfo>>() {
                            @Override
                            public void onError(Request request, Exception e) {
                                // On a network error only the loading dialog closes; the popup
                                // stays open so the user can retry or cancel.
                                getlDialog().dismiss();
                            }

                            @Override
                            public void onResponse(BaseDataResult<AddFriendInfo> response) {
                                getlDialog().dismiss();
                                if (response != null) {
                                    // errorCode "0" means success. Any other code shows the server
                                    // message and leaves the popup open.
                                    if (response.getErrorCode().equals("0")) {
                                        ToastUtils.show("好友解除成功!");
                                        window.dismiss();
                                        iv_toufang.setImageResource(R.drawable.jia_11);
                                        mIsromove = true;
                                    } else {
                                        ToastUtils.show(response.getErrorMsg());
                                    }
                                }
                            }
                        }, params);
            }
        });
        popView.findViewById(R.id.btn_no).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                window.dismiss();
            }
        });
    }

    public AlertDialog getDialog(final GoodListInfo._Goods goods) {
        // Created once and reused, so repeated calls share one dialog and every listener below is
        // replaced each time.
        if (ConsumeDialog == null) {
            ConsumeDialog = new AlertDialog.Builder(this).create();
        }
        ConsumeDialog.setCancelable(false);
        ConsumeDialog.setCanceledOnTouchOutside(false);
        // Shown before setContentView because AlertDialog installs its own layout when first
        // shown; setting the window content afterwards replaces it.
        ConsumeDialog.show();
        ConsumeDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                }
                // Returning true consumes every key, back included. The dialog closes only through
                // iv_cancel or a successful useCard.
                return true;
            }
        });
        /** 设置对话框布局 */
        Window window = ConsumeDialog.getWindow();
        window.setContentView(R.layout.dialog_pay_preview);
        WindowManager.LayoutParams params = window.getAttributes();
        // The width is BaseApplication.w less Dp2Px(this, 40); at 3 px per dp that subtracts 120
        // px.
        params.width = BaseApplication.w - Dp2Px(this, 40.0F);
        window.setAttributes(params);

        btnImmediateConsumption = (Button) window.findViewById(R.id.btn_immediate_consumption);
        btnImmediateConsumption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Codes "k" and "jbk" are consumed in place and pass the dialog so it closes on
                // success. Any other code opens UseTreasureActivity and leaves the dialog showing.
                if (goods.getCode().equals("k")) {
                    useCard(goods.getUser_goods_id(), goods.getCode(), ConsumeDialog);
                } else if (goods.getCode().equals("jbk")) {
                    useCard(goods.getUser_goods_id(), goods.getCode(), ConsumeDialog);
                } else {
                    Intent intent = new Intent(StoreHouseMainActivity.this, UseTreasureActivity.class);
                    startActivity(intent);
                }

            }
        });
        iv_cancel = (ImageView) window.findViewById(R.id.iv_cancel);
        ImageView iv_store_model = (ImageView) window.findViewById(R.id.iv_store_model);
        ImageLoader.getInstance().displayImage(goods.getMod_file(), iv_store_model);
        ((TextView) window.findViewById(R.id.tv_store_shopname)).setText(goods.getName());
        ((TextView) window.findViewById(R.id.tv_store_intro)).setText(goods.getIntro());
        ((TextView) window.findViewById(R.id.tv_store_time)).setText(goods.getIntro());
        RatingBar ratingbar_goodsdt = (RatingBar) window.findViewById(R.id.ratingbar_goodsdt);
        try {
            // A null or non-numeric level throws and is swallowed, leaving the bar at its current
            // rating.
            ratingbar_goodsdt.setRating(Float.parseFloat(goods.getLevel()));
        } catch (Exception e) {
        }
        // An empty BitmapDrawable draws nothing, so no default frame shows around the custom
        // layout.
        window.setBackgroundDrawable(new BitmapDrawable());
        window.findViewById(R.id.iv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ConsumeDialog.dismiss();
            }
        });
        final CheckBox cb_store_dialog = (CheckBox) window.findViewById(R.id.cb_store_dialog);
        // Initial state mirrors the server flag: "1" means locked.
        cb_store_dialog.setChecked(goods.getIs_lock().equals("1"));
        cb_store_dialog.setOnClickListener(new NoDoubleClickListener() {
            // The checkbox has already toggled when this runs, so isChecked is the requested
            // state. Clicks stay disabled until lock's callback re-enables them, so no second
            // request starts while one is pending.
            protected void onNoDoubleClick(View v) {
                cb_store_dialog.setClickable(false);
                lock(goods.getGoods_id(), goods.getNumber(), cb_store_dialog.isChecked(), cb_store_dialog);
            }
        });
        return ConsumeDialog;
    }

    public void lock(final String goods_id, final String number, final boolean isChecked,
                     final CheckBox cb_store_dialog) {
        // Sends 1 to lock and 0 to unlock. For example, checking the box calls lockGoods with 1;
        // if that fails, the box reverts to unchecked.
        new GoodsLockTask().lockGoods(this, goods_id, number, (isChecked ? 1 : 0), new GoodsLockTask.LockCallBack() {

            @Override
            public void onLockSuccessed() {


                if (cb_store_dialog != null) {
                    cb_store_dialog.setClickable(true);
                }
                // Tells PreciousFragment which goods changed, its new "1"/"0" lock flag and its
                // number, so the list can update without reloading.
                sendBroadCast(PreciousFragment.action, goods_id, isChecked ? "1" : "0", number);
            }

            @Override
            public void onLockFailed() {
                if (cb_store_dialog != null) {
                    // Restores the state from before the click, since the toggle was never saved.
                    cb_store_dialog.setChecked(!isChecked);
                    cb_store_dialog.setClickable(true);
                }

            }
        });
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {

    }

    @Override
    public void onPageSelected(int position) {
        try {
            ((RadioButton) rg.getChildAt(position)).setChecked(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {

    }

    /**
     * Arguments are positional: action, then "_id", "is_lock", "number", "type". Each extra is
     * added only when that many arguments exist, and null arguments are still put as null extras.
     */
    private void sendBroadCast(String... action) {
        Intent intent = new Intent();
        try {
            intent.setAction(action[0]);
            if (action.length > 1)
                intent.putExtra("_id", action[1]);
            if (action.length > 2)
                intent.putExtra("is_lock", action[2]);
            if (action.length > 3)
                intent.putExtra("number", action[3]);
            if (action.length > 4)
                intent.putExtra("type", action[4]);
        } catch (Exception e) {
            e.printStackTrace();
        }
        sendBroadcast(intent);
    }

    /**
     * Consumes exactly one unit ("num" is "1") of the given user goods. Success is routed by code
     * to a follow-up, and the passed dialog is dismissed; a null dialog is allowed.
     */
    public void useCard(final String user_goods_id, final String code, final AlertDialog CDialog) {
        // 请求URL
        Map<String, String> params = new HashMap<>();
        params.put("token", LocalData.getInstance().getUserLoginInfo().getToken());
        params.put("userGoodsId", user_goods_id);
        params.put("num", "1");
        String url = "https://api.example/mkm/api/userGoods/useGoods";
        getlDialog().show();
        OkHttpClientManager.postAsyn(url, new OkHttpClientManager.ResultCallback<BaseDataResult<DataInfo>>() {
            @Override
            public void onError(Request request, Exception e) {
                getlDialog().dismiss();
            }

            @Override
            public void onResponse(BaseDataResult<DataInfo> response) {
                getlDialog().dismiss();
                if (response != null) {
                    String status = response.getErrorCode();
                    String msg = response.getErrorMsg();
                    if (status.equals("0")) {
                        // Five arguments, so is_lock and number go out as null, and type marks
                        // this as a use rather than a lock change.
                        sendBroadCast(PreciousFragment.action, user_goods_id, null, null, "使用");
                        if (code.equals("k")) {
                            // Notifies the screen registered on the "MyCardActivity" action. "jbk"
                            // does the same for "TreasureHuntMapActivity".
                            sendBroadCast("MyCardActivity", null, null);
                        } else if (code.equals("jbk")) {
                            sendBroadCast("TreasureHuntMapActivity", null, null);
                        } else if (code.equals("j")) {
                            // For "j", an empty returned code means nothing can be shown, so a
                            // toast replaces the QR screen.
                            if (!response.getData().getCode().equals("")) {
                                Intent gi = new Intent(StoreHouseMainActivity.this, ErWeiMaActivity.class);
                                gi.putExtra("number", response.getData().getCode());
                                startActivity(gi);
                            } else {
                                ToastUtils.show("暂时无法使用");
                            }
                        } else if (code.equals("jpm")) {
                            // "jpm" passes both the returned code and its use URL. "xjhb" below
                            // passes only the code.
                            Intent i = new Intent(StoreHouseMainActivity.this, MaActivity.class);
                            i.putExtra("number", response.getData().getCode());
                            i.putExtra("jpm", response.getData().getUseUrl());
                            startActivity(i);
                        } else if (code.equals("xjhb")) {
                            Intent i2 = new Intent(StoreHouseMainActivity.this, ErWeiMaActivity.class);
                            i2.putExtra("number", response.getData().getCode());
                            startActivity(i2);
                        }
                        // A result of "1" adds a success toast, except for "j" and "xjhb", which
                        // already opened their own screen.
                        if (response.getData().getResult().equals("1")) {//是否显示文字中奖提示
                            if (!code.equals("j") &&
                                    !code.equals("xjhb")) {
                                ToastUtils.show("使用成功");
                            }
                        }


                        if (CDialog != null) {
                            CDialog.dismiss();
                        }
                    } else {
                        // The status is passed along with the message so the toast can react to
                        // the error code.
                        ToastUtils.show(msg, status);
                    }

                }
            }


        }, params);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Handles only the avatar screen's reply. "1" marks the friend as removed and shows the
        // add icon; any other value clears the flag but leaves the icon as it was.
        if (requestCode == 30 && data != null && data.hasExtra("isromove")) {
            mIsromove = data.getExtras().getString("isromove").equals("1") ? true : false;
            if (mIsromove)
                iv_toufang.setImageResource(R.drawable.jia_11);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    class Coin {
        String coins = "";

        public String getGoods() {
            return goods;
        }

        public void setGoods(String goods) {
            this.goods = goods;
        }

        String goods = "";

        public String getCoins() {
            return coins;
        }

        public void setCoins(String coins) {
            this.coins = coins;
        }


    }

    ;
}
