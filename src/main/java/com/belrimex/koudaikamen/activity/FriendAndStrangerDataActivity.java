/*
 * Shows another user's profile in one of two modes, chosen by the "isfried" extra: friend, with a
 * remove action, or stranger, with an add action. The user id from the "userid" extra drives the
 * profile request, and the response fills the text fields, the avatar and a grid of interest
 * labels. The add action posts a friend application and closes the screen on success. The remove
 * action first asks for confirmation in a popup, then posts a delete. The caller always gets
 * result code 30, with the "isromove" extra set to "1" only after a successful removal.
 */
package com.belrimex.koudaikamen.activity;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrimex.adapter.GridViewAdapter;
import com.belrimex.base.BaseActivity;
import com.belrimex.base.BaseDataResult;
import com.belrimex.bean.AddFriendInfo;
import com.belrimex.bean.MyUserInfo;
import com.belrimex.koudaikamen.R;
import com.belrimex.ui.MyGridView;
import com.belrimex.ui.RoundImageView;
import com.belrimex.ui.ToastUtils;
import com.belrimex.util.LocalData;
import com.belrimex.util.OkHttpClientManager;
import com.belrimex.util.ScreenUtils;
import com.squareup.okhttp.Request;

import java.util.HashMap;
import java.util.Map;

