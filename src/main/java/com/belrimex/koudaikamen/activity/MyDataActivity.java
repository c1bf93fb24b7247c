/*
 * Edits the signed-in user's profile. onCreate shows any cached profile at once, then
 * getMyData(false) refreshes it from the server. Edits stay in the views and in the headImg and
 * labels fields until save posts every field together. A successful save calls getMyData(true),
 * which refetches and caches the profile and then closes the screen. Tapping the head opens
 * CameraDialogFragment. The photo it returns is shown at once and uploaded, and the returned file
 * id replaces headImg. onActivityResult sends request codes 1 to 3 to that fragment and the label
 * result to labels.
 */
package com.belrimex.koudaikamen.activity;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.belrimex.adapter.GridViewAdapter;
import com.belrimex.base.BaseActivity;
import com.belrimex.base.BaseDataResult;
import com.belrimex.bean.FileInfo;
import com.belrimex.bean.LabelInfo;
import com.belrimex.bean.MyUserInfo;
import com.belrimex.koudaikamen.R;
import com.belrimex.ui.CameraDialogFragment;
import com.belrimex.ui.MyGridView;
import com.belrimex.ui.RoundImageView;
import com.belrimex.ui.ToastUtils;
import com.belrimex.util.LocalData;
import com.belrimex.util.NoDoubleClickListener;
import com.belrimex.util.OkHttpClientManager;
import com.google.gson.Gson;
import com.squareup.okhttp.Request;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * 我的资料: shows the user's profile (head, nickname, account, sex, birthday, email, city,
 * interest labels) and saves the changes with home/editUser. A new head picture is uploaded
 * first and its file id saved; the labels are picked in LabelSelectActivity. After a save the
 * fresh profile is stored in LocalData and the screen closes, so the card wallet redraws its
 * header from it.
 */
