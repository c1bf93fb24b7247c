/*
 * Registers a user with a phone number and an SMS code, then opens the treasure hunt map. The
 * get-code button checks the trimmed number and hands it to GetYzmTask. The register button checks
 * both fields again and posts phone, code and fixed source fields to the register endpoint behind
 * a progress dialog. On a 200 status the returned user is stored in LocalData before the map
 * screen starts and this one finishes. The typed phone number is saved across recreation and
 * restored in onCreate.
 */
package com.belrimex.koudaikamen.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PersistableBundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.belrimex.application.BaseConstants;
import com.belrimex.base.BaseActivity;
import com.belrimex.base.DataResult;
import com.belrimex.bean.UserInfo;
import com.belrimex.datadispose.DataDispose;
import com.belrimex.koudaikamen.R;
import com.belrimex.koudaikamen.task.GetYzmTask;
import com.belrimex.ui.ToastUtils;
import com.belrimex.util.LocalData;
import com.belrimex.util.OkHttpClientManager;
import com.squareup.okhttp.Request;

import java.util.HashMap;
import java.util.Map;

/**
 * 注册界面
 */
public class RegMainActivity extends BaseActivity implements View.OnClickListener {
	private Button reg,btnGetcode;
	private static final String tag = "RegMainActivity";
	private static final String MESSAGE= "message";
	private static final String DATA= "data";
	private static final String PHONE= "phone";
	private static final int STATUS_REG_SUCCESS	= 200;
	private static final int STATUS_REG_FAIL	= 0;
	/**
	 * Sent as reg_source with every registration request.
	 */
	private static final String TAG_REG = "1";
	private EditText edtPhoneNum;
	private EditText edtPinCode;
	
	private UserInfo userInfo;
	/**
	 * Handles two message codes: the success code shows a toast and opens the map without
	 * finishing this screen, and BaseConstants.YZMSTATUS expects a String result code in obj,
	 * which is only logged.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case STATUS_REG_SUCCESS:
				ToastUtils.show(RegMainActivity.this, "注册成功");
				Intent intent = new Intent(RegMainActivity.this, TreasureHuntMapActivity.class);
				startActivity(intent);
				break;
			case BaseConstants.YZMSTATUS:
				String rescode = (String) msg.obj;
				if(rescode.equals("200")){
					Log.i(tag, "验证码获取成功");
				}else{
					Log.e(tag, "错误码" + rescode);
				}
				break;

			default:
				break;
			}
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reg);
		initView();
		setClickListener();
		// Restored after initView because edtPhoneNum must be found first.
		if (savedInstanceState != null) {
			String phoneString = savedInstanceState.getString(PHONE);
			edtPhoneNum.setText(phoneString);
		}
		// initView already set the title to "注册", so this later call leaves "注册用户" as the one
		// shown.
		setBack(null);
		setTitle("注册用户");
	}

	private void initView() {
		setBack(null);
		setTitle("注册");
		reg = (Button) findViewById(R.id.btn_reg);
		btnGetcode = (Button) findViewById(R.id.btn_get_pin);
		edtPhoneNum = (EditText)findViewById(R.id.edt_phone);
		edtPinCode = (EditText)findViewById(R.id.edt_pin);
	}

	private void setClickListener() {
		reg.setOnClickListener(this);
		btnGetcode.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_get_pin:
			// The number is checked after trimming, and the trimmed text is what gets passed to
			// GetYzmTask.
			if (!DataDispose.isCellphone(edtPhoneNum.getText().toString().trim())) {
				ToastUtils.show(RegMainActivity.this, "手机号码为空或格式不正确！");
			} else {
				String phone = edtPhoneNum.getText().toString().trim();
				GetYzmTask getYzmTask = new GetYzmTask(RegMainActivity.this, btnGetcode, 1, phone);
				getYzmTask.getYzm();
			}
			break;
		case R.id.btn_reg:
			// 注册逻辑
			regLogic();
			break;

		default:
			break;
		}
	}

	private void regLogic() {
		// The phone check runs again here because the field may have changed after a code was
		// requested.
		if (!DataDispose.isCellphone(edtPhoneNum.getText().toString().trim())) {
			ToastUtils.show(RegMainActivity.this, "手机号码为空或格式不正确！");
		} else if (edtPinCode.getText().toString().length() == 0) {
			ToastUtils.show(RegMainActivity.this, "请输入验证码！");
		}else{
			Map<String, String> params = new HashMap<String, String>();
			params.put("phone", edtPhoneNum.getText().toString().trim());
			params.put("code", edtPinCode.getText().toString());
			// register_id is always sent empty.
			params.put("register_id", "");
			params.put("reg_source", TAG_REG);
			getlDialog().show();
			OkHttpClientManager.postAsyn(BaseConstants.FRONT_URL + "basic/register", new OkHttpClientManager.ResultCallback<DataResult<UserInfo>>() {
				@Override
				public void onError(Request request, Exception e) {
					getlDialog().dismiss();
				}

				@Override
				public void onResponse(DataResult<UserInfo> response) {
					getlDialog().dismiss();
					if (response != null){

						// The server message is shown for every non-null response, success or not,
						// while onError only closes the dialog.
						ToastUtils.show(response.getMsg());
						if (response.getStatus().equals("200")){
							// User data is stored before the map screen starts, and finish removes
							// registration from the back stack.
							LocalData.getInstance().setUserInfo(response.getData());
							Intent intent = new Intent(RegMainActivity.this, TreasureHuntMapActivity.class);
							startActivity(intent);
							finish();
						}
					}
				}
			},params);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saves the untrimmed text, so a restore shows exactly what was typed.
		outState.putString(PHONE, edtPhoneNum.getText().toString());
	}

	@Override
	public void onSaveInstanceState(Bundle outState,
			PersistableBundle outPersistentState) {
		// This overload is called only for activities using a persistable mode and stores the
		// phone under the same key as the one-argument version.
		super.onSaveInstanceState(outState, outPersistentState);
		if (edtPhoneNum.getText().toString() != null) {
			outState.putString(PHONE, edtPhoneNum.getText().toString());
		}
	}

}
