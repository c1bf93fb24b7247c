/*
 * Runs the password login screen and the third-party login flow. A password login trims the phone
 * and password, hashes the password and posts them. A social login authorizes through ShareSDK,
 * stores the returned openid and access token, then broadcasts "loginbyother"; the receiver for
 * that broadcast posts them with type to the OAuth login endpoint. When that endpoint reports
 * successLogin "0", a popup collects a phone number and SMS code and posts them with the same
 * type, openid and token to the bind endpoint. Each successful response either opens
 * FinishMyDataActivity when isComplete is "0", or saves the login data locally and opens
 * TreasureHuntMapActivity.
 */
package com.belrimex.koudaikamen.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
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

import com.belrimex.application.BaseApplication;
import com.belrimex.base.BaseActivity;
import com.belrimex.base.BaseDataResult;
import com.belrimex.bean.RegAndLogInfo;
import com.belrimex.datadispose.DataDispose;
import com.belrimex.koudaikamen.R;
import com.belrimex.koudaikamen.task.GetYzmTask;
import com.belrimex.ui.RoundImageView;
import com.belrimex.ui.ToastUtils;
import com.belrimex.util.LocalData;
import com.belrimex.util.LoginUtil;
import com.belrimex.util.MD5Utils;
import com.belrimex.util.OkHttpClientManager;
import com.mob.tools.utils.UIHandler;
import com.squareup.okhttp.Request;

import java.util.HashMap;
import java.util.Map;

/**
 * 密码登录页
 */
public class PwdLoginActivity extends BaseActivity implements View.OnClickListener, PlatformActionListener, Handler.Callback {
	
	private ImageView titlebar_register;// 注册
	private RelativeLayout rl_title; // 标题栏的红色背景
	
	private ImageView iv_pwdlog_qq;// qq登录
	private ImageView iv_pwdlog_weixin;// 微信登录
	private ImageView iv_pwdlog_weibo;// 微博登录
	private LinearLayout ll_other; // 微博、微信、QQ登录的容器
	
	private EditText et_pwdlogin_phone;// 输入的手机号
	private EditText et_pwdlogin_pwd;// 输入的密码
	private TextView tv_forget_pwd;// 忘记密码
	private TextView tv_yzm_login;// 验证码登录
	private Button btn_pwdlogin;// 密码登录
	private RoundImageView riv_head;// 头像
	
	/**
	 * Message codes passed through UIHandler to handleMessage, which shows the matching toast for
	 * each one.
	 */
	private static final int MSG_USERID_FOUND = 1;
	private static final int MSG_LOGIN = 2;
	private static final int MSG_AUTH_CANCEL = 3;
	private static final int MSG_AUTH_ERROR = 4;
	private static final int MSG_AUTH_COMPLETE = 5;
	
