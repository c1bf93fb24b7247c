/*
 * A push settings screen with six checkboxes, each tagged with the server option name it controls.
 * On opening, cached settings from LoginUtil fill the boxes; without a cache, the server's
 * all-settings endpoint is queried and its answer cached. A tap sends a change-settings request
 * with the tag and "1" or "0". On status 200 the matching field of the cached SettingsInfo is
 * patched. The screen also shows the version and cache size, clears the cache folder, posts a
 * logout request and sets up an offline map manager that prints its download events.
 */
package com.belrimex.koudaikamen.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amap.api.maps.offlinemap.OfflineMapCity;
import com.amap.api.maps.offlinemap.OfflineMapManager;
import com.belrimex.application.ApiConfig;
import com.belrimex.application.BaseApplication;
import com.belrimex.application.BaseConstants;
import com.belrimex.base.BaseActivity;
import com.belrimex.base.BaseDataResult;
import com.belrimex.base.DataResult;
import com.belrimex.bean.DataInfo;
import com.belrimex.bean.SettingsInfo;
import com.belrimex.koudaikamen.R;
import com.belrimex.ui.ToastUtils;
import com.belrimex.util.FileUtils;
import com.belrimex.util.LocalData;
import com.belrimex.util.LoginUtil;
import com.belrimex.util.OkHttpClientManager;
import com.squareup.okhttp.Request;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/*
*功能:推送设置
*/
public class SettingsActivity extends BaseActivity implements View.OnClickListener{
    private CheckBox cb_push_all,cb_push_lose,cb_push_invite,cb_push_shops,cb_push_put,cb_push_get;
    private TextView tv_version,tv_cache;
    private Button btn_exit;
    LinearLayout ll_clear,ll;

