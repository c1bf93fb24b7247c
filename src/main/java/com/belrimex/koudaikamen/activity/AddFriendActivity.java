/*
 * Shows another user's profile (nickname, card count, goods count, coins, avatar) and lets the
 * current user send a friend request or answer one. initData reads the "isjieshou" extra. "1"
 * loads the applicant from a FriendApplyInfo and shows the accept and decline icons; any other
 * value loads a user id and keeps the add button. Both loaders post the same userInfo request and
 * fill the views on the main thread. The buttons then post to friendApply or friendEdit and close
 * the screen on success.
 */
package com.belrimex.koudaikamen.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrimex.base.BaseActivity;
import com.belrimex.base.BaseDataResult;
import com.belrimex.bean.AddFriendInfo;
import com.belrimex.bean.MyUserInfo;
import com.belrimex.bean.NearByPersonInfo;
import com.belrimex.koudaikamen.R;
import com.belrimex.ui.RoundImageView;
import com.belrimex.ui.ToastUtils;
import com.belrimex.util.LocalData;
import com.belrimex.util.OkHttpClientManager;
import com.squareup.okhttp.Request;

import java.util.HashMap;
import java.util.Map;

public class AddFriendActivity extends BaseActivity implements View.OnClickListener {

    private ImageView titlebar_back;
    private RelativeLayout rl_title;
    private TextView tv_name;
    private TextView tv_card;
    private TextView tv_bady;
    private TextView tv_gold;
    private Button btn_add;
    /**
     * Set only on the plain add path; its id becomes mUser_id.
     */
    private NearByPersonInfo mInfo;
    /**
     * Target of the request sent by addFriend; it stays empty on the accept path, where btn_add is
     * hidden.
     */
    private String mUser_id = "";
    private TextView tv_add_info;
    private ImageView iv_yes;
    private ImageView iv_no;
    private LinearLayout ll_yesorno;
    /**
     * Set only on the accept path; its userId feeds the profile lookup and its id is the applyId
     * that apply and jujue send.
     */
    private FriendApplyInfo myUserInfo;
    private RoundImageView riv_head;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_friend);
        initView();
        initData();
    }

    private void initData() {
        Intent intent = getIntent();
        // Without the isjieshou extra nothing is loaded and the views keep their layout defaults.
        if (intent.hasExtra("isjieshou")) {
            //type 为1时为同意好友请求的，2为点击申请好友时、3或其他为添加好友时
            String isjieshou = intent.getStringExtra("isjieshou");
            if (isjieshou.equals("1")) {
                //接收别人请求
                myUserInfo = (FriendApplyInfo) intent.getSerializableExtra("addfriend");
                getDataAdd();
            } else if (isjieshou.equals("2")) {
                //申请好友、申请的人是自己，只有id
                mUser_id = intent.getStringExtra("user_id");
                getData();
            } else {
                //添加好友
                mInfo = (NearByPersonInfo) intent.getSerializableExtra("add_friend");
                // mInfo must be present here; its id is both the profile to load and the later
                // request target.
                mUser_id = mInfo.getId();
                getData();
            }
        }
    }

    /**
     * Accept path: switches the buttons before loading, so the accept and decline icons are
     * visible while the profile request runs.
     */
    private void getDataAdd() {
        //显示同意、拒绝按钮，隐藏添加按钮
        tv_add_info.setVisibility(View.VISIBLE);
        ll_yesorno.setVisibility(View.VISIBLE);
        btn_add.setVisibility(View.GONE);
        Map<String,String> params = new HashMap<>();
        params.put("token",LocalData.getInstance().getUserLoginInfo().getToken());
        params.put("user_id", myUserInfo.getUserId());
        OkHttpClientManager.postAsyn("https://backend.example/mkm/api/social/userInfo", new OkHttpClientManager.ResultCallback<BaseDataResult<MyUserInfo>>() {
            @Override
            public void onError(Request request, Exception e) {
                getlDialog().dismiss();
            }

            @Override
            public void onResponse(final BaseDataResult<MyUserInfo> response) {
                getlDialog().dismiss();
                if (response != null) {
                    if (response.getErrorCode().equals("0")) {
                        // View updates go through runOnUiThread so they run on the main thread
                        // whichever thread delivers the callback.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                //昵称、开卡数量
                                tv_name.setText(response.getData().getNickName());
                                tv_card.setText(response.getData().getVipNum()+"张");
                                tv_bady.setText(response.getData().getGoodsNum()+"个");
                                //金币
                                int coins = Integer.parseInt(response.getData().getCoin());
                                // Thousands keep one decimal: 12345 gives round(123.45)=123, then
                                // 12.3, shown as "12.3k". Values under 1000, such as 999, are
                                // shown as is.
                                if (coins>=1000&&coins<1000000){
                                    tv_gold.setText(Math.round(coins / 100.0)/10.0+"k");
                                }else if(coins>=1000000){
                                    // From one million up the value is shown in ten-thousands with
                                    // one decimal: 2,500,000 gives round(2500.0)=2500, then 250.0,
                                    // shown as "250.0w".
                                    tv_gold.setText(Math.round(coins / 1000.0)/10.0+"w");
                                }else{
                                    tv_gold.setText(""+coins);
                                }
                                // The avatar URL is built by appending the headImg value to the
                                // download endpoint.
                                imageLoader.displayImage("https://backend.example/mkm/api/common/download?id=" + response.getData().getHeadImg(), riv_head, getOptions(null));
                            }
                        });
                    } else {
                        ToastUtils.show(response.getErrorMsg());
                    }
                }
            }
        }, params);
    }

    /**
     * Same request and view filling as getDataAdd, but keyed by mUser_id and with the loading
     * dialog shown first. The buttons are left as laid out, so btn_add stays visible.
     */
    private void getData() {
        getlDialog().show();
        Map<String,String> params = new HashMap<>();
        params.put("token",LocalData.getInstance().getUserLoginInfo().getToken());
        params.put("user_id", mUser_id);
        OkHttpClientManager.postAsyn("https://backend.example/mkm/api/social/userInfo", new OkHttpClientManager.ResultCallback<BaseDataResult<MyUserInfo>>() {
            @Override
            public void onError(Request request, Exception e) {
                getlDialog().dismiss();
            }

            @Override
            public void onResponse(final BaseDataResult<MyUserInfo> response) {
                getlDialog().dismiss();
                if (response != null) {
                    if (response.getErrorCode().equals("0")) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                //昵称、开卡数量
                                tv_name.setText(response.getData().getNickName());
                                tv_card.setText(response.getData().getVipNum()+"张");
                                tv_bady.setText(response.getData().getGoodsNum()+"个");
                                //金币
                                int coins = Integer.parseInt(response.getData().getCoin());
                                if (coins>=1000&&coins<1000000){
                                    tv_gold.setText(Math.round(coins / 100.0)/10.0+"k");
                                }else if(coins>=1000000){
                                    tv_gold.setText(Math.round(coins / 1000.0)/10.0+"w");
                                }else{
                                    tv_gold.setText(""+coins);
                                }
                                imageLoader.displayImage("https://backend.example/mkm/api/common/download?id=" + response.getData().getHeadImg(), riv_head, getOptions(null));
                            }
                        });
                    } else {
                        ToastUtils.show(response.getErrorMsg());
                    }
                }
            }
        }, params);
    }

    private void initView() {
        titlebar_back = (ImageView) findViewById(R.id.titlebar_back);
        rl_title = (RelativeLayout) findViewById(R.id.rl_title);
        riv_head = (RoundImageView) findViewById(R.id.riv_head);
        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_card = (TextView) findViewById(R.id.tv_card);
        tv_bady = (TextView) findViewById(R.id.tv_bady);
        tv_gold = (TextView) findViewById(R.id.tv_gold);
        btn_add = (Button) findViewById(R.id.btn_add);
        //点击事件
        btn_add.setOnClickListener(this);
        titlebar_back.setOnClickListener(this);
        tv_add_info = (TextView) findViewById(R.id.tv_add_info);
        iv_yes = (ImageView) findViewById(R.id.iv_yes);
        iv_yes.setOnClickListener(this);
        iv_no = (ImageView) findViewById(R.id.iv_no);
        iv_no.setOnClickListener(this);
        ll_yesorno = (LinearLayout) findViewById(R.id.ll_yesorno);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.titlebar_back:
                finish();
                break;
            // iv_yes runs apply, which posts type "1". iv_no runs jujue, which posts type "2".
            case R.id.iv_yes:
                //同 意申请
                apply();
                break;
            case R.id.iv_no:
                //拒 绝申请
                jujue();
                break;
            case R.id.btn_add:
                //添 加好友申请
                addFriend();
                break;
        }
    }

    /**
     * Declines the request held in myUserInfo by sending its apply record id to friendEdit; on
     * errorCode "0" it toasts and closes.
     */
    private void jujue(){
        getlDialog().show();
        Map<String,String> params = new HashMap<>();
        params.put("token",LocalData.getInstance().getUserLoginInfo().getToken());
        params.put("applyId", myUserInfo.getId());
        params.put("type", "2");
        OkHttpClientManager.postAsyn("https://backend.example/mkm/api/social/friendEdit", new OkHttpClientManager.ResultCallback<BaseDataResult>() {
            @Override
            public void onError(Request request, Exception e) {
                getlDialog().dismiss();
            }

            @Override
            public void onResponse(BaseDataResult response) {
                getlDialog().dismiss();
                // A null response only closes the dialog, and a network error likewise closes it
                // without a message.
                if (response != null) {
                    if (response.getErrorCode().equals("0")) {
                        ToastUtils.show("已拒绝!");
                        finish();
                    } else {
                        ToastUtils.show(response.getErrorMsg());
                    }
                }
            }
        }, params);
    }

    /**
     * Mirror of jujue that differs only in the type value and success toast. It is reachable only
     * from iv_yes, which is shown only on the accept path where myUserInfo is set.
     */
    private void apply(){
        getlDialog().show();
        Map<String,String> params = new HashMap<>();
        params.put("token",LocalData.getInstance().getUserLoginInfo().getToken());
        params.put("applyId", myUserInfo.getId());
        params.put("type", "1");
        OkHttpClientManager.postAsyn("https://backend.example/mkm/api/social/friendEdit", new OkHttpClientManager.ResultCallback<BaseDataResult>() {
            @Override
            public void onError(Request request, Exception e) {
                getlDialog().dismiss();
            }

            @Override
            public void onResponse(BaseDataResult response) {
                getlDialog().dismiss();
                if (response != null) {
                    if (response.getErrorCode().equals("0")) {
                        ToastUtils.show("添加成功!");
                        finish();
                    } else {
                        ToastUtils.show(response.getErrorMsg());
                    }
                }
            }
        }, params);
    }

    /**
     * Sends a request for mUser_id through friendApply; the AddFriendInfo payload is not read, and
     * only errorCode decides success.
     */
    private void addFriend(){
        getlDialog().show();
        Map<String,String> params = new HashMap<>();
        params.put("token",LocalData.getInstance().getUserLoginInfo().getToken());
        params.put("targetId", mUser_id);
        OkHttpClientManager.postAsyn("https://backend.example/mkm/api/social/friendApply", new OkHttpClientManager.ResultCallback<BaseDataResult<AddFriendInfo>>() {
            @Override
            public void onError(Request request, Exception e) {
                getlDialog().dismiss();
            }

            @Override
            public void onResponse(BaseDataResult<AddFriendInfo> response) {
                getlDialog().dismiss();
                if (response != null) {
                    if (response.getErrorCode().equals("0")) {
                        ToastUtils.show("好友邀请已发送!");
                        finish();
                    } else {
                        ToastUtils.show(response.getErrorMsg());
                    }
                }
            }
        }, params);
    }
}
