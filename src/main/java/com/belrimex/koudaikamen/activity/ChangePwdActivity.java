/*
 * Lets the user reset a password by phone number and verification code. getYZM checks the phone
 * format and hands the number to GetYzmTask; that task's callback fills and focuses the code
 * field. editPwd checks the fields, hashes the new password with MD5Utils and posts it with the
 * phone, code and push id. A successful reply is stored in LocalData. The user then goes to
 * FinishMyDataActivity or back to the previous screen, depending on the returned isComplete flag.
 */
package com.belrimex.koudaikamen.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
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

/**
 * 修改密码
 */
public class ChangePwdActivity extends BaseActivity implements View.OnClickListener {

    private ImageView titlebar_back;
    /**
     * editPwd reads these four fields in this order. The code field is also written and focused by
     * the GetYzmTask callback.
     */
    private EditText et_editpwd_phone,edt_editpwd_yzm, et_editpwd_pwd, et_editpwd_surepwd;
    /**
     * Both buttons share this activity as their click listener, so onClick tells them apart by
     * view id.
     */
    private Button btn_register_getyzm, btn_exitpwd;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_pwd);
        initView();
        initData();
    }

    /**
     * Prefills the phone field from LocalData when a phone is stored. getUserPhone is called with
     * isEmpty directly, so it must return a non-null string here.
     */
    private void initData() {
        if(!LocalData.getInstance().getUserPhone().isEmpty())
            et_editpwd_phone.setText(LocalData.getInstance().getUserPhone());
    }

    private void initView() {
        titlebar_back = (ImageView) findViewById(R.id.titlebar_back);
        // The back icon only closes the screen; no request is made and nothing is saved.
        titlebar_back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        et_editpwd_phone =(EditText)findViewById(R.id.et_editpwd_phone);
        btn_register_getyzm =(Button)findViewById(R.id.btn_register_getyzm);
        edt_editpwd_yzm =(EditText)findViewById(R.id.edt_editpwd_yzm);
        et_editpwd_pwd =(EditText)findViewById(R.id.et_editpwd_pwd);
        et_editpwd_surepwd =(EditText)findViewById(R.id.et_editpwd_surepwd);
        btn_exitpwd =(Button)findViewById(R.id.btn_exitpwd);


        btn_register_getyzm.setOnClickListener(this);
        btn_exitpwd.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        // Any other clicked view falls to the default branch and does nothing.
        switch (v.getId()) {
            case R.id.btn_register_getyzm: /** 获取验证码 */
                getYZM();
                break;
            case R.id.btn_exitpwd: /** 确认修改 */
                editPwd();
                break;
            default:
                break;
        }
    }

    /**
     * 获取验证码
     */
    private void getYZM() {
        // 手机格式的验证
        if (!DataDispose.isCellphone(et_editpwd_phone.getText().toString().trim())) {
            // When the isCellphone check fails, the method returns before any GetYzmTask is
            // created, so no code request is sent.
            ToastUtils.show(this, "手机号码为空或格式不正确！");
            return;
        }
        String phone = et_editpwd_phone.getText().toString().trim();
        // The task gets this activity, the get-code button itself, the number 2 and the validated
        // trimmed phone.
        GetYzmTask task = new GetYzmTask(ChangePwdActivity.this, btn_register_getyzm, 2, phone);

        // The callback is attached before getYzm runs, so the task's hooks are in place when it
        // reports back.
        task.setCallback(new GetYzmTask.CallBack() {
            @Override
            public void onShown() {
                // Moves input focus to the code field so the user can type the code straight away.
                edt_editpwd_yzm.requestFocus();
            }
            @Override
            public void setText(String str) {
                // Writes whatever string the task supplies into the code field, so a code can be
                // filled in without typing.
                edt_editpwd_yzm.setText(str);
            }
        });
        task.getYzm();

    }
    /**
     * 找回密码
     */
    private void editPwd() {

        // The checks run in a fixed order: phone, code, new password, confirmation, then match.
        // The first failure shows a toast and returns. Here the phone is only checked for
        // emptiness, not for format as in getYZM.
        String phone = et_editpwd_phone.getText().toString().trim();
        if (TextUtils.isEmpty(phone)) {
            Toast.makeText(ChangePwdActivity.this, "手机号不能为空",
                    Toast.LENGTH_SHORT).show();
            return;
        }
        String yzm = edt_editpwd_yzm.getText().toString().trim();
        if (TextUtils.isEmpty(yzm)) {
            Toast.makeText(ChangePwdActivity.this, "验证码不能为空",
                    Toast.LENGTH_SHORT).show();
            return;
        }

        String pwd = et_editpwd_pwd.getText().toString().trim();
        if (TextUtils.isEmpty(pwd)) {
            Toast.makeText(ChangePwdActivity.this, "请输入新密码",
                    Toast.LENGTH_SHORT).show();
            return;
        }
        String surepwd = et_editpwd_surepwd.getText().toString().trim();
        if (TextUtils.isEmpty(surepwd)) {
            Toast.makeText(ChangePwdActivity.this, "请再次输入新密码",
                    Toast.LENGTH_SHORT).show();
            return;
        }
        // Both values were trimmed, so "abc " and "abc" count as equal.
        if (!pwd.equals(surepwd)) {
            Toast.makeText(ChangePwdActivity.this, "两次密码输入不一致",
                    Toast.LENGTH_SHORT).show();
            return;
        }
        // Only the MD5 form of the new password is sent; the plain text stays in the input fields.
        pwd = MD5Utils.pwd2MD5(pwd);
        // 执行保存
        Map<String, String> params = LoginUtil.getRequestMap(ChangePwdActivity.this);

        // These keys are added on top of the map from LoginUtil.getRequestMap; a key of the same
        // name in that map is replaced.
        params.put("phone", phone);
        params.put("code", yzm);
        params.put("password", pwd);

        params.put("cid", LoginUtil.getRegId());

        String url = "https://app-server.example/mkm/api/account/forgetPwd";
        // The loading dialog opens before the request, and both callbacks close it first.
        getlDialog().show();
        OkHttpClientManager.postAsyn(
                url,
                new OkHttpClientManager.ResultCallback<BaseDataResult<RegAndLogInfo>>() {

                    @Override
                    public void onError(Request request, Exception e) {
                        // On a network error the dialog closes and a toast is shown; the
                        // screen stays as it is.
                        getlDialog().dismiss();
                        Toast.makeText(ChangePwdActivity.this, "网络异常，修改失败",
                                Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(
                            BaseDataResult<RegAndLogInfo> response) {
                        // A null response only closes the dialog; no message is shown and the form
                        // stays filled.
                        getlDialog().dismiss();
                        if (response != null) {
                            // Error code "0" is taken as success. Any other code shows the
                            // server's message and keeps the screen open for another try.
                            if (response.getErrorCode().equals("0")) {


                                // Both the returned login data and the phone as typed are stored,
                                // so later screens see this account as the logged-in one.
                                LocalData.getInstance().setUserLoginInfo(response.getData());
                                LocalData.getInstance().setUserPhone(et_editpwd_phone.getText().toString().trim()); //手机号
                                // When isComplete is "0", FinishMyDataActivity opens without
                                // finish being called, so this screen stays underneath it. Any
                                // other value shows a toast and closes this screen.
                                if (response.getData().getIsComplete().equals("0")) {

                                    Intent intent = new Intent(ChangePwdActivity.this, FinishMyDataActivity.class);
                                    startActivity(intent);
                                } else {
                                    Toast.makeText(ChangePwdActivity.this, "修改成功!", Toast.LENGTH_SHORT)
                                            .show();
                                    finish();
                                }
                            } else {
                                // The server's error message is shown as is.
                                Toast.makeText(ChangePwdActivity.this,
                                        response.getErrorMsg(), Toast.LENGTH_SHORT)
                                        .show();
                            }
                        }
                    }
                }, params);
    }




}
