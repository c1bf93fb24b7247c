/*
 * Lets a user reset a forgotten password and then signs them in with the data the server returns.
 * The phone field is prefilled from LocalData, and getYZM hands the phone to GetYzmTask to request
 * a verification code. The task writes the code back into the code field through its callback.
 * edit() validates the form, hashes the new password with MD5 and posts it together with the base
 * request map from LoginUtil. On success it stores the returned login info and the phone, then
 * opens the profile-completion screen or the map screen depending on the server's isComplete flag.
 */
package com.belrimex.koudaikamen.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.belrimex.base.BaseActivity;
import com.belrimex.base.BaseDataResult;
import com.belrimex.bean.RegAndLogInfo;
import com.belrimex.datadispose.DataDispose;
import com.belrimex.koudaikamen.R;
import com.belrimex.koudaikamen.task.GetYzmTask;
import com.belrimex.ui.ToastUtils;
import com.belrimex.util.LocalData;
import com.belrimex.util.LoginUtil;
import com.belrimex.util.MD5Utils;
import com.belrimex.util.OkHttpClientManager;
import com.squareup.okhttp.Request;

import java.util.Map;

public class ForgetPwdActivity extends BaseActivity implements View.OnClickListener{
    private ImageView titlebar_back;
    private Button btn_register_getyzm;
    private Button btn_exitpwd;
    private RelativeLayout rootLayout;
    private EditText et_forgetpwd_phone;
    private EditText edt_forgetpwd_yzm;
    private EditText et_forgetpwd_pwd;
    private EditText et_forgetpwd_surepwd;
    /**
     * Passed to GetYzmTask as its third argument whenever a code is requested from this screen.
     */
    private static final int TAG_FORGET_PWD = 2;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_pwd);
        // initView must run first, because initData writes into et_forgetpwd_phone, which stays
        // null until findViewById assigns it.
        initView();
        initData();
    }

    private void initData() {
        // The phone saved by an earlier login or reset is shown here, so a returning user does not
        // have to type it again.
        String phone=LocalData.getInstance().getUserPhone();
        et_forgetpwd_phone.setText(phone);
    }

    private void initView() {
        titlebar_back= (ImageView) findViewById(R.id.titlebar_back);
        rootLayout =(RelativeLayout)findViewById(R.id.t);

        et_forgetpwd_phone= (EditText) findViewById(R.id.et_forgetpwd_phone);
        edt_forgetpwd_yzm= (EditText) findViewById(R.id.edt_forgetpwd_yzm);
        btn_register_getyzm= (Button) findViewById(R.id.btn_register_getyzm);
        et_forgetpwd_pwd= (EditText) findViewById(R.id.et_forgetpwd_pwd);
        et_forgetpwd_surepwd= (EditText) findViewById(R.id.et_forgetpwd_surepwd);
        btn_exitpwd= (Button) findViewById(R.id.btn_exitpwd);

        btn_register_getyzm.setOnClickListener(this);
        btn_exitpwd.setOnClickListener(this);
        titlebar_back.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.titlebar_back:
                finish();
                break;
            case R.id.btn_register_getyzm:
                getYZM();
                break;
            case R.id.btn_exitpwd:
                edit();
                break;
        }
    }

    /**
     * Checks the fields in a fixed order: phone, code, new password, confirmation, then whether
     * the two passwords match. The first failing check shows its own toast and stops, so no
     * request is sent. For example, a filled phone with an empty code shows only the code message.
     */
    private void edit() {
        String phone=et_forgetpwd_phone.getText().toString().trim();
        if(TextUtils.isEmpty(phone)){
            Toast.makeText(this,"手机号不能为空",Toast.LENGTH_SHORT).show();
        }else {
            String yzm=edt_forgetpwd_yzm.getText().toString().trim();
            if(TextUtils.isEmpty(yzm)){
                Toast.makeText(this,"验证码不能为空",Toast.LENGTH_SHORT).show();
            }else {
                String pwd=et_forgetpwd_pwd.getText().toString().trim();
                if(TextUtils.isEmpty(pwd)){
                    Toast.makeText(this,"请输入新密码",Toast.LENGTH_SHORT).show();
                }else {
                    String surepwd=et_forgetpwd_surepwd.getText().toString().trim();
                    if(TextUtils.isEmpty(surepwd)){
                        Toast.makeText(this,"请再次输入新密码",Toast.LENGTH_SHORT).show();
                    }else {
                        // Both values are compared after trimming, so "abc " and "abc" count as
                        // equal, and the trimmed value is what gets hashed.
                        if(!pwd.equals(surepwd)){
                            Toast.makeText(this,"两次密码输入不一致",Toast.LENGTH_SHORT).show();
                        }else {
                            // From here on pwd holds the MD5 digest, and only that digest goes
                            // into the request's password parameter.
                            pwd = MD5Utils.pwd2MD5(pwd);
                            // The four keys below are added to the map LoginUtil returns; if that
                            // map already holds one of these keys, put replaces its value.
                            Map<String,String> params = LoginUtil.getRequestMap(this);
                            params.put("phone",phone);
                            params.put("code",yzm);
                            params.put("password",pwd);
                            params.put("cid", LoginUtil.getRegId());
                            // Both callbacks dismiss the dialog. onError also shows a toast, and a
                            // null response is ignored silently.
                            getlDialog().show();
                            OkHttpClientManager.postAsyn("https://app.example/mkm/api/account/forgetPwd", new OkHttpClientManager.ResultCallback<BaseDataResult<RegAndLogInfo>>() {
                                @Override
                                public void onError(Request request, Exception e) {
                                    getlDialog().dismiss();
                                    Toast.makeText(ForgetPwdActivity.this,"网络异常，请稍后重试",Toast.LENGTH_SHORT).show();
                                }

                                @Override
                                public void onResponse(BaseDataResult<RegAndLogInfo> response) {
                                    getlDialog().dismiss();
                                    if(response != null){
                                        if(response.getErrorCode().equals("0")){
                                            LocalData.getInstance().setUserLoginInfo(response.getData());
                                            // The phone is read from the field again when the
                                            // response arrives, not taken from the local captured
                                            // at submit time.
                                            LocalData.getInstance().setUserPhone(et_forgetpwd_phone.getText().toString().trim());
                                            // An isComplete of "0" sends the user to finish their
                                            // profile; any other value goes to the map. This
                                            // activity is not finished, so it stays on the back
                                            // stack under either screen.
                                            if (response.getData().getIsComplete().equals("0")) {
                                                Intent intent = new Intent(ForgetPwdActivity.this, FinishMyDataActivity.class);
                                                startActivity(intent);
                                            } else {
                                                Intent intent = new Intent(ForgetPwdActivity.this, TreasureHuntMapActivity.class);
                                                startActivity(intent);
                                            }
                                        }else {
                                            // A non-"0" error code shows the server's own error
                                            // message.
                                            Toast.makeText(ForgetPwdActivity.this,response.getErrorMsg(),Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                }
                            },params);

                        }

                    }
                }
            }
        }
    }

    private void getYZM() {
        // Validation uses the trimmed text. The task below receives the same trimmed text.
        boolean isPhone = DataDispose.isCellphone(et_forgetpwd_phone.getText().toString().trim());
        if (!isPhone) {
            ToastUtils.show(this, "手机号码为空或格式不正确！");
            return;
        }


        String phone = et_forgetpwd_phone.getText().toString().trim();
        // The code button is handed to the task together with the trimmed phone.
        GetYzmTask task = new GetYzmTask(ForgetPwdActivity.this, btn_register_getyzm, TAG_FORGET_PWD,phone);
        task.setCallback(new GetYzmTask.CallBack() {
            @Override
            public void onShown() {
                // Moves focus to the code field once the task reports the code as shown.
                edt_forgetpwd_yzm.requestFocus();
            }

            @Override
            public void setText(String text) {
                // The code text the task supplies is written straight into the code field.
                edt_forgetpwd_yzm.setText(text);
            }
        });
        task.getYzm();
    }
}
