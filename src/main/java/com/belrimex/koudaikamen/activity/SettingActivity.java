/*
 * A settings screen showing the app version and cache size, a push toggle and a voice toggle. It
 * also has links to about, password change, account binding, push settings and logout. All taps go
 * through one NoDoubleClickListener that switches on the view id. The push flag lives in the
 * SettingsInfo from LoginUtil and is written back on each toggle. The voice flag is a boolean
 * stored under voice_open. An optional title extra replaces the default title, and then no
 * title-bar logout action is added.
 */
package com.belrimex.koudaikamen.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrimex.application.ApiConfig;
import com.belrimex.application.BaseApplication;
import com.belrimex.base.BaseActivity;
import com.belrimex.bean.SettingsInfo;
import com.belrimex.koudaikamen.R;
import com.belrimex.util.FileUtils;
import com.belrimex.util.LoginUtil;
import com.belrimex.util.NoDoubleClickListener;

import java.io.File;

/**
 * 功能:设置页面
 */
public class SettingActivity extends BaseActivity{
    private RelativeLayout rl_other_binding;
    RelativeLayout rl_clear,rl_exit_login,rl_editpwd;
    CheckBox cb_push,cb_push_lose;
    /**
     * Null unless the intent carries a title; setView uses that null to choose the default title
     * and add the logout action.
     */
    String title;
    Intent intent;
    LinearLayout ll_settings;
    TextView tv_cache,tv_jpush;
    private RelativeLayout rl_about;
    private SettingsInfo mSettingsInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        initParams();
        setView();
    }

    void initParams(){
        if(getIntent().hasExtra("title"))
            title=getIntent().getStringExtra("title");
    }

    private void setView() {
        setBack(null);
        try {
            // The version name and code go into one label; any lookup failure is swallowed and
            // leaves the label as laid out.
            String version = this.getApplicationContext()
                    .getPackageManager()
                    .getPackageInfo(this.getPackageName(), 0).versionName;
            int versionCode = this.getApplicationContext()
                    .getPackageManager()
                    .getPackageInfo(this.getPackageName(), 0).versionCode;

            TextView tv = (TextView) findViewById(R.id.tv_myinfo_version);
            tv.setText("v " + version + "    Bulid：" + versionCode);
        }catch (Exception e){}
        tv_cache = (TextView) findViewById(R.id.tv_cache);
        tv_jpush = (TextView) findViewById(R.id.tv_jpush);
        ll_settings = (LinearLayout) findViewById(R.id.ll_settings);
        rl_clear = (RelativeLayout) findViewById(R.id.rl_clear);
        cb_push_lose=(CheckBox) findViewById(R.id.cb_push_lose);
        cb_push=(CheckBox) findViewById(R.id.cb_push);
        rl_exit_login=(RelativeLayout) findViewById(R.id.rl_exit_login);
        rl_other_binding =  (RelativeLayout) findViewById(R.id.rl_other_binding);
        rl_editpwd=(RelativeLayout) findViewById(R.id.rl_editpwd);

        if(title==null){
            setTitle("我的信息");
            // Only the default screen gets the logout text on the right of the title bar, handled
            // by the shared listener.
            setRight(0,"退出登录",listener);
        }else{
            setTitle(title);
        }

        rl_about=(RelativeLayout) findViewById(R.id.rl_about);
        rl_other_binding.setOnClickListener(listener);
        cb_push_lose.setChecked(LoginUtil.getIsFirst("voice_open"));
        rl_clear.setOnClickListener(listener);
        tv_jpush.setOnClickListener(listener);
        cb_push_lose.setOnClickListener(listener);
        cb_push.setOnClickListener(listener);
        rl_exit_login.setOnClickListener(listener);
        rl_editpwd.setOnClickListener(listener);
        rl_about.setOnClickListener(listener);

        // The cache size is shown only if the cache folder exists; otherwise tv_cache keeps its
        // layout text.
        File file = new File(ApiConfig.basePath);
        try {
            if (file.exists()) {
                tv_cache.setText(FileUtils.getFormatSize(FileUtils.getFolderSize(file)));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        cb_push_lose.setChecked(LoginUtil.getIsFirst("voice_open"));
        mSettingsInfo = LoginUtil.getInstance().getJpushSettings();
        // The box is checked only for the exact string "1"; a null enable_push would throw
        // NullPointerException here.
        cb_push.setChecked(mSettingsInfo.getEnable_push().equals("1"));
    }

    NoDoubleClickListener listener = new NoDoubleClickListener() {
        @Override
        protected void onNoDoubleClick(View v) {
            // Dispatches by view id; an id with no case does nothing.
            switch (v.getId()) {
                case R.id.rl_clear:
                    clearCache();
                    break;
                case R.id.rl_about:
                    Intent intentAbout = new Intent(SettingActivity.this, WebViewActivity.class);
                    intentAbout.putExtra("url", "https://api.example/mkm/singlePage/about");
                    intentAbout.putExtra("name", "关于我们");
                    startActivity(intentAbout);
                    break;
                case R.id.rl_editpwd:
                    startActivity(new Intent(SettingActivity.this, ChangePwdActivity.class));
                    break;
                case R.id.rl_other_binding:
                    startActivity(new Intent(SettingActivity.this, OtherLoginBindActivity.class));
                    break;
                case R.id.cb_push:
                    // A CheckBox flips its state before the click callback, so isChecked is
                    // already the new value. It is stored as "1" or "0", and no request is sent
                    // from here.
                    mSettingsInfo.setEnable_push(cb_push.isChecked() ? "1" : "0");
                    LoginUtil.getInstance().setJpushSettings(mSettingsInfo);
                    break;
                case R.id.cb_push_lose:
                    // Saved under the same key that setView reads, so the choice shows on the next
                    // opening.
                    LoginUtil.saveIsFirst("voice_open", cb_push_lose.isChecked());
                    break;
                case R.id.rl_exit_login:
                    BaseApplication.getInstance().reLogin(SettingActivity.this);
                    break;
                case R.id.tv_jpush:
                    intent = new Intent(SettingActivity.this, SettingsActivity.class);
                    startActivity(intent);
                    break;

            }
        }
    };

    //清除缓存
    void clearCache(){
        try {
            File file = new File(ApiConfig.basePath);
            if(file.exists()){
                // The contents are removed first, then the folder itself. The label is set to 0KB
                // without measuring again.
                FileUtils.delFileD(file);
                file.delete();
                tv_cache.setText("0KB");
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
