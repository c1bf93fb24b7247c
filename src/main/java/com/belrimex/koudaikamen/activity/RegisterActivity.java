/*
 * Runs phone-number registration: requesting an SMS code, checking the form, and submitting the
 * new account. initView binds the widgets, and onClick sends each tap to closing the screen,
 * getYZM, the agreement web page or regist. regist checks the fields, replaces the password with
 * its MD5 hash and posts the form asynchronously while a loading dialog is shown. On success it
 * stores the phone and picks the next screen from the server's isComplete flag. getYZM checks the
 * phone format and hands the phone and code button to GetYzmTask, whose callback writes the
 * received code into the code field.
 */
package com.belrimex.koudaikamen.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belrimex.base.BaseActivity;
import com.belrimex.base.BaseDataResult;
import com.belrimex.bean.RegAndLogInfo;
import com.belrimex.bean.RegisterInfo;
import com.belrimex.koudaikamen.R;
import com.belrimex.koudaikamen.task.GetYzmTask;
import com.belrimex.ui.ToastUtils;
import com.belrimex.util.LocalData;
import com.belrimex.util.LoginUtil;
import com.belrimex.util.MD5Utils;
import com.belrimex.util.OkHttpClientManager;
import com.belrimex.util.ZhengZeUtils;
import com.squareup.okhttp.Request;

import java.util.Map;

public class RegisterActivity extends BaseActivity implements View.OnClickListener {

