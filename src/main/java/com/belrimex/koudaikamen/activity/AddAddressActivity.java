/*
 * Lets the user enter a delivery address and post it to the backend, either as a new address or as
 * an edit of one passed in. onCreate binds the views and builds the province, city and district
 * tables from an asset JSON file. initData then reads the "isAdd" extra to pick the mode and
 * prefill the fields. Tapping the region row opens a three-level picker that writes its choice
 * into tv_diqu. The save button runs save or edit, which check the fields, post a form and close
 * the screen on success.
 */
package com.belrimex.koudaikamen.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bigkoo.pickerview.OptionsPickerView;
import com.belrimex.base.BaseActivity;
import com.belrimex.base.BaseDataResult;
import com.belrimex.bean.AddressInfo;
import com.belrimex.bean.JsonBean;
import com.belrimex.koudaikamen.R;
import com.belrimex.util.JsonFileReader;
import com.belrimex.util.LocalData;
import com.belrimex.util.OkHttpClientManager;
import com.google.gson.Gson;
import com.squareup.okhttp.Request;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;

public class AddAddressActivity extends BaseActivity implements View.OnClickListener{

    private ImageView titlebar_back;
    private EditText et_address_name;
    private EditText et_address_phone;
    private EditText et_address;
    private Button btn_save;
    private TextView tv_diqu;
    private RelativeLayout rl_diqu;
    private TextView tv_title;
    /**
     * Set in initData only when isAdd is "0"; edit sends its id as the record to change.
     */
    private AddressInfo mAddressinfo;
    //地区选择
    private ArrayList<JsonBean> options1Items = new ArrayList<>();
    /**
     * Parallel to options1Items: entry i holds the city names of province i, so the picker's
     * second column for province i is options2Items.get(i).
     */
    private ArrayList<ArrayList<String>> options2Items = new ArrayList<>();
    /**
     * Indexed [province][city]: district names for each city, with a single empty string where a
     * city has none, so every city has at least one third-column entry.
     */
    private ArrayList<ArrayList<ArrayList<String>>> options3Items = new ArrayList<>();
    /**
     * Names from the last picker confirmation; only their concatenation reaches the UI.
     */
    private String province;
    private String city;
    private String district;
    /**
     * Last confirmed picker positions, starting at 0; passed to setSelectOptions so the picker
     * reopens on the previous choice.
     */
    int Options1 = 0;
    int Options2 = 0;
    int Options3 = 0;
    /**
     * "1" means add. initData prefills only for "0", and onClick sends any value other than "1" to
     * edit.
     */
    private String mIsAdd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_address);
        // initView must run first: initData writes into the views it binds, and it also loads the
        // region tables.
        initView();
        initData();
    }

    private void initData() {
        // The starting intent must carry extras with a String "isAdd"; without extras getExtras()
        // returns null and this line throws.
        mIsAdd = getIntent().getExtras().getString("isAdd");
        if (mIsAdd.equals("0")) {
            //修改地址
            tv_title.setText("修改地址");
            //0为不是添加，为修改，1为添加
            mAddressinfo = (AddressInfo) getIntent().getSerializableExtra("addressinfo");
            et_address.setText(mAddressinfo.getAddress());
            et_address_name.setText(mAddressinfo.getName());
            et_address_phone.setText(mAddressinfo.getPhone());
            // The stored area string is shown as is, while the picker positions stay at 0, so
            // opening the picker starts at the first entries rather than at this area.
            tv_diqu.setText(mAddressinfo.getArea());
        }

    }

    private void initView() {
        titlebar_back = (ImageView) findViewById(R.id.titlebar_back);
        et_address_name = (EditText) findViewById(R.id.et_address_name);
        et_address_phone = (EditText) findViewById(R.id.et_address_phone);
        et_address = (EditText) findViewById(R.id.et_address);
        btn_save = (Button) findViewById(R.id.btn_save);
        tv_title = (TextView) findViewById(R.id.tv_title);
        //点击事件
        btn_save.setOnClickListener(this);
        titlebar_back.setOnClickListener(this);
        tv_diqu = (TextView) findViewById(R.id.tv_diqu);
        rl_diqu = (RelativeLayout) findViewById(R.id.rl_diqu);
        rl_diqu.setOnClickListener(this);
      //省市区
        initJsonData();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.titlebar_back:
                finish();
                break;
            case R.id.rl_diqu:
                showPickerView();
                break;
            case R.id.btn_save:
                if (mIsAdd.equals("1")) {
                    //提交数据到后台
                    save();
                } else {
                    edit();
                }
                break;
        }
    }

    /**
     * Same checks and request as save, plus the address id; the checks stop at the first empty
     * field with a toast.
     */
    private void edit() {
        String name = et_address_name.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            Toast.makeText(this, "请输入收货人姓名", Toast.LENGTH_SHORT).show();
            return;
        }
        String phone = et_address_phone.getText().toString().trim();
        if (TextUtils.isEmpty(phone)) {
            Toast.makeText(this, "请输入联系电话", Toast.LENGTH_SHORT).show();
            return;
        }
        String address = et_address.getText().toString().trim();
        if (TextUtils.isEmpty(address)) {
            Toast.makeText(this, "请输入详细地址", Toast.LENGTH_SHORT).show();
            return;
        }
        String area = tv_diqu.getText().toString().trim();
        // The region is checked only against the prompt text, so any text the picker or the
        // prefilled AddressInfo put there passes.
        if (area.equals("请选择省、市、区")) {
            Toast.makeText(this, "请选择省、市、区", Toast.LENGTH_SHORT).show();
            return;
        }
        // The loading dialog is dismissed in both callbacks, so each outcome of the request closes
        // it.
        getlDialog().show();
        Map<String,String> params = new HashMap<>();
        params.put("token", LocalData.getInstance().getUserLoginInfo().getToken());
        params.put("area" , area);
        params.put("address" , address);
        //修改 要传id
        params.put("id" , mAddressinfo.getId());
        //0为不是默认地址，1为默认地址
        params.put("isDefault" , "0");
        params.put("name" , name);
        params.put("phone" , phone);
        OkHttpClientManager.postAsyn("https://backend.example/mkm/api/mall/addUserAddress", new OkHttpClientManager.ResultCallback<BaseDataResult>() {
            @Override
            public void onError(Request request, Exception e) {
                getlDialog().dismiss();
                Toast.makeText(AddAddressActivity.this, "修改地址失败，请检查网络后重试", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(BaseDataResult baseDataResult) {
                getlDialog().dismiss();
                if (baseDataResult != null) {
                    // Finishing needs errorCode "0" and non-null data. errorCode "0" with null
                    // data leaves the screen open with no toast, and a null response only closes
                    // the dialog.
                    if (baseDataResult.getErrorCode().equals("0")) {
                        if (baseDataResult.getData() != null) {
                            Toast.makeText(AddAddressActivity.this, "修改地址成功!", Toast.LENGTH_SHORT).show();
                            finish();
                        }
                    } else {
                        Toast.makeText(AddAddressActivity.this, baseDataResult.getErrorMsg(), Toast.LENGTH_SHORT).show();
                    }
                }
            }

        }, params);

    }

    /**
     * Add-mode counterpart of edit: same four checks in the same order (name, phone, address,
     * region), but no id in the form.
     */
    private void save() {
        String name = et_address_name.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            Toast.makeText(this, "请输入收货人姓名", Toast.LENGTH_SHORT).show();
            return;
        }
        String phone = et_address_phone.getText().toString().trim();
        if (TextUtils.isEmpty(phone)) {
            Toast.makeText(this, "请输入联系电话", Toast.LENGTH_SHORT).show();
            return;
        }
        String address = et_address.getText().toString().trim();
        if (TextUtils.isEmpty(address)) {
            Toast.makeText(this, "请输入详细地址", Toast.LENGTH_SHORT).show();
            return;
        }
        String area = tv_diqu.getText().toString().trim();
        if (area.equals("请选择省、市、区")) {
            Toast.makeText(this, "请选择省、市、区", Toast.LENGTH_SHORT).show();
            return;
        }
        getlDialog().show();
        Map<String,String> params = new HashMap<>();
        params.put("token", LocalData.getInstance().getUserLoginInfo().getToken());
        params.put("area" , area);
        params.put("address" , address);
        //0为不是默认地址，1为默认地址
        params.put("isDefault" , "0");
        params.put("name" , name);
        params.put("phone" , phone);

        OkHttpClientManager.postAsyn("https://backend.example/mkm/api/mall/addUserAddress", new OkHttpClientManager.ResultCallback<BaseDataResult>() {
            @Override
            public void onError(Request request, Exception e) {
                getlDialog().dismiss();
                Toast.makeText(AddAddressActivity.this, "添加地址失败，请检查网络后重试", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(BaseDataResult baseDataResult) {
                getlDialog().dismiss();
                if (baseDataResult != null) {
                    if (baseDataResult.getErrorCode().equals("0")) {
                        if (baseDataResult.getData() != null) {
                            Toast.makeText(AddAddressActivity.this, "添加地址成功!", Toast.LENGTH_SHORT).show();
                            finish();
                        }
                    } else {
                        Toast.makeText(AddAddressActivity.this, baseDataResult.getErrorMsg(), Toast.LENGTH_SHORT).show();
                    }
                }
            }

        }, params);

    }
    /**
     * 弹出选择器
     */
    private void showPickerView() {
        // Builds a new picker on every tap; the listener maps the three chosen indexes back into
        // the nested lists.
        OptionsPickerView pvOptions = new OptionsPickerView.Builder(this, new OptionsPickerView.OnOptionsSelectListener() {

            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                Options1 = options1;
                Options2 = options2;
                Options3 = options3;
                //返回的分别是三个级别的选中位置
                province = options1Items.get(options1).getPickerViewText();
                // options2Items and options3Items are indexed by province first, so the same
                // options1 index selects the matching city and district lists.
                city = options2Items.get(options1).get(options2);
                district = options3Items.get(options1).get(options2).get(options3);
                // Joined with no separator: province "A省", city "B市" and district "C区" give
                // "A省B市C区". For a city with no districts the district is the empty string, so only
                // province and city appear.
                String tx = province + city + district;
                tv_diqu.setText(tx);
            }
        }).setTitleText("").setDividerColor(Color.GRAY)
                .setTextColorCenter(getResources().getColor(R.color.black1))
                .setContentTextSize(18)
                .setCancelColor(getResources().getColor(R.color.black1))
                .setSubmitColor(getResources().getColor(R.color.black1))
                .setSelectOptions(Options1, Options2, Options3).setOutSideCancelable(false)
                .build();

        // The three lists must line up by index, which initJsonData ensures by appending one city
        // list and one area list per province.
        pvOptions.setPicker(options1Items, options2Items, options3Items);
        pvOptions.show();

    }
    //地址选择
    /**
     * 解析数据
     */
    private void initJsonData() {
        //获取assets目录下的json文件数据
        String JsonData = JsonFileReader.getJson(this, "province_data.json");
        // If parsing fails the list may be short or empty, and the loops below then build equally
        // short or empty tables.
        ArrayList<JsonBean> jsonBean = parseData(JsonData);
        // This replaces the initial list, but options2Items and options3Items are appended to, so
        // this method must run only once per instance to keep the three in step.
        options1Items = jsonBean;
        //便利省份
        for (int i = 0; i < jsonBean.size(); i++) {
            //该省的城市列表
            ArrayList<String> CityList = new ArrayList<>();
            //该省的所有地区的列表（第三级）
            ArrayList<ArrayList<String>> Province_AreaList = new ArrayList<>();

            for (int c = 0; c < jsonBean.get(i).getCityList().size(); c++) {
                //添加城市
                String CityName = jsonBean.get(i).getCityList().get(c).getName();
                CityList.add(CityName);
                //该城市的所有地区列表
                ArrayList<String> City_AreaList = new ArrayList<>();

                //如果无地区数据，建议添加空字符串，防止数据为null 导致三个选项长度不匹配造成崩溃
                if (jsonBean.get(i).getCityList().get(c).getArea() == null
                        || jsonBean.get(i).getCityList().get(c).getArea().size() == 0) {
                    City_AreaList.add("");
                } else {

                    for (int d = 0; d < jsonBean.get(i).getCityList().get(c).getArea().size(); d++) {
                        String AreaName = jsonBean.get(i).getCityList().get(c).getArea().get(d);

                        City_AreaList.add(AreaName);
                    }
                }
                Province_AreaList.add(City_AreaList);
            }

            /**
             * 添加城市数据
             */
            options2Items.add(CityList);

            /**
             * 添加地区数据
             */
            options3Items.add(Province_AreaList);
        }
    }

    /**
     * Parses a JSON array string into JsonBean objects one element at a time with Gson. Any
     * exception ends the loop, for example an unparsable string or a non-object element
     * (optJSONObject yields null and toString then throws). The elements parsed so far are
     * returned, possibly none.
     */
    public ArrayList<JsonBean> parseData(String result) {//Gson 解析
        ArrayList<JsonBean> detail = new ArrayList<>();
        try {
            JSONArray data = new JSONArray(result);
            Gson gson = new Gson();
            for (int i = 0; i < data.length(); i++) {
                JsonBean entity = gson.fromJson(data.optJSONObject(i).toString(), JsonBean.class);
                detail.add(entity);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return detail;
    }
}