    OfflineMapManager amapManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        initView();
        initMap();
    }

    void initView(){
        setBack(null);
        setTitle("推送设置");
        ll=(LinearLayout) findViewById(R.id.ll);
        // Stays hidden until setData has filled every box, so a failed fetch leaves no half-filled
        // section.
        ll.setVisibility(View.GONE);
        ll_clear=(LinearLayout) findViewById(R.id.ll_clear);
        tv_version=(TextView) findViewById(R.id.tv_version);
        tv_cache=(TextView) findViewById(R.id.tv_cache);
        btn_exit=(Button) findViewById(R.id.btn_exit);
        cb_push_all=(CheckBox) findViewById(R.id.cb_push_all);
        // Each tag is sent as the option name in Setting, and its response handler matches the
        // same strings.
        cb_push_all.setTag("enable_push");
        cb_push_lose=(CheckBox) findViewById(R.id.cb_push_lose);
        cb_push_lose.setTag("enable_push_seize");
        cb_push_invite=(CheckBox) findViewById(R.id.cb_push_invite);
        cb_push_invite.setTag("enable_push_invite");
        cb_push_shops=(CheckBox) findViewById(R.id.cb_push_shops);
        cb_push_shops.setTag("enable_push_sput");
        cb_push_put=(CheckBox) findViewById(R.id.cb_push_put);
        cb_push_put.setTag("enable_push_uput");
        cb_push_get=(CheckBox) findViewById(R.id.cb_push_get);
        cb_push_get.setTag("enable_push_uget");
        try {
            String version = this.getApplicationContext()
                    .getPackageManager()
                    .getPackageInfo(this.getPackageName(), 0).versionName;
            int versionCode = this.getApplicationContext()
                    .getPackageManager()
                    .getPackageInfo(this.getPackageName(), 0).versionCode;
            tv_version.setText("v "+version+"    Bulid："+versionCode);
        }catch (Exception e){
        }

        // Cached settings load when the JPUSH_SETTING entry is non-empty; otherwise they are fetched
        // from the server. If reading or applying cached ones fails, the section stays hidden.
        if(!LoginUtil.getData(LoginUtil.JPUSH_SETTING).equals("")){
            try {
                SettingsInfo settings = LoginUtil.getInstance().getJpushSettings();
                setData(settings);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }else{
            Setting("get",null,null);
        }

        ll_clear.setOnClickListener(this);
        btn_exit.setOnClickListener(this);
        cb_push_all.setOnClickListener(this);
        cb_push_lose.setOnClickListener(this);
        cb_push_invite.setOnClickListener(this);
        cb_push_shops.setOnClickListener(this);
        cb_push_put.setOnClickListener(this);
        cb_push_get.setOnClickListener(this);
    }

    /**
     * Each flag must be non-null: "1" checks its box and any other value clears it. The section is
     * then shown, and the cache size is refreshed if the cache folder exists.
     */
    void setData(SettingsInfo data){
        cb_push_all.setChecked(data.getEnable_push().equals("1"));
        cb_push_lose.setChecked(data.getEnable_push_seize().equals("1"));
        cb_push_invite.setChecked(data.getEnable_push_invite().equals("1"));
        cb_push_shops.setChecked(data.getEnable_push_sput().equals("1"));
        cb_push_put.setChecked(data.getEnable_push_uput().equals("1"));
        cb_push_get.setChecked(data.getEnable_push_uget().equals("1"));
        ll.setVisibility(View.VISIBLE);
        File file = new File(ApiConfig.basePath);
        try {
            if (file.exists()) {
                tv_cache.setText(FileUtils.getFormatSize(FileUtils.getFolderSize(file)));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    void initMap(){
        amapManager = new OfflineMapManager(this, new OfflineMapManager.OfflineMapDownloadListener() {
            @Override
            public void onDownload(int status, int completeCode, String downName) {
                // Download progress is only printed, as status, completion code and name joined by
                // "--".
                System.out.println(status+"--"+completeCode+"--"+downName);
            }

            @Override
            public void onCheckUpdate(boolean b, String s) {
            }

            @Override
            public void onRemove(boolean b, String s, String s1) {

            }
        });
    }

    //清除离线地图
    void clearMap(){
        // Removes every downloaded offline city by its name.
        for(OfflineMapCity mapCity:amapManager.getDownloadOfflineMapCityList()){
            amapManager.remove(mapCity.getCity());
        }
    }

    /**
     * type picks the endpoint. "get" reads all settings, and "set" also sends option and value.
     * Any other type leaves url empty. The token is sent every time.
     */
    private void Setting(final String type, String option,String value) {
        // The loading dialog opened here is closed in both callbacks.
        getlDialog().show();
        HashMap<String, String> params = new HashMap<>();
        params.put("token", LoginUtil.getToken());
        String url="";
        if(type.equals("get")){
            url= BaseConstants.V_URL+"user/all-settings";
        }else if(type.equals("set")){
            url=BaseConstants.V_URL+"user/change-settings";
            params.put("option", option);
            params.put("value", value);
        }
        OkHttpClientManager.postAsyn(url,new OkHttpClientManager.ResultCallback<DataResult<SettingsInfo>>() {
            @Override
            public void onError(Request request, Exception e) {
                // On a network error only the dialog closes; a toggled box keeps its new state,
                // and the cache is left as it was.
                getlDialog().dismiss();
            }

            @Override
            public void onResponse(DataResult<SettingsInfo> dataResult) {
                getlDialog().dismiss();
                // Status is compared as the string "200"; any other status shows the server
                // message with that status.
                if (dataResult.getStatus().equals("200")){
                    if(type.equals("get")) {
                        // The screen is filled before the answer is cached, so the next opening
                        // takes the cached branch instead of calling the server.
                        setData(dataResult.getData());
                        LoginUtil.getInstance().setJpushSettings(dataResult.getData());
                    }else if(type.equals("set")){
                        // Patches the cached copy instead of fetching again. For example,
                        // unchecking the invite box sends enable_push_invite with "0", and on
                        // success only that field becomes "0".
                        SettingsInfo info=LoginUtil.getInstance().getJpushSettings();

                        if (option.equals("enable_push_sput")){
                            info.setEnable_push_sput(value);
                        }else if(option.equals("enable_push_uput")){
                            info.setEnable_push_uput(value);
                        }else if(option.equals("enable_push_uget")){
                            info.setEnable_push_uget(value);
                        }else if(option.equals("enable_push")){
                            info.setEnable_push(value);
                        }else if(option.equals("enable_push_seize")){
                            info.setEnable_push_seize(value);
                        }else if(option.equals("enable_push_invite")) {
                            info.setEnable_push_invite(value);
                        }

                        // An option with no matching branch still rewrites the cache, unchanged.
                        LoginUtil.getInstance().setJpushSettings(info);
                    }
                }else{
                    ToastUtils.show(dataResult.getMsg(), dataResult.getStatus());
                }
            }
        }, params);
    }

    @Override
    public void onClick(View view){
        switch (view.getId()){
            case R.id.cb_push_all:
            case R.id.cb_push_lose:
            case R.id.cb_push_invite:
            case R.id.cb_push_shops:
            case R.id.cb_push_put:
            case R.id.cb_push_get:
                // Looks the box up by the clicked id: its tag gives the option name, and its new
                // checked state gives the value.
                CheckBox cb=(CheckBox) findViewById(view.getId());
                Setting("set",(String) cb.getTag(),cb.isChecked()?"1":"0");
                break;
            case R.id.ll_clear:
                try {
                    File file = new File(ApiConfig.basePath);
                    if(file.exists()){
                        FileUtils.delFileD(file);
                        // The folder's contents are deleted but not the folder. The measured size
                        // is replaced at once by the fixed 0KB text.
                        tv_cache.setText(FileUtils.getFormatSize(FileUtils.getFolderSize(file)));
                        tv_cache.setText("0KB");
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
                break;
            case R.id.btn_exit:
                logout();
                break;
        }
    }

    private void logout() {
        Map<String, String> params = new HashMap<>();
        // Here the token comes from LocalData, whereas Setting reads it from LoginUtil.
        params.put("token", LocalData.getInstance().getUserLoginInfo().getToken());
        getlDialog().show();
        OkHttpClientManager.postAsyn("https://api.example/mkm/api/account/editUser", new OkHttpClientManager.ResultCallback<BaseDataResult<DataInfo>>() {
            @Override
            public void onError(Request request, Exception e) {
                getlDialog().dismiss();
            }

            @Override
            public void onResponse(BaseDataResult<DataInfo> response) {
                getlDialog().dismiss();
                if (response != null) {
                    // Only error code "0" leads to reLogin; a null response or any other code just
                    // closes the dialog.
                    if (response.getErrorCode().equals("0")) {
                        BaseApplication.getInstance().reLogin(SettingsActivity.this);
                    }
                }
            }
        }, params);
    }
}