public class MyDataActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Must stay apart from request codes 1 to 3, which onActivityResult hands to the camera dialog
     * before checking this one.
     */
    private static final int REQUEST_LABEL = 50;
    private static final int RESULT_LABEL = 51;

    private RoundImageView riv_head;
    private EditText et_nickname, et_email, et_city;
    private TextView tv_account, tv_birthday, tv_label_edit, tv_nn;
    private RadioGroup rg_sex;
    private MyGridView mgv_label;
    private Button btn_save;
    /**
     * Kept in a field so onActivityResult can pass camera results back to it; each head tap makes
     * a new one.
     */
    private CameraDialogFragment cameraDialogFragment;
    /**
     * File id of the head picture that save sends. It is "" until showInfo or an upload sets it,
     * and a failed upload leaves it unchanged.
     */
    private String headImg = "";
    /**
     * Replaced whole, never merged: first by showInfo, then by each label pick.
     */
    private ArrayList<LabelInfo> labels = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_data);
        setBack(null);
        setTitle("我的资料");
        initView();
        // The cached profile fills the form while the request runs; getMyData(false) then
        // overwrites it with the server's copy.
        if (LocalData.getInstance().getMyUserInfo() != null) {
            showInfo(LocalData.getInstance().getMyUserInfo());
        }
        getMyData(false);
    }

    private void initView() {
        riv_head = (RoundImageView) findViewById(R.id.riv_head);
        et_nickname = (EditText) findViewById(R.id.et_nickname);
        tv_account = (TextView) findViewById(R.id.tv_account);
        rg_sex = (RadioGroup) findViewById(R.id.rg_sex);
        tv_birthday = (TextView) findViewById(R.id.tv_birthday);
        et_email = (EditText) findViewById(R.id.et_email);
        et_city = (EditText) findViewById(R.id.et_city);
        mgv_label = (MyGridView) findViewById(R.id.mgv_label);
        tv_nn = (TextView) findViewById(R.id.tv_nn);
        tv_label_edit = (TextView) findViewById(R.id.tv_label_edit);
        btn_save = (Button) findViewById(R.id.btn_save);
        riv_head.setOnClickListener(this);
        tv_birthday.setOnClickListener(this);
        tv_label_edit.setOnClickListener(this);
        btn_save.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                save();
            }
        });
    }

    private void showInfo(MyUserInfo info) {
        // A null head id is kept as "", so save later sends "" rather than null.
        headImg = info.getHeadImg() == null ? "" : info.getHeadImg();
        imageLoader.displayImage("https://server.example/mkm/api/common/download?id=" + headImg, riv_head, getOptions(null));
        et_nickname.setText(info.getNickName());
        tv_account.setText(info.getAccount());
        // Only sex "1" checks the man button; any other value, null included, checks the woman
        // button.
        rg_sex.check("1".equals(info.getSex()) ? R.id.rb_man : R.id.rb_woman);
        tv_birthday.setText(info.getBirthday());
        et_email.setText(info.getEmail());
        et_city.setText(info.getCity());
        // A null interest list becomes an empty list, so showLabels can take its size.
        labels = info.getInterests() == null ? new ArrayList<LabelInfo>() : info.getInterests();
        showLabels();
    }

    private void showLabels() {
        tv_nn.setText(labels.size() < 1 ? "暂无标签" : "");
        mgv_label.setAdapter(new GridViewAdapter(this, labels, true));
    }

    /**
     * Loads the profile from home/userInfo and stores it in LocalData; after a save it then
     * closes the screen.
     */
    private void getMyData(final boolean finishAfter) {
        getlDialog().show();
        Map<String, String> params = new HashMap<>();
        // Needs a stored login, since the token is read from LocalData on every call.
        params.put("token", LocalData.getInstance().getUserLoginInfo().getToken());
        OkHttpClientManager.postAsyn("https://server.example/mkm/api/home/userInfo", new OkHttpClientManager.ResultCallback<BaseDataResult<MyUserInfo>>() {
            @Override
            public void onError(Request request, Exception e) {
                getlDialog().dismiss();
            }

            @Override
            public void onResponse(BaseDataResult<MyUserInfo> response) {
                getlDialog().dismiss();
                if (response != null) {
                    if (response.getErrorCode().equals("0")) {
                        if (response.getData() != null) {
                            // The cache is updated before branching, so both the load path and the
                            // after-save path refresh it.
                            LocalData.getInstance().setMyUserInfo(response.getData());
                            // After a save the screen closes without redrawing.
                            if (finishAfter) {
                                finish();
                            } else {
                                showInfo(response.getData());
                            }
                        }
                    } else {
                        ToastUtils.show(response.getErrorMsg(), response.getErrorCode());
                    }
                }
            }
        }, params);
    }

    private void save() {
        String nickName = et_nickname.getText().toString().trim();
        if (nickName.equals("")) {
            ToastUtils.show("请输入昵称");
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("token", LocalData.getInstance().getUserLoginInfo().getToken());
        params.put("nickName", nickName);
        // May be the id of a head uploaded after the screen opened, or the one shown at load.
        params.put("headImg", headImg);
        params.put("sex", rg_sex.getCheckedRadioButtonId() == R.id.rb_man ? "1" : "2");
        // Sent exactly as shown: the server's value, or "yyyy-MM-dd" once the date picker has been
        // used.
        params.put("birthday", tv_birthday.getText().toString());
        params.put("email", et_email.getText().toString().trim());
        params.put("city", et_city.getText().toString().trim());
        params.put("interests", new Gson().toJson(labels));
        getlDialog().show();
        OkHttpClientManager.postAsyn("https://api.example/mkm/api/home/editUser", new OkHttpClientManager.ResultCallback<BaseDataResult<?>>() {
            @Override
            public void onError(Request request, Exception e) {
                getlDialog().dismiss();
                ToastUtils.show("保存失败");
            }

            @Override
            public void onResponse(BaseDataResult<?> response) {
                getlDialog().dismiss();
                if (response != null) {
                    if (response.getErrorCode().equals("0")) {
                        ToastUtils.show("保存成功");
                        // A success does not cache what was sent. It refetches the profile, caches
                        // the server's version and then closes the screen.
                        getMyData(true);
                    } else {
                        ToastUtils.show(response.getErrorMsg(), response.getErrorCode());
                    }
                }
            }
        }, params);
    }

    /**
     * Uploads the picked image as the multipart part "files". Success only changes headImg; the
     * profile keeps its old head until save posts the new id.
     */
    private void uploadHead(String path) {
        getlDialog().show();
        OkHttpClientManager.Param[] params = new OkHttpClientManager.Param[0];
        OkHttpClientManager.postAsyn("https://api.example/mkm/api/common/upload", new OkHttpClientManager.ResultCallback<BaseDataResult<FileInfo>>() {
            @Override
            public void onError(Request request, Exception e) {
                getlDialog().dismiss();
                ToastUtils.show("头像上传失败");
            }

            @Override
            public void onResponse(BaseDataResult<FileInfo> response) {
                getlDialog().dismiss();
                if (response != null) {
                    if (response.getErrorCode().equals("0") && response.getData() != null) {
                        headImg = response.getData().getId();
                    } else {
                        // Reached on a nonzero error code, or on "0" with no data.
                        ToastUtils.show("头像上传失败", response.getErrorCode());
                    }
                }
            }
        }, new File(path), "files", params);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.riv_head:
                cameraDialogFragment = CameraDialogFragment.getInstance(1, "head.jpg");
                cameraDialogFragment.setCallBackPath(new CameraDialogFragment.ICallBackPath() {
                    @Override
                    public void handleBitmapAndPath(Bitmap photo, String path) {
                        // Nothing is shown or uploaded unless both the bitmap and the file path
                        // arrive.
                        if (photo != null && path != null) {
                            riv_head.setImageBitmap(photo);
                            uploadHead(path);
                        }
                    }
                });
                cameraDialogFragment.show(getSupportFragmentManager(), "");
                break;
            case R.id.tv_birthday:
                Calendar c = Calendar.getInstance();
                // "1990-05-07" splits into three parts. Java evaluates all three parseInt
                // arguments before calling set, so a bad part throws first and the calendar keeps
                // today's date. Text that does not have exactly three parts also starts the picker
                // at today.
                String[] ymd = tv_birthday.getText().toString().split("-");
                if (ymd.length == 3) {
                    try {
                        // Calendar months count from 0, so "05" becomes 4: c.set(1990, 4, 7).
                        c.set(Integer.parseInt(ymd[0]), Integer.parseInt(ymd[1]) - 1, Integer.parseInt(ymd[2]));
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
                new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                        // The picker's month is zero-based too; year 1990, month 4, day 7 is
                        // written as "1990-05-07", the same form the parsing above reads back.
                        tv_birthday.setText(String.format(Locale.CHINA, "%04d-%02d-%02d", year, month + 1, dayOfMonth));
                    }
                }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)).show();
                break;
            case R.id.tv_label_edit:
                Intent intent = new Intent(this, LabelSelectActivity.class);
                intent.putExtra("isfirst", "0");
                startActivityForResult(intent, REQUEST_LABEL);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Codes 1 to 3 are passed on only while a camera dialog exists; without one the result is
        // dropped.
        if (requestCode == 1 || requestCode == 2 || requestCode == 3) {
            if (cameraDialogFragment != null) {
                cameraDialogFragment.onActivityResult(requestCode, resultCode, data);
            }
        } else if (requestCode == REQUEST_LABEL && resultCode == RESULT_LABEL && data != null) {
            // A null "label" extra keeps the current labels.
            ArrayList<LabelInfo> picked = (ArrayList<LabelInfo>) data.getSerializableExtra("label");
            if (picked != null) {
                labels = picked;
                showLabels();
            }
        }
    }
}
