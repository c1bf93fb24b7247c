/*
 * Finishes a new account's profile before the user can reach the map. onCreate picks the login
 * record, builds the views and shows the empty label grid. The label picker's result replaces the
 * labels and redraws the grid. The finish button calls save, which posts nickname, sex and labels
 * with the login token. regAndLogInfo and labels are the state that the picker result, save and
 * its callback share.
 */
package com.belrimex.koudaikamen.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.belrimex.adapter.GridViewAdapter;
import com.belrimex.base.BaseActivity;
import com.belrimex.base.BaseDataResult;
import com.belrimex.bean.DataInfo;
import com.belrimex.bean.LabelInfo;
import com.belrimex.bean.RegAndLogInfo;
import com.belrimex.koudaikamen.R;
import com.belrimex.ui.MyGridView;
import com.belrimex.ui.ToastUtils;
import com.belrimex.util.LocalData;
import com.belrimex.util.NoDoubleClickListener;
import com.belrimex.util.OkHttpClientManager;
import com.google.gson.Gson;
import com.squareup.okhttp.Request;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 完善资料: the profile a new account still lacks (the server answered isComplete "0"):
 * nickname, sex and interest labels, the labels picked in LabelSelectActivity (result 51, extra
 * "label"). Saving sends them with the login's token to account/editUser; then the login is
 * stored as complete and the map opens. Started with extra "RegAndLogInfo" (the login is not
 * stored yet) or without it, after a password reset or change, when the login is already stored.
 */
public class FinishMyDataActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Request code for the label picker. onActivityResult accepts a result only when this code and
     * RESULT_LABEL both match, so any other result is ignored.
     */
    private static final int REQUEST_LABEL = 50;
    private static final int RESULT_LABEL = 51;

    /**
     * Supplies the token for save. On success its isComplete is changed and the whole object is
     * written to LocalData, so the stored login becomes exactly what this object holds.
     */
    private RegAndLogInfo regAndLogInfo;
    private EditText et_nickname;
    private RadioGroup rg_sex;
    private TextView tv_label_edit;
    private TextView tv_nn;
    private MyGridView mgv_label;
    private Button btn_finish;
    /**
     * Starts empty, so the first showLabels shows the placeholder. Each pick replaces the whole
     * list rather than adding to it, and save sends it as JSON.
     */
    private ArrayList<LabelInfo> labels = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_finish_my_data);
        setBack(null);
        setTitle("完善资料");
        // The extra wins; the stored login is only the fallback. save reads the token from this
        // object, so one of the two must supply it.
        regAndLogInfo = (RegAndLogInfo) getIntent().getSerializableExtra("RegAndLogInfo");
        if (regAndLogInfo == null) {
            regAndLogInfo = LocalData.getInstance().getUserLoginInfo();
        }
        initView();
        // The list is still empty here, so this only puts up the "暂无标签" placeholder and an empty
        // grid.
        showLabels();
    }

    private void initView() {
        et_nickname = (EditText) findViewById(R.id.et_nickname);
        rg_sex = (RadioGroup) findViewById(R.id.rg_sex);
        tv_label_edit = (TextView) findViewById(R.id.tv_label_edit);
        tv_nn = (TextView) findViewById(R.id.tv_nn);
        mgv_label = (MyGridView) findViewById(R.id.mgv_label);
        btn_finish = (Button) findViewById(R.id.btn_finish);
        tv_label_edit.setOnClickListener(this);
        btn_finish.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                save();
            }
        });
    }

    private void showLabels() {
        // Any label clears the placeholder. The grid gets a new adapter over the current list on
        // every call, so a replaced list is shown in full.
        tv_nn.setText(labels.size() < 1 ? "暂无标签" : "");
        mgv_label.setAdapter(new GridViewAdapter(this, labels, false));
    }

    private void save() {
        String nickName = et_nickname.getText().toString().trim();
        // The nickname is trimmed first, so one made only of spaces counts as empty and no request
        // is sent.
        if (nickName.equals("")) {
            ToastUtils.show("请输入昵称");
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("token", regAndLogInfo.getToken());
        params.put("nickName", nickName);
        // "1" is sent only when the man button is checked; the woman button, or no button at all,
        // sends "2".
        params.put("sex", rg_sex.getCheckedRadioButtonId() == R.id.rb_man ? "1" : "2");
        // Gson writes the list as a JSON array; an empty list is sent as "[]".
        params.put("interests", new Gson().toJson(labels));
        // The loading dialog is dismissed in both callbacks, so every outcome closes it.
        getlDialog().show();
        OkHttpClientManager.postAsyn("https://api.example/mkm/api/account/editUser", new OkHttpClientManager.ResultCallback<BaseDataResult<DataInfo>>() {
            @Override
            public void onError(Request request, Exception e) {
                getlDialog().dismiss();
                ToastUtils.show("保存失败");
            }

            @Override
            public void onResponse(BaseDataResult<DataInfo> response) {
                getlDialog().dismiss();
                // A null response has already dismissed the dialog and does nothing more; the user
                // stays on this screen.
                if (response != null) {
                    if (response.getErrorCode().equals("0")) {
                        // isComplete becomes "1" before the record is stored, so the stored login
                        // no longer reads as incomplete.
                        regAndLogInfo.setIsComplete("1");
                        LocalData.getInstance().setUserLoginInfo(regAndLogInfo);
                        startActivity(new Intent(FinishMyDataActivity.this, TreasureHuntMapActivity.class));
                        // Closing this screen means Back from the map does not return to the form.
                        finish();
                    } else {
                        // A nonzero error code shows the server's message together with that code,
                        // and the form is kept.
                        ToastUtils.show(response.getErrorMsg(), response.getErrorCode());
                    }
                }
            }
        }, params);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_label_edit:
                Intent intent = new Intent(this, LabelSelectActivity.class);
                // This screen passes "1" as "isfirst", while MyDataActivity passes "0".
                intent.putExtra("isfirst", "1");
                startActivityForResult(intent, REQUEST_LABEL);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result without data, or with a null "label" extra, keeps the earlier labels.
        if (requestCode == REQUEST_LABEL && resultCode == RESULT_LABEL && data != null) {
            ArrayList<LabelInfo> picked = (ArrayList<LabelInfo>) data.getSerializableExtra("label");
            if (picked != null) {
                labels = picked;
                showLabels();
            }
        }
    }
}