public class FriendAndStrangerDataActivity extends BaseActivity implements View.OnClickListener{
    private ImageView titlebar_back;
    private Button btn_addordel;
    private GridViewAdapter mGridViewAdapter;
    private LinearLayout.LayoutParams mParams;
    private RelativeLayout rl_data_city;
    private RelativeLayout rl_data_birthday;
    /**
     * Both values come from the launching intent's extras; mIsfried equal to "1" means friend
     * mode, and any other value means stranger mode.
     */
    private String mUserid;
    private String mIsfried;
    private TextView tv_name,tv_phone,tv_sex,tv_birthday,tv_email,tv_city,titlebar_title,tv_nn;
    private RoundImageView riv_head;
    private RelativeLayout rl_label;
    private MyGridView mgv_label;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_friend_and_stranger_data);
        initView();
        initData();
    }

    private void initData() {
        // A default result with isromove "0" is set before anything else, so leaving by the back
        // button, or closing after a friend request, still returns code 30. removeFriend
        // overwrites it with "1".
        Intent intent=new Intent();
        intent.putExtra("isromove","0");
        setResult(30,intent);
        // The caller must supply extras containing isfried, because equals is called on it just
        // below and again in onClick.
        mUserid=getIntent().getExtras().getString("userid");
        mIsfried=getIntent().getExtras().getString("isfried");
        if(mIsfried.equals("1")){
            btn_addordel.setText("解除好友");
            titlebar_title.setText("好友资料");
        }else {
            btn_addordel.setText("添加好友");
            titlebar_title.setText("陌生人资料");
        }
        getData();
    }

    private void getData() {
        Map<String,String> map =new HashMap<>();
        // Requires stored login info, since the token is read from it for every request on this
        // screen.
        map.put("token", LocalData.getInstance().getUserLoginInfo().getToken());
        map.put("user_id",mUserid);

        getlDialog().show();
        OkHttpClientManager.postAsyn("https://app.example/mkm/api/social/userInfo",new OkHttpClientManager.ResultCallback<BaseDataResult<MyUserInfo>>() {
            @Override
            public void onError(Request request, Exception e) {
                // A failed request only hides the dialog; the fields keep their layout defaults
                // and no message is shown.
                getlDialog().dismiss();
            }

            @Override
            public void onResponse(final BaseDataResult<MyUserInfo> response) {
                getlDialog().dismiss();
                if(response!=null){
                    if(response.getErrorCode().equals("0")){
                        // All view updates for the loaded profile are posted through
                        // runOnUiThread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                tv_name.setText(response.getData().getNickName());

                                tv_phone.setText(response.getData().getAccount());
                                // A sex value of "1" shows the male label; any other value,
                                // including empty, shows the female label.
                                if(response.getData().getSex().equals("1")){
                                    tv_sex.setText("男");
                                }else {
                                    tv_sex.setText("女");
                                }
                                tv_birthday.setText(response.getData().getBirthday());
                                tv_email.setText(response.getData().getEmail());
                                tv_city.setText(response.getData().getCity());
                                // The avatar is fetched from the download endpoint, with
                                // getHeadImg passed as the id query parameter.
                                imageLoader.displayImage("https://app.example/mkm/api/common/download?id=" + response.getData().getHeadImg(), riv_head, getOptions(null));
                                mGridViewAdapter=new GridViewAdapter(FriendAndStrangerDataActivity.this,response.getData().getInterests(),true);
                                mParams = (LinearLayout.LayoutParams)rl_label.getLayoutParams();;
                                // The label area grows to a fixed 90dp only when there are more
                                // than four interests. For example, five interests set a height of
                                // ScreenUtils.dip2px(this, 90) pixels, while four keep the height
                                // from the layout.
                                if(response.getData().getInterests().size()>4){

                                    mParams.height= ScreenUtils.dip2px(FriendAndStrangerDataActivity.this,90);
                                    rl_label.setLayoutParams(mParams);
                                }
                              // With an empty interest list a placeholder text is shown, and the
                              // grid below still gets an adapter with no items.
                              if(response.getData().getInterests().size()<1){
                                  tv_nn.setText("暂无标签");
                              }
                                mgv_label.setAdapter(mGridViewAdapter);
                            }
                        });
                    }else {
                        ToastUtils.show(response.getErrorMsg());
                    }
                }
            }
        },map);
    }

    private void initView() {
        titlebar_back= (ImageView) findViewById(R.id.titlebar_back);
        titlebar_back.setOnClickListener(this);
        titlebar_title= (TextView) findViewById(R.id.titlebar_title);
        riv_head= (RoundImageView) findViewById(R.id.riv_head);
        tv_name= (TextView) findViewById(R.id.tv_name);
        tv_phone= (TextView) findViewById(R.id.tv_phone);
        tv_sex= (TextView) findViewById(R.id.tv_sex);
        tv_birthday= (TextView) findViewById(R.id.tv_birthday);
        rl_data_birthday= (RelativeLayout) findViewById(R.id.rl_data_birthday);
        tv_email= (TextView) findViewById(R.id.tv_email);
        tv_city= (TextView) findViewById(R.id.tv_city);
        rl_data_city= (RelativeLayout)findViewById(R.id.rl_data_city);
        btn_addordel= (Button) findViewById(R.id.btn_addordel);
        btn_addordel.setOnClickListener(this);
        mgv_label= (MyGridView) findViewById(R.id.mgv_label);
        // The interest grid is made non-focusable, disabled and non-clickable, so it only displays
        // labels and cannot take touches or focus.
        mgv_label.setFocusable(false);
        mgv_label.setEnabled(false);
        mgv_label.setClickable(false);
        rl_label= (RelativeLayout) findViewById(R.id.rl_label);
        tv_nn= (TextView) findViewById(R.id.tv_nn);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.titlebar_back:
                finish();
                break;
            case R.id.btn_addordel:
               if(mIsfried.equals("1")){
                   removeFriend();
               }else {
                   addFriend();
               }
                break;

        }
    }

    /**
     * Sends the viewed user's id as targetId. On success it toasts and finishes, leaving the
     * default isromove "0" result in place.
     */
    private void addFriend() {
        getlDialog().show();
        Map<String,String> params = new HashMap<>();
        params.put("token", LocalData.getInstance().getUserLoginInfo().getToken());
        params.put("targetId",mUserid);
        OkHttpClientManager.postAsyn("https://app.example/mkm/api/social/friendApply", new OkHttpClientManager.ResultCallback<BaseDataResult<AddFriendInfo>>() {
            @Override
            public void onError(Request request, Exception e) {
               getlDialog().dismiss();
            }

            @Override
            public void onResponse(BaseDataResult<AddFriendInfo> response) {
                getlDialog().dismiss();
                if(response != null){
                    if(response.getErrorCode().equals("0")){
                        ToastUtils.show("好友邀请已发送!");
                        finish();
                    }else {
                        ToastUtils.show(response.getErrorMsg());
                    }
                }
            }
        },params);
    }

    /**
     * Opens a centered confirmation popup. Setting a background drawable along with
     * outside-touchable and focusable lets a tap outside close it. Confirming posts the delete
     * under the key friend_id; declining only closes the popup.
     */
    private void removeFriend() {
        View popView=View.inflate(this,R.layout.dia_removefriend,null);
        final PopupWindow window=new PopupWindow(popView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setOutsideTouchable(true);
        window.setFocusable(true);
        window.setBackgroundDrawable(new ColorDrawable());
        window.showAtLocation(getWindow().getDecorView(), Gravity.CENTER,0,0);
        View btn_yes= popView.findViewById(R.id.btn_yes);
        View btn_no= popView.findViewById(R.id.btn_no);
        btn_yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getlDialog().show();
                Map<String,String> params = new HashMap<>();
                params.put("token", LocalData.getInstance().getUserLoginInfo().getToken());
                params.put("friend_id",mUserid);
                OkHttpClientManager.postAsyn("https://app.example/mkm/api/social/friendDel", new OkHttpClientManager.ResultCallback<BaseDataResult<AddFriendInfo>>() {
                    @Override
                    public void onError(Request request, Exception e) {
                        getlDialog().dismiss();
                    }

                    @Override
                    public void onResponse(BaseDataResult<AddFriendInfo> response) {
                        getlDialog().dismiss();
                        // On a server error the popup stays open with the error toast, so the user
                        // can retry or dismiss it.
                        if(response != null){
                            if(response.getErrorCode().equals("0")){
                                ToastUtils.show("好友解除成功!");
                                window.dismiss();
                                // Replaces the default result so the caller sees isromove "1" and
                                // knows the friend was removed.
                                Intent intent=new Intent();
                                intent.putExtra("isromove","1");
                                setResult(30,intent);
                                finish();
                            }else {
                                ToastUtils.show(response.getErrorMsg());
                            }
                        }
                    }
                },params);
            }
        });
        btn_no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                window.dismiss();
            }
        });
    }
}
