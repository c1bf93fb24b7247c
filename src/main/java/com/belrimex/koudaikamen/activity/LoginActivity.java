/*
 * Logs a user in with a phone number and an SMS verification code. The get-code button checks the
 * phone number and starts GetYzmTask, whose callback focuses or fills the code field. The login
 * button checks both fields and posts the phone number, the code and the push registration id
 * together with LoginUtil's base parameters. On success it stores the phone number and opens
 * either profile completion or the map screen, depending on isComplete. In parallel, an SMS
 * ContentObserver registered in onCreate and removed in onDestroy reads recent messages on each
 * change and passes any code it extracts through smsHandler to fill the code field on the main
 * thread.
 */
package com.belrimex.koudaikamen.activity;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PersistableBundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.belrimex.application.BaseConstants;
import com.belrimex.base.BaseActivity;
import com.belrimex.base.BaseDataResult;
import com.belrimex.base.DataResult;
import com.belrimex.bean.RegAndLogInfo;
import com.belrimex.bean.SettingsInfo;
import com.belrimex.datadispose.DataDispose;
import com.belrimex.koudaikamen.R;
import com.belrimex.koudaikamen.task.GetYzmTask;
import com.belrimex.ui.RoundImageView;
import com.belrimex.ui.ToastUtils;
import com.belrimex.util.LocalData;
import com.belrimex.util.LoginUtil;
import com.belrimex.util.OkHttpClientManager;
import com.squareup.okhttp.Request;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class LoginActivity extends BaseActivity implements View.OnClickListener {
	private static final String tag = "LoginActivity";
	
	private Button btnGetcode;// 获取验证码按钮
	private Button btnLogin;// 登录注册按钮
	private EditText edtPhoneNum;// 手机号码
	private EditText edtPinCode;// 验证码
	
	private static final int TAG_LOGIN = 3;

	private SmsObserver smsObserver;
	/**
	 * SMS provider URI, used both for the observer registration and for the inbox query.
	 */
	private Uri SMS_INBOX = Uri.parse("content://sms/");
	private RoundImageView riv_head;

	// 实现handler用于ui的主线程更新
	public Handler smsHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// obj is always the non-empty code string that SmsObserver extracted.
			String res = (String) msg.obj;

			edtPinCode.setText(res);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		initView();
		initView();
		setListener();
		// The phone field is written up to three times; each later write replaces the earlier one,
		// so the value from LocalData is what the field finally shows.
		if (savedInstanceState != null) {
			String phoneString = savedInstanceState.getString("phone");
			edtPhoneNum.setText(phoneString);
		}
		String phone = LoginUtil.getResid();
		if (phone != null && !phone.equals("")) {
			edtPhoneNum.setText(phone);
		}
		edtPhoneNum.setText(LocalData.getInstance().getUserPhone());
		smsObserver = new SmsObserver(this, smsHandler);
		// true also reports changes to child URIs; SmsObserver was built with smsHandler, so its
		// callbacks are delivered through that handler.
		this.getContentResolver().registerContentObserver(SMS_INBOX, true,
				smsObserver); 
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregistering stops SMS callbacks once the activity is destroyed.
		if (smsObserver != null) {
			this.getContentResolver().unregisterContentObserver(smsObserver);
		}
	}

	 private void initView() {
		 setBack(null);
		btnGetcode = (Button) findViewById(R.id.btn_login_getyzm);
		btnLogin = (Button) findViewById(R.id.btn_login);
		edtPhoneNum = (EditText) findViewById(R.id.et_login_phone);
		edtPinCode = (EditText) findViewById(R.id.edt_ipt_pin);
		edtPhoneNum.setInputType(InputType.TYPE_CLASS_NUMBER);
		edtPinCode.setInputType(InputType.TYPE_CLASS_NUMBER);
		findViewById(R.id.titlebar_register).setOnClickListener(this);
		riv_head = (RoundImageView) findViewById(R.id.riv_head);
		// The avatar is loaded only when the stored profile has a head image id.
		if (LocalData.getInstance().getMyUserInfo().getHeadImg() != null)
		{
			imageLoader.displayImage("https://app.example/mkm/api/common/download?id=" + LocalData.getInstance().getMyUserInfo().getHeadImg(), riv_head,getOptions(null));
		}
	 }
	 
	private void setListener() {
		btnLogin.setOnClickListener(this);
		btnGetcode.setOnClickListener(this);
	}

	 @Override
     public void onClick(View v) {
         switch (v.getId()) {
             case R.id.titlebar_register:
                 // 跳到注册界面
                 Intent intent = new Intent(this, RegisterActivity.class);
                 startActivity(intent);
                 break;
             case R.id.btn_login_getyzm:
                 // Trimmed input must pass the phone check before a code is requested.
                 if (!DataDispose.isCellphone(edtPhoneNum.getText().toString().trim())) {
                     ToastUtils.show(this,"手机号码为空或格式不正确！");
                 } else {
                     String phone = edtPhoneNum.getText().toString().trim();
                     // Passes TAG_LOGIN (3), the button and the trimmed phone to GetYzmTask.
                     GetYzmTask task = new GetYzmTask(this, btnGetcode, TAG_LOGIN, phone);
                     task.setCallback(new GetYzmTask.CallBack() {
                         @Override
                         public void onShown() {
                             edtPinCode.requestFocus();
                         }
     
                         @Override
                         public void setText(String text) {
                             edtPinCode.setText(text);
                         }
                     });
                     task.getYzm();
                 }
                 break;
             case R.id.btn_login:
                 loginLogic();
                 break;
         }
     
     }
     
     private void loginLogic() {
         // Checks run in order: phone format first, then a non-empty trimmed code; only the first
         // failure is shown.
         if (!DataDispose.isCellphone(edtPhoneNum.getText().toString().trim())) {
             ToastUtils.show(this,"手机号码为空或格式不正确！");
         } else if (edtPinCode.getText().toString().trim().length() == 0) {
             ToastUtils.show(this,"请输入验证码！");
         } else {
             Map<String, String> params = LoginUtil.getRequestMap(this);
             params.put("phone", edtPhoneNum.getText().toString().trim());
             params.put("code", edtPinCode.getText().toString());
             params.put("cid", LoginUtil.getRegId());
             // 显示进度条
             getlDialog().show();
             OkHttpClientManager.postAsyn("https://app.example/mkm/api/account/loginByCode", new OkHttpClientManager.ResultCallback<BaseDataResult<RegAndLogInfo>>() {
                 @Override
                 public void onError(Request request, Exception e) {
                     getlDialog().dismiss();
                     ToastUtils.show(LoginActivity.this, "登录失败，请检查网络！");
                 }
     
                 @Override
                 public void onResponse(BaseDataResult<RegAndLogInfo> response) {
                     // 隐藏进度条
                     getlDialog().dismiss();
                     // A null response or a non-zero error code closes the dialog and shows no
                     // message.
                     if (response != null && response.getErrorCode().equals("0")) {//登录成功
                         LocalData.getInstance().setUserPhone(edtPhoneNum.getText().toString().trim());
                         // When isComplete is "0", login info is not stored yet and the data is
                         // handed to FinishMyDataActivity; otherwise it is stored before the map
                         // screen opens.
                         if (response.getData().getIsComplete().equals("0")) //未完善资料,跳转到完善资料页面
                         {
                             Intent intent = new Intent(LoginActivity.this,FinishMyDataActivity.class);
                             intent.putExtra("RegAndLogInfo",response.getData());
                             startActivity(intent);
                         }
                         else
                         {
                             LocalData.getInstance().setUserLoginInfo(response.getData());
                             Intent intent = new Intent(LoginActivity.this,TreasureHuntMapActivity.class);
                             startActivity(intent);
                         }
                     }
                 }
             },params);
         }
     }

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saved under "phone"; onCreate reads this key back.
		outState.putString("phone", edtPhoneNum.getText().toString());
	}

	@Override
	public void onSaveInstanceState(Bundle outState,
			PersistableBundle outPersistentState) {
		super.onSaveInstanceState(outState, outPersistentState);
		if (edtPhoneNum.getText().toString() != null) {
			outState.putString("phone", edtPhoneNum.getText().toString());
		}
	}

	/**
	 * 从短信中获取验证码
	 */
	public String getSmsFromPhone() {
		String res = "";
		Cursor cur = null;
		try {
			ContentResolver cr = this.getContentResolver();
			String[] projection = new String[] { "body" };
			// Only messages dated within the last 600000 ms (ten minutes) before now are read.
			String where = "date >  "
					+ (System.currentTimeMillis() - 10 * 60 * 1000);
			cur = cr.query(SMS_INBOX, projection, where, null,
					"date desc");
			if (null == cur)
				return res;

			while (cur.moveToNext()) {
				String body = cur
						.getString(cur.getColumnIndexOrThrow("body"));
				// A message must contain both fixed keywords; the loop stops at the first such
				// message even if no code is found in it.
				if (body.contains("梦可梦") && body.contains("验证码")) {
					// Takes the first run of six letters or digits; for example, a body containing
					// "code 4821aZ ok" yields "4821aZ", and the group is always exactly six
					// characters.
					Pattern pattern = Pattern.compile("[a-zA-Z0-9]{6}");
					Matcher matcher = pattern.matcher(body);
					if (matcher.find()) {
						res = matcher.group().substring(0, 6);
					}
					break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cur != null)
				cur.close();
		}
		return res;
	}

	/**
	 * 获取消息设置
	 * 
	 * @param type
	 */
	private void Setting(final String type) {
		Map<String, String> map = new HashMap<>();
		map.put("token", LoginUtil.getToken());
		// Only type "get" sets a URL; any other type posts to an empty URL.
		String url = "";
		if (type.equals("get")) 
		{
			url = BaseConstants.V_URL + "user/all-settings";
		}
		OkHttpClientManager.postAsyn(url,
				new OkHttpClientManager.ResultCallback<DataResult<SettingsInfo>>() {
					@Override
					public void onError(Request request, Exception e) {
					}

					@Override
					public void onResponse(DataResult<SettingsInfo> response) {
						// Status "200" counts as success; only a "get" call stores the push
						// settings.
						if (response.getStatus().equals("200")) {
							if (type.equals("get"))
								LoginUtil.getInstance().setJpushSettings(response.getData());
						} else
							ToastUtils.show(response.getMsg(), response.getStatus());
					}
				}, map);
	}

	/**
	 * Reacts to SMS provider changes by extracting a code and posting it to smsHandler.
	 */
	class SmsObserver extends ContentObserver {
		public SmsObserver(Context context, Handler handler) {

			super(handler);
		}

		@Override
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);

			Message message = new Message();
			// The provider is queried again on every change notification; when no code is found,
			// no message is sent.
			String res = getSmsFromPhone();
			if (res.equals(""))
				return;
			message.obj = res;
			smsHandler.sendMessage(message);
		}
	}
}