    private ImageView titlebar_back;
    private Button btn_register, btn_register_getyzm;
    private EditText et_register_phone, et_register_pwd, et_register_surepwd, edt_register_pin;
    private TextView tv_register_xieyi;
    private ImageView iv_reg_qq, iv_reg_weixin, iv_reg_weibo;
    private LinearLayout ll_other;
    private CheckBox cb_login;
    /**
     * Constant passed to GetYzmTask in getYZM together with the phone and the code button.
     */
    private static final int TAG_REGISTER = 0x01;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        // Must follow setContentView, because findViewById only finds views in the inflated layout
        // and would return null before it.
        initView();
    }

    private void initView() {
        titlebar_back = (ImageView) findViewById(R.id.titlebar_back);
        et_register_phone = (EditText) findViewById(R.id.et_register_phone);
        edt_register_pin = (EditText) findViewById(R.id.edt_register_pin);
        btn_register_getyzm = (Button) findViewById(R.id.btn_register_getyzm);
        et_register_pwd = (EditText) findViewById(R.id.et_register_pwd);
        et_register_surepwd = (EditText) findViewById(R.id.et_register_surepwd);
        cb_login = (CheckBox) findViewById(R.id.cb_login);
        tv_register_xieyi = (TextView) findViewById(R.id.tv_register_xieyi);
        btn_register = (Button) findViewById(R.id.btn_register);
        iv_reg_qq = (ImageView) findViewById(R.id.iv_reg_qq);
        iv_reg_weixin = (ImageView) findViewById(R.id.iv_reg_weixin);
        iv_reg_weibo = (ImageView) findViewById(R.id.iv_reg_weibo);
        ll_other = (LinearLayout) findViewById(R.id.ll_other);

        // Only these four views get listeners, and all four share this activity as listener, so
        // onClick tells them apart by view id.
        btn_register_getyzm.setOnClickListener(this);
        btn_register.setOnClickListener(this);
        titlebar_back.setOnClickListener(this);
        tv_register_xieyi.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Ids not listed in the switch fall through with no action.
        switch (v.getId()) {
            case R.id.titlebar_back:
                finish();
                break;
            case R.id.btn_register_getyzm:
                getYZM();
                break;
            case R.id.tv_register_xieyi:
                // Opens the in-app web page for the agreement, passing its address under "url" and
                // the link's own text under "name" for the page title.
                Intent intent = new Intent(RegisterActivity.this, WebViewActivity.class);
                intent.putExtra("url", "https://server.example/mkm/singlePage/regist");
                intent.putExtra("name", tv_register_xieyi.getText().toString());
                startActivity(intent);
                break;
            case R.id.btn_register:
                regist();
                break;
        }
    }

    /**
     * Checks run in a fixed order and stop at the first failure with a toast: trimmed phone, code,
     * password and confirmation must be non-empty, both passwords must match, and the agreement
     * box must be ticked. For example, passwords "abc" and "abd" pass the emptiness checks but
     * stop at the equality check, so nothing is sent.
     */
    private void regist() {
        final String phone = et_register_phone.getText().toString().trim();
        if (TextUtils.isEmpty(phone)) {
            Toast.makeText(RegisterActivity.this, "手机号不能为空", Toast.LENGTH_SHORT).show();
            return;
        }
        String pin = edt_register_pin.getText().toString().trim();
        if (TextUtils.isEmpty(pin)) {
            Toast.makeText(RegisterActivity.this, "验证码不能为空", Toast.LENGTH_SHORT).show();
            return;
        }
        String pwd = et_register_pwd.getText().toString().trim();
        if (TextUtils.isEmpty(pwd)) {
            Toast.makeText(RegisterActivity.this, "请输入新密码", Toast.LENGTH_SHORT).show();
            return;
        }
        String surepwd = et_register_surepwd.getText().toString().trim();
        if (TextUtils.isEmpty(surepwd)) {
            Toast.makeText(RegisterActivity.this, "请再次输入新密码", Toast.LENGTH_SHORT).show();
            return;
        }
        if (!pwd.equals(surepwd)) {
            Toast.makeText(RegisterActivity.this, "两次密码输入不一致", Toast.LENGTH_SHORT).show();
            return;
        }
        if (!cb_login.isChecked()) {
            Toast.makeText(RegisterActivity.this, "请同意注册协议", Toast.LENGTH_SHORT).show();
            return;
        }
        // The password is replaced by its MD5 hash before it enters the request map, so only the
        // hash is posted.
        pwd = MD5Utils.pwd2MD5(pwd);
        // The base request map from LoginUtil is extended with the three form fields.
        Map<String, String> params = LoginUtil.getRequestMap(RegisterActivity.this);
        params.put("phone", phone);
        params.put("code", pin);
        params.put("password", pwd);
        // The dialog is shown before the asynchronous post and dismissed first thing in both
        // onError and onResponse, so it never stays up after a reply.
        getlDialog().show();
        OkHttpClientManager.postAsyn("https://server.example/mkm/api/account/regist",
                new OkHttpClientManager.ResultCallback<BaseDataResult<RegisterInfo>>() {
                    @Override
                    public void onError(Request request, Exception e) {
                        getlDialog().dismiss();
                    }

                    @Override
                    public void onResponse(BaseDataResult<RegisterInfo> response) {
                        getlDialog().dismiss();
                        // A null response only closes the dialog.
                        if (response == null) {
                            return;
                        }
                        // Error code "0" means success; any other code ends here with no message
                        // to the user.
                        if (response.getErrorCode().equals("0")) {
                            // The phone captured when regist started is saved through LoginUtil,
                            // and the field's current text is stored in LocalData.
                            LoginUtil.saveResid(phone);
                            LocalData.getInstance().setUserPhone(et_register_phone.getText().toString().trim());

                            // Copies completion flag, token and user id from the reply into the
                            // object handed to the next screen.
                            RegAndLogInfo regAndLogInfo = new RegAndLogInfo();
                            regAndLogInfo.setIsComplete(response.getData().getIsComplete());
                            regAndLogInfo.setToken(response.getData().getToken());
                            regAndLogInfo.setUserid(response.getData().getUserid());
                            // isComplete "0" sends the user to fill in their profile with the info
                            // as an extra, without saving it as login; any other value saves it as
                            // the login info and opens the map screen. This activity is not
                            // finished in either branch.
                            if (response.getData().getIsComplete().equals("0")) {
                                Intent intent = new Intent(RegisterActivity.this, FinishMyDataActivity.class);
                                intent.putExtra("RegAndLogInfo", regAndLogInfo);
                                startActivity(intent);
                            } else {
                                LocalData.getInstance().setUserLoginInfo(regAndLogInfo);
                                Intent intent = new Intent(RegisterActivity.this, TreasureHuntMapActivity.class);
                                startActivity(intent);
                            }

                        }
                    }
                }, params);
    }

    // 获取验证码
    private void getYZM() {
        // Empty or badly formatted numbers stop here with a toast, so GetYzmTask only ever
        // receives a phone that passed ZhengZeUtils.isPhone.
        if (!ZhengZeUtils.isPhone(et_register_phone.getText().toString().trim())) {
            ToastUtils.show(RegisterActivity.this, "手机号码为空或格式不正确！");
            return;
        }
        String phone = et_register_phone.getText().toString().trim();
        // The callback is attached before getYzm is called, so its hooks are in place when the
        // task runs.
        GetYzmTask task = new GetYzmTask(RegisterActivity.this, btn_register_getyzm, TAG_REGISTER, phone);
        task.setCallback(new GetYzmTask.CallBack() {

            @Override
            public void onShown() {
                // When the task signals it has been shown, focus moves to the code button.
                btn_register_getyzm.requestFocus();
            }

            @Override
            public void setText(String code) {
                // A code delivered by the task is written straight into the code field, so the
                // user need not type it.
                edt_register_pin.setText(code);
            }
        });
        task.getYzm();
    }
}
