/*
 * Shows whether the account is bound to QQ, Sina Weibo and WeChat, and lets the user bind or
 * unbind each one through ShareSDK and two server endpoints. Each label starts from the bind flags
 * in the locally stored user info, where "1" means bound. A tap records the platform code in type.
 * It then either opens a confirm popup that posts the unbind request, or runs ShareSDK
 * authorization, whose callback stores openid and accessToken and posts a message that
 * handleMessage turns into the bind request. On success the matching flag is flipped, saved to
 * LocalData and the label updated, so screen and stored info stay in step.
 */
package com.belrimex.koudaikamen.activity;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler.Callback;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.belrimex.base.BaseActivity;
import com.belrimex.base.BaseDataResult;
import com.belrimex.bean.DataInfo;
import com.belrimex.bean.MyUserInfo;
import com.belrimex.koudaikamen.R;
import com.belrimex.ui.ToastUtils;
import com.belrimex.util.LocalData;
import com.belrimex.util.OkHttpClientManager;
import com.mob.tools.utils.UIHandler;
import com.squareup.okhttp.Request;

import java.util.HashMap;
import java.util.Map;

public class OtherLoginBindActivity extends BaseActivity implements
        OnClickListener, PlatformActionListener, Callback {

    private ImageView titlebar_back;
    private RelativeLayout rl_title;
    private TextView tv_weixin;
    private RelativeLayout rl_weixin;
    private TextView tv_qq;
    private RelativeLayout rl_qq;
    private TextView tv_weibo;
    private RelativeLayout rl_weibo;
    /**
     * Message codes posted through UIHandler with this activity as the callback and dispatched in
     * handleMessage.
     */
    private final static int MSG_USERID_FOUND = 1;
    private final static int MSG_LOGIN = 2;
    private final static int MSG_AUTH_CANCEL = 3;
    private final static int MSG_AUTH_ERROR = 4;
    private final static int MSG_AUTH_COMPLETE = 5;
    /**
     * Filled from the platform's stored auth data in onComplete and sent to the server by
     * oauthBind.
     */
    private String openid = "";
    private String accessToken = "";
    /**
     * Platform code sent as the "type" parameter: "1" QQ, "2" Weibo, "3" WeChat. Every row tap
     * sets it, and later callbacks read whatever value it holds when they run.
     */
    private String type = "";
    /**
     * Confirm popup created by removeBind; it is dismissed by the "no" button or after a
     * successful unbind.
     */
    PopupWindow window;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_other_login_bind);
        // ShareSDK is initialised before any Platform object is created in onClick.
        ShareSDK.initSDK(this);
        initView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void initView() {
        titlebar_back = (ImageView) findViewById(R.id.titlebar_back);
        // This listener is replaced at the setOnClickListener(this) call below, because a view
        // keeps only one click listener; both paths finish the activity.
        titlebar_back.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                finish();
            }
        });
        rl_title = (RelativeLayout) findViewById(R.id.rl_title);
        tv_weixin = (TextView) findViewById(R.id.tv_weixin);
        rl_weixin = (RelativeLayout) findViewById(R.id.rl_weixin);
        tv_qq = (TextView) findViewById(R.id.tv_qq);
        rl_qq = (RelativeLayout) findViewById(R.id.rl_qq);
        tv_weibo = (TextView) findViewById(R.id.tv_weibo);
        rl_weibo = (RelativeLayout) findViewById(R.id.rl_weibo);
        titlebar_back.setOnClickListener(this);
        tv_weixin.setOnClickListener(this);
        tv_qq.setOnClickListener(this);
        tv_weibo.setOnClickListener(this);
        // Label shows "bound" when the flag is "1", otherwise "go bind". This is the same text the
        // bind and unbind callbacks set later.
        if (LocalData.getInstance().getMyUserInfo().getBindQQ().equals("1")) {
            tv_qq.setText("已绑定");
        } else {
            tv_qq.setText("去绑定");
        }
        if (LocalData.getInstance().getMyUserInfo().getBindWeixin()
                .equals("1")) {
            tv_weixin.setText("已绑定");
        } else {
            tv_weixin.setText("去绑定");
        }
        if (LocalData.getInstance().getMyUserInfo().getBindWeibo()
                .equals("1")) {
            tv_weibo.setText("已绑定");
        } else {
            tv_weibo.setText("去绑定");
        }
    }

    @Override
    public void onClick(View v) {
        // For each platform the same stored flag decides the action: bound rows ask to unbind,
        // unbound rows start authorization.
        switch (v.getId()) {
            case R.id.titlebar_back:
                finish();
                break;
            case R.id.tv_weixin:
                // Set before either branch because removeBind, handleMessage and both server
                // callbacks read type afterwards to pick the platform.
                type = "3";
                if (LocalData.getInstance().getMyUserInfo().getBindWeixin()
                        .equals("1")) {
                    removeBind();
                } else {
                    authorize(new Wechat(this));
                }
                break;
            case R.id.tv_qq:
                type = "1";
                if (LocalData.getInstance().getMyUserInfo().getBindQQ()
                        .equals("1")) {
                    removeBind();
                } else {
                    authorize(new QQ(this));
                }
                break;
            case R.id.tv_weibo:
                type = "2";
                if (LocalData.getInstance().getMyUserInfo().getBindWeibo()
                        .equals("1")) {
                    removeBind();
                } else {
                    authorize(new SinaWeibo(this));
                }
                break;
            default:
                break;
        }

    }
    /**
     * Each call builds a new popup and stores it in window, replacing any earlier one, so
     * oauthLoginUnBind dismisses the latest.
     */
    private void removeBind() {
        // 显示为PopupWindow
        final View popView = View.inflate(this, R.layout.dia_removefriend, null);
        window = new PopupWindow(popView, LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        window.setOutsideTouchable(true);
        window.setFocusable(true);
        // A background drawable is set so that outside touches, enabled just above, can close the
        // popup.
        window.setBackgroundDrawable(new ColorDrawable());
        window.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
        TextView tv = ((TextView) popView.findViewById(R.id.tv));
        // The question names the platform from type; any other code leaves the layout's own text.
        if (type.equals("1")) {
            tv.setText("您确定要解绑QQ吗?");
        } else if (type.equals("2")) {

            tv.setText("您确定要解绑新浪微博吗?");
        } else if (type.equals("3")) {

            tv.setText("您确定要解绑微信吗?");
        }

        popView.findViewById(R.id.btn_yes).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only starts the request; the popup stays open until the unbind succeeds and is
                // left open on failure.
                oauthLoginUnBind();
            }
        });
        popView.findViewById(R.id.btn_no).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                window.dismiss();
            }
        });
    }
    /**
     * Forces a fresh authorization and user-info fetch; the outcome arrives in onComplete, onError
     * or onCancel below.
     */
    private void authorize(Platform plat) {

        // Clearing a still-valid account makes showUser authorize again instead of reusing an old
        // token.
        if (plat.isAuthValid()) {
            plat.removeAccount(true);
        }
        plat.setPlatformActionListener(this);
        // true不使用SSO授权，false使用SSO授权
        plat.SSOSetting(false);
        // Passing null requests the authorized user's own info, which is what ends in
        // ACTION_USER_INFOR.
        plat.showUser(null);
    }

    @Override
    public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
        // Only the user-info action is reacted to, since showUser is the only action started here.
        // The ids are read from the platform's stored auth data, not from res.
        if (action == Platform.ACTION_USER_INFOR) {
            openid = platform.getDb().getUserId();
            accessToken = platform.getDb().getToken();
            // The result is handed to handleMessage through UIHandler rather than acted on inside
            // this listener.
            UIHandler.sendEmptyMessage(MSG_AUTH_COMPLETE, this);

        }
    }

    @Override
    public void onError(Platform platform, int action, Throwable t) {
        if (action == Platform.ACTION_USER_INFOR) {
            UIHandler.sendEmptyMessage(MSG_AUTH_ERROR, this);
        }
        // Printed for every action, not just user-info errors.
        t.printStackTrace();
    }

    @Override
    public void onCancel(Platform platform, int action) {
        if (action == Platform.ACTION_USER_INFOR) {
            UIHandler.sendEmptyMessage(MSG_AUTH_CANCEL, this);
        }
    }

    /**
     * Posts MSG_LOGIN carrying the platform name for the "binding" toast, then copies the
     * platform's user id and token into the fields.
     */
    private void login(String plat, String userName, Platform platform, HashMap<String, Object> userInfo) {
        Message msg = new Message();
        msg.what = MSG_LOGIN;
        msg.obj = plat;
        UIHandler.sendMessage(msg, this);
        openid = platform.getDb().getUserId();
        accessToken = platform.getDb().getToken();
    }

    /**
     * Runs each posted event: toasts for cancel and error, and for a completed authorization a
     * toast followed by the bind request.
     */
    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_USERID_FOUND: {
                Toast.makeText(this, R.string.userid_found, Toast.LENGTH_SHORT)
                        .show();
            }
            break;
            case MSG_LOGIN: {
                String text = getString(R.string.binding, msg.obj);
                Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
            }
            break;
            case MSG_AUTH_CANCEL: {
                Toast.makeText(this, R.string.auth_cancel, Toast.LENGTH_SHORT)
                        .show();
            }
            break;
            case MSG_AUTH_ERROR: {
                // For WeChat every authorization error is reported as "install the WeChat client
                // first".
                if (type.equals("3")) {

                    Toast.makeText(this, "请先安装微信客户端", Toast.LENGTH_SHORT).show();
                } else {

                    Toast.makeText(this, R.string.auth_error, Toast.LENGTH_SHORT)
                            .show();
                }
            }
            break;
            case MSG_AUTH_COMPLETE: {
                Toast.makeText(this, R.string.auth_binding, Toast.LENGTH_SHORT)
                        .show();
                // Starts only after authorization completed, so openid and accessToken hold the
                // values just read from the platform.
                oauthBind();
            }
            break;
        }
        // Returning false reports the message as not consumed by this callback.
        return false;
    }

    /**
     * Posts the session token, platform code, openid and access token so the server can link the
     * third-party account.
     */
    private void oauthBind() {

        Map<String, String> params = new HashMap<String, String>();
        // The login token from LocalData identifies the current account to the server.
        params.put("token", LocalData.getInstance().getUserLoginInfo()
                .getToken());
        params.put("type", type);
        params.put("openid", openid);
        params.put("accessToken", accessToken);

        // The loading dialog is shown before posting and dismissed first thing in both callbacks.
        getlDialog().show();
        OkHttpClientManager.postAsyn(
                "https://api.example/mkm/api/account/oauthBind",
                new OkHttpClientManager.ResultCallback<BaseDataResult<DataInfo>>() {
                    @Override
                    public void onError(Request request, Exception e) {
                        getlDialog().dismiss();
                        ToastUtils.show("绑定失败");
                    }

                    @Override
                    public void onResponse(BaseDataResult<DataInfo> response) {
                        getlDialog().dismiss();
                        // A null response only closes the dialog; no toast or state change
                        // follows.
                        if (response != null) {
                            // Error code "0" means success; any other code shows the server's
                            // message together with the code.
                            if (response.getErrorCode().equals("0")) {
                                MyUserInfo myUserInfo = LocalData.getInstance()
                                        .getMyUserInfo();
                                // For example, type "2" marks Weibo bound and relabels only the
                                // Weibo row.
                                if (type.equals("1")) {
                                    myUserInfo.setBindQQ("1");
                                    tv_qq.setText("已绑定");
                                } else if (type.equals("2")) {
                                    myUserInfo.setBindWeibo("1");
                                    tv_weibo.setText("已绑定");
                                } else if (type.equals("3")) {
                                    myUserInfo.setBindWeixin("1");
                                    tv_weixin.setText("已绑定");
                                }
                                // Written back so the flags read by initView and onClick reflect
                                // the new binding.
                                LocalData.getInstance().setMyUserInfo(
                                        myUserInfo);

                                ToastUtils.show("绑定成功");
                            } else {
                                ToastUtils.show(response.getErrorMsg(),
                                        response.getErrorCode());
                            }
                        }
                    }

                }, params);
    }

    /**
     * Unbinding sends only the session token and platform code; no openid or access token is
     * needed.
     */
    private void oauthLoginUnBind() {

        Map<String, String> params = new HashMap<String, String>();
        params.put("token", LocalData.getInstance().getUserLoginInfo()
                .getToken());
        params.put("type", type);

        getlDialog().show();
        OkHttpClientManager.postAsyn(
                "https://api.example/mkm/api/account/oauthLoginUnBind",
                new OkHttpClientManager.ResultCallback<BaseDataResult<DataInfo>>() {
                    @Override
                    public void onError(Request request, Exception e) {
                        getlDialog().dismiss();
                        ToastUtils.show("解绑失败");
                    }

                    @Override
                    public void onResponse(BaseDataResult<DataInfo> response) {
                        getlDialog().dismiss();
                        if (response != null) {
                            if (response.getErrorCode().equals("0")) {
                                MyUserInfo myUserInfo = LocalData.getInstance()
                                        .getMyUserInfo();
                                // Mirrors oauthBind but resets the flag to "0" and restores the
                                // "go bind" label.
                                if (type.equals("1")) {
                                    myUserInfo.setBindQQ("0");
                                    tv_qq.setText("去绑定");
                                } else if (type.equals("2")) {
                                    myUserInfo.setBindWeibo("0");
                                    tv_weibo.setText("去绑定");
                                } else if (type.equals("3")) {
                                    myUserInfo.setBindWeixin("0");
                                    tv_weixin.setText("去绑定");
                                }
                                LocalData.getInstance().setMyUserInfo(
                                        myUserInfo);
                                // The confirm popup is dismissed only here, after a successful
                                // unbind.
                                window.dismiss();
                                ToastUtils.show("解绑成功");
                            } else {
                                ToastUtils.show(response.getErrorMsg(),
                                        response.getErrorCode());
                            }
                        }
                    }

                }, params);
    }
}