	/**
	 * Registered in onCreate for the "loginbyother" action and removed in onDestroy. onComplete
	 * sends that broadcast after storing openid and accessToken, so oauthLogin runs with them set.
	 */
	BroadcastReceiver mListenerID = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			oauthLogin();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pwd_login);
		// ShareSDK is initialised before any platform object is created by the login icons.
		ShareSDK.initSDK(this);
		setBoardCast();
		initView();
		setListener();
	}

	private void setBoardCast() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("loginbyother");
		registerReceiver(mListenerID, filter);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mListenerID);
	}

	private void initView() {
		titlebar_register = (ImageView) findViewById(R.id.titlebar_register);
		rl_title = (RelativeLayout) findViewById(R.id.rl_title);
		
		iv_pwdlog_qq = (ImageView) findViewById(R.id.iv_pwdlog_qq);
		iv_pwdlog_weixin = (ImageView) findViewById(R.id.iv_pwdlog_weixin);
		iv_pwdlog_weibo = (ImageView) findViewById(R.id.iv_pwdlog_weibo);
		ll_other = (LinearLayout) findViewById(R.id.ll_other);
		
		et_pwdlogin_phone = (EditText) findViewById(R.id.et_pwdlogin_phone);
		et_pwdlogin_pwd = (EditText) findViewById(R.id.et_pwdlogin_pwd);
		tv_forget_pwd = (TextView) findViewById(R.id.tv_forget_pwd);
		tv_yzm_login = (TextView) findViewById(R.id.tv_yzm_login);
		btn_pwdlogin = (Button) findViewById(R.id.btn_pwdlogin);
		// Prefills the phone with the number kept in LocalData; pwdLogin stores it after a
		// response with errorCode "0".
		et_pwdlogin_phone.setText(LocalData.getInstance().getUserPhone());
		btn_pwdlogin.setOnClickListener(this);
		
		riv_head = (RoundImageView) findViewById(R.id.riv_head);
		// The avatar is requested only when a head image id is stored; the id is appended to the
		// download query.
		if (LocalData.getInstance().getMyUserInfo().getHeadImg() != null) {
			imageLoader.displayImage("https://service.example/mkm/api/common/download?id=" + LocalData.getInstance().getMyUserInfo().getHeadImg(), riv_head, getOptions(null));
		}
	}

	private void setListener() {
		btn_pwdlogin.setOnClickListener(this);
		tv_forget_pwd.setOnClickListener(this);
		tv_yzm_login.setOnClickListener(this);
		titlebar_register.setOnClickListener(this);
		iv_pwdlog_qq.setOnClickListener(this);
		iv_pwdlog_weixin.setOnClickListener(this);
		iv_pwdlog_weibo.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_pwdlog_qq:
			otherLoginQQ();
			break;
		case R.id.iv_pwdlog_weixin:
			otherLoginWeiXin();
			break;
		case R.id.iv_pwdlog_weibo:
			otherLoginWeiBo();
			break;
		case R.id.titlebar_register:
			registerPwd();
			break;
		case R.id.tv_yzm_login:
			yzmLogin();
			break;
		case R.id.tv_forget_pwd:
			forgetPwd();
			break;
		case R.id.btn_pwdlogin://登录
			pwdLogin();
			break;
		default:
			break;
		}
	}
	
	// 第三方登录方式：1为QQ登录，2为微博登录，3为微信登录
	private String openid = "";
	/**
	 * openid and accessToken are copied from the platform database in onComplete and reused by
	 * oauthLogin and oauthLoginBind. type is set by the three icon handlers before authorize, so
	 * later requests and the error toast know which platform was chosen.
	 */
	private String accessToken = ""; 
	private String type = "";
	
	//微信授权登录
	private void otherLoginWeiXin() {
		type = "3";
		authorize(new Wechat(this));
	}

	//微博授权登录
	private void otherLoginWeiBo() {
		type = "2";
		authorize(new SinaWeibo(this));
	}

	//QQ授权登录
	private void otherLoginQQ() {
		type = "1";
		authorize(new QQ(this));
	}

	//手机注册
	private void registerPwd() {
		startActivity(new Intent(PwdLoginActivity.this, RegisterActivity.class));
	}
	
	//切换到验证码登录
	private void yzmLogin() {
		startActivity(new Intent(PwdLoginActivity.this, LoginActivity.class));
	}
	
	//密码找回
	private void forgetPwd() {
		Intent intent = new Intent(PwdLoginActivity.this, ForgetPwdActivity.class);
		// The trimmed phone, possibly empty, is passed along under the "phone" extra.
		intent.putExtra("phone", et_pwdlogin_phone.getText().toString().trim());
		startActivity(intent);
	}
	
	//密码登录
	private void pwdLogin() {
		String phone = et_pwdlogin_phone.getText().toString().trim();
		// Validation stops at the first empty field: an empty phone shows one toast, and the
		// password is not read.
		if (TextUtils.isEmpty(phone)) {
			Toast.makeText(this, "账号不能为空", Toast.LENGTH_SHORT).show();
		} else {
			String pwd = et_pwdlogin_pwd.getText().toString().trim();
			if (TextUtils.isEmpty(pwd)) {
				Toast.makeText(this, "请输入密码", Toast.LENGTH_SHORT).show();
			} else {
				// Only the MD5Utils form of the password goes into params; the typed text is not
				// sent.
				pwd = MD5Utils.pwd2MD5(pwd);
				Map<String, String> params = LoginUtil.getRequestMap(this);
				params.put("phone", phone);
				params.put("password", pwd);
				// cid comes from LoginUtil.getRegId and is sent with each login request in this
				// class.
				params.put("cid", LoginUtil.getRegId());
				
				// The loading dialog is dismissed in both callbacks. A null response only
				// dismisses it and shows nothing.
				getlDialog().show();
				OkHttpClientManager.postAsyn("https://service.example/mkm/api/account/loginByPwd", new OkHttpClientManager.ResultCallback<BaseDataResult<RegAndLogInfo>>() {

							@Override
							public void onError(Request request, Exception e) {
								getlDialog().dismiss();
								Toast.makeText(PwdLoginActivity.this, "登录失败，请检查网络", Toast.LENGTH_SHORT).show();
							}

							@Override
							public void onResponse(BaseDataResult<RegAndLogInfo> response) {
								getlDialog().dismiss();
								if (response != null) {
									if (response.getErrorCode().equals("0")) {
										// The phone is saved whenever errorCode is "0", even when
										// the profile is still incomplete.
										LocalData.getInstance().setUserPhone(et_pwdlogin_phone.getText().toString().trim());
										// isComplete "0" passes the data to FinishMyDataActivity
										// without saving login info. Any other value saves it and
										// opens the map screen.
										if (response.getData().getIsComplete().equals("0")) {
											Intent intent = new Intent(PwdLoginActivity.this, FinishMyDataActivity.class);
											intent.putExtra("RegAndLogInfo", response.getData());
											startActivity(intent);
										} else {
											LocalData.getInstance().setUserLoginInfo(response.getData());
											Intent intent = new Intent(PwdLoginActivity.this, TreasureHuntMapActivity.class);
											startActivity(intent);
										}
									} else {
										Toast.makeText(PwdLoginActivity.this, response.getErrorMsg(), Toast.LENGTH_SHORT).show();
									}
								}
							}
						}, params);
			}
		}
	}
	
	private long firstTime = 0;
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			long secondTime = System.currentTimeMillis();
			// Worked example: firstTime starts at 0, so the first press always toasts. A press at
			// 10000 ms sets firstTime to 10000; a press at 11500 ms (gap 1500) then exits, while
			// one at 12500 ms (gap 2500) toasts again. Returning true consumes the key.
			if (secondTime - firstTime > 2000) { // 如果两次按键时间间隔大于2秒，则不退出
				Toast.makeText(BaseApplication.getInstance().getApplicationContext(), "再按一次就退出梦可梦", Toast.LENGTH_SHORT).show();
				firstTime = secondTime;// 更新firstTime
				return true;
			} else { // 两次按键小于2秒时，推出应用
				// Exit goes through BaseApplication, then this activity finishes and the event
				// still reaches super.onKeyUp.
				BaseApplication.getInstance().exit();
				super.finish();
			}
		}
		return super.onKeyUp(keyCode, event);
	}
	
	private void authorize(Platform plat) {
		// An existing valid authorization is removed first, so showUser asks the platform again
		// and yields a fresh user id and token.
		if (plat.isAuthValid()) {
			plat.removeAccount(true);
		}
		// Results come back to onComplete, onError and onCancel of this activity.
		plat.setPlatformActionListener(this);
		plat.SSOSetting(false);  //设置false表示使用SSO授权方式
		plat.showUser(null);//授权并获取用户信息
	}

	@Override
	public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
		// Only user-info actions are handled; other actions are ignored.
		if (action == Platform.ACTION_USER_INFOR) {
			
			UIHandler.sendEmptyMessage(MSG_AUTH_COMPLETE, this);
			// openid and accessToken are written before sendBroadcast, so the receiver's
			// oauthLogin reads the values from this authorization.
			this.openid = platform.getDb().getUserId();
			this.accessToken = platform.getDb().getToken();
			Intent intent = new Intent("loginbyother");
			sendBroadcast(intent);
		}
	}
	
	@Override
	public void onError(Platform platform, int action, Throwable t) {
		if (action == Platform.ACTION_USER_INFOR) {
			// With type "3" (WeChat), handleMessage shows an install-client hint instead of the
			// generic auth error.
			UIHandler.sendEmptyMessage(MSG_AUTH_ERROR, this);
		}
		t.printStackTrace();
	}
	
	@Override
	public void onCancel(Platform platform, int action) {
		if (action == Platform.ACTION_USER_INFOR) {
			UIHandler.sendEmptyMessage(MSG_AUTH_CANCEL, this);
		}
	}
	
	/**
	 * Posts a MSG_LOGIN message carrying plat and copies the platform user id and token into the
	 * shared fields.
	 */
	private void login(String plat, String userName, Platform platform, HashMap<String, Object> userInfo) {
		Message msg = new Message();
		msg.what = MSG_LOGIN;
		msg.obj = plat;
		UIHandler.sendMessage(msg, this);
		this.openid = platform.getDb().getUserId();
		this.accessToken = platform.getDb().getToken();
	}
	
	@Override
	public boolean handleMessage(Message msg) {
		switch(msg.what) {
		case MSG_USERID_FOUND:{
			Toast.makeText(this, R.string.userid_found, Toast.LENGTH_SHORT).show();
		}break;
		case MSG_LOGIN: {
			// The platform name in msg.obj fills the placeholder of R.string.logining.
			String text = getString(R.string.logining, msg.obj);
			Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
		}break;
		case MSG_AUTH_COMPLETE: {
			Toast.makeText(this, R.string.auth_complete, Toast.LENGTH_SHORT).show();
		}break;
		case MSG_AUTH_ERROR: {
			if (type.equals("3")) {
				Toast.makeText(this, "请先安装微信客户端", Toast.LENGTH_SHORT).show();
			} else {
			Toast.makeText(this, R.string.auth_error, Toast.LENGTH_SHORT).show();
			}
		}break;
		case MSG_AUTH_CANCEL: {
			Toast.makeText(this, R.string.auth_cancel, Toast.LENGTH_SHORT).show();
		}break;
		}
		// Returns false for every code; the toast is the only effect.
		return false;
	}
	
	//微信qq微博登录
	private void oauthLogin() {
		// Uses the type, openid and accessToken left by the latest authorization.
		Map<String, String> params = LoginUtil.getRequestMap(this);
		params.put("type", type);
		params.put("openid", openid);
		params.put("accessToken", accessToken);
		params.put("cid", LoginUtil.getRegId());
		
		getlDialog().show();
		OkHttpClientManager.postAsyn("https://service.example/mkm/api/account/oauthLogin", new OkHttpClientManager.ResultCallback<BaseDataResult<RegAndLogInfo>>() {

			@Override
			public void onError(Request request, Exception e) {
				getlDialog().dismiss();
				Toast.makeText(PwdLoginActivity.this, "登录失败，请检查网络", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onResponse(BaseDataResult<RegAndLogInfo> response) {
				getlDialog().dismiss();
				if (response != null) {
					if (response.getErrorCode().equals("0")) {
						// successLogin "0" toggles the binding popup. A popup still showing is
						// dismissed; otherwise a new one is built and shown at the bottom of the
						// window holding the QQ icon.
						if (response.getData().getSuccessLogin().equals("0")) {
							if (popupwindow != null && popupwindow.isShowing()) {
								popupwindow.dismiss();
							} else {
								initmPopupWindowView();
								popupwindow.showAtLocation(iv_pwdlog_qq, Gravity.BOTTOM, 0, 0);
							}
						} else {
							// Same completion rule as pwdLogin, but the phone is not saved locally
							// here.
							if (response.getData().getIsComplete().equals("0")) {
								Intent intent = new Intent(PwdLoginActivity.this, FinishMyDataActivity.class);
								intent.putExtra("RegAndLogInfo", response.getData());
								startActivity(intent);
							} else {
								LocalData.getInstance().setUserLoginInfo(response.getData());
								Intent intent = new Intent(PwdLoginActivity.this, TreasureHuntMapActivity.class);
								startActivity(intent);
							}
						}
					} else {
						Toast.makeText(PwdLoginActivity.this, response.getErrorMsg(), Toast.LENGTH_SHORT).show();
					}
				}
			}
		}, params);
	}
	
	private PopupWindow popupwindow;
	private EditText et_phone_bd; // 手机号码编辑框
	private EditText et_code_input_bd; //输入的验证码
	private Button bt_code_get_bd; //获取验证码
	/**
	 * Builds a new full-screen popup from pw_bdphone on each call and rebinds the popup fields to
	 * its views, so getYZM and oauthLoginBind read the latest popup.
	 */
	protected void initmPopupWindowView() {
		// get a reference for the custom view layout
		View customView = getLayoutInflater().inflate(R.layout.pw_bdphone, null, false);
		popupwindow = new PopupWindow(customView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		// A touch reaching the root view dismisses the popup and clears the reference, so the next
		// successLogin "0" builds a new one. Returning false leaves the event unconsumed.
		customView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// 隐藏窗口
				if (popupwindow != null && popupwindow.isShowing()) {
					popupwindow.dismiss();
					popupwindow = null;
				}
				return false;
			}
		});

		// Focusable so the edit texts inside can receive keyboard input.
		popupwindow.setFocusable(true);
		bt_code_get_bd = (Button) customView.findViewById(R.id.bt_code_get_bd);
		Button btn_qr_bdphone = (Button) customView.findViewById(R.id.btn_qr_bdphone);
		et_phone_bd = (EditText) customView.findViewById(R.id.et_phone_bd);
		et_code_input_bd = (EditText) customView.findViewById(R.id.et_code_input_bd);
		
		bt_code_get_bd.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				getYZM();
			}
		});

		btn_qr_bdphone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The phone is checked with DataDispose.isCellphone before the code is checked for
				// emptiness; the bind request is sent only when both pass.
				if (!DataDispose.isCellphone(et_phone_bd.getText().toString())) {
					ToastUtils.show(PwdLoginActivity.this, "手机号码为空或格式不正确！");
				} else if (et_code_input_bd.getText().length() == 0) {
					ToastUtils.show(PwdLoginActivity.this, "请输入验证码！");
				}else {
					oauthLoginBind();
				}
			}
		});
	}
	
	//获取验证码
	private void getYZM() {
		manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);//隐藏输入法
		if (!DataDispose.isCellphone(et_phone_bd.getText().toString())) {
			ToastUtils.show("手机号码为空或格式不正确！");
		} else {
			String phone = et_phone_bd.getText().toString();
			// GetYzmTask receives the button and the phone. Its callback moves focus to the button
			// once shown and writes any text it supplies into the code field.
			GetYzmTask task = new GetYzmTask(this, bt_code_get_bd, 3, phone);
			task.setCallback(new GetYzmTask.CallBack(){

				@Override
				public void onShown() {
					bt_code_get_bd.requestFocus();//焦点设置给验证码按钮
				}

				@Override
				public void setText(String text) {
					et_code_input_bd.setText(text);
				}
				
			});
			task.getYzm();
		}
	}
	
	/**
	 * Posts the popup's phone and code untrimmed, together with the stored platform type, openid
	 * and token.
	 */
	private void oauthLoginBind() {
		Map<String, String> params = LoginUtil.getRequestMap(this);
		params.put("phone", et_phone_bd.getText().toString());
		params.put("code", et_code_input_bd.getText().toString());
		params.put("type", type);
		params.put("openid", openid);
		params.put("accessToken", accessToken);
		params.put("cid", LoginUtil.getRegId());
		
		getlDialog().show();
		OkHttpClientManager.postAsyn("https://service.example/mkm/api/account/oauthLoginBind", new OkHttpClientManager.ResultCallback<BaseDataResult<RegAndLogInfo>>() {

			@Override
			public void onError(Request request, Exception e) {
				getlDialog().dismiss();
				Toast.makeText(PwdLoginActivity.this, "登录失败，请检查网络", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onResponse(BaseDataResult<RegAndLogInfo> response) {
				getlDialog().dismiss();
				if (response != null) {
					if (response.getErrorCode().equals("0")) {
						// Same completion rule as pwdLogin, except the phone is not saved locally.
						if (response.getData().getIsComplete().equals("0")) {
							Intent intent = new Intent(PwdLoginActivity.this, FinishMyDataActivity.class);
							intent.putExtra("RegAndLogInfo", response.getData());
							startActivity(intent);
						} else {
							LocalData.getInstance().setUserLoginInfo(response.getData());
							Intent intent = new Intent(PwdLoginActivity.this, TreasureHuntMapActivity.class);
							startActivity(intent);
						}
					} else {
						Toast.makeText(PwdLoginActivity.this, response.getErrorMsg(), Toast.LENGTH_SHORT).show();
					}
				}
			}
		}, params);
	}
}
