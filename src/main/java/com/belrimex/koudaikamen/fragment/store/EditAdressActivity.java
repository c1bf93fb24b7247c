/*
 * Shows a form for a delivery address's receiver name, phone and detail address, and returns them
 * to the caller. An optional titleName extra replaces the default title. An optional serialized
 * AddressListInfo prefills the fields and the stored street, region and coordinates. Saving from
 * the title bar validates the input and finishes with result 100 and extras name, tel and addr;
 * leaving any other way returns the result 10 set in onCreate. A result of 10 for request 88
 * replaces the street label and the stored region and coordinates.
 */
package com.belrimex.koudaikamen.fragment.store;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.belrimex.base.BaseActivity;
import com.belrimex.koudaikamen.R;
import com.belrimex.koudaikamen.fragment.store.bean.AddressListInfo;
import com.belrimex.ui.ToastUtils;
import com.belrimex.util.CommonUtils;

/*
 * 添加或修改地址
 */
public class EditAdressActivity extends BaseActivity {
	private String titleName="";
	private EditText et_editadr_name;
	private EditText et_editadr_phone;
	private EditText et_editadr_detailadr;
	private TextView tv_editadr_adress;
	private String phone="";
	private String adrs="";
	private String title="";
	private String cityName="";
    private String districtName="";
    private String provinceName="";
	/**
	 * Reacts only to the title bar's right button, even though it is also attached to the street
	 * label.
	 */
	View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if(v.getId() == R.id.titlebar_right){
				GotoSubmit();
			}
		}
	};
	//地址信息实体类
	private	AddressListInfo addressInfo;

    private Double lat;
    private Double lng;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_editaddress);
		// setView must run before getData, because setEditData writes into the views that setView
		// looks up.
		setView();
		getData();
		// Default result with no data for a back press; a successful save overrides it with 100.
		setResult(10);
	}

	private void getData(){
		//如果有传入地址实体类信息，则修改地址
		if (getIntent().getSerializableExtra("addressInfo")!=null){
			addressInfo =(AddressListInfo) getIntent().getSerializableExtra("addressInfo");
			setEditData(addressInfo);
		}
	}

	private void setView(){
		setTitle("编辑地址");
		if(getIntent().getStringExtra("titleName")!=null){
			titleName = getIntent().getStringExtra("titleName");
			setTitle(titleName);
		}
		setBack(null);
		setRight(0,"保存",onClickListener);

		et_editadr_name = (EditText)findViewById(R.id.et_editadr_name);
		et_editadr_phone = (EditText)findViewById(R.id.et_editadr_phone);
		et_editadr_detailadr = (EditText)findViewById(R.id.et_editadr_detailadr);
		tv_editadr_adress = (TextView)findViewById(R.id.tv_editadr_adress);
		tv_editadr_adress.setOnClickListener(onClickListener);
	}

	//设置编辑时的默认值
	private void setEditData(AddressListInfo info) {
		et_editadr_name.setText(info.getReceiver());
		et_editadr_phone.setText(info.getPhone());
		et_editadr_detailadr.setText(info.getAddress());
		tv_editadr_adress.setText(info.getStreet());

        title = info.getStreet();
        cityName = info.getCity();
        districtName = info.getDistrict();
        provinceName = info.getProvince();

        // The coordinates are parsed from the AddressListInfo getters into boxed Doubles and are
        // held only in these fields.
        lat = Double.valueOf(info.getLat());
        lng = Double.valueOf(info.getLng());
	}

	//保存
	private void GotoSubmit(){
		// Only the phone is trimmed before it is checked. The name and detail are checked
		// untrimmed and trimmed when put into the intent, so a name made only of spaces passes and
		// is returned as an empty string.
		phone=et_editadr_phone.getText().toString().trim();
		// The checks run in this order, and only the first one that fails shows its toast.
		if (et_editadr_name.getText().toString().length()==0){
			ToastUtils.show("请输入姓名");
		}else if (phone.length()==0){
			ToastUtils.show("请输入手机号码");
		}else if (!CommonUtils.checkPhoneNo(phone)){
			ToastUtils.show("请输入正确的手机号码");
		}else if (et_editadr_detailadr.getText().toString().length() == 0) {
			ToastUtils.show("请填写详细地址");
		}else {
			Intent intent=new Intent();
			intent.putExtra("name", et_editadr_name.getText().toString().trim());
			intent.putExtra("tel", phone);
			intent.putExtra("addr", et_editadr_detailadr.getText().toString().trim());
			// Result 100 carries only the three text extras; region and coordinates are not added.
			setResult(100, intent);
			finish();
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 88:
			// data is read only for result 10, and lat and lng fall back to 0 when the extras are
			// absent.
			if(resultCode == 10){
				adrs = data.getStringExtra("adrs");
				title = data.getStringExtra("title");
				tv_editadr_adress.setText(title);
				tv_editadr_adress.setTextColor(getResources().getColor(R.color.black));
				provinceName = data.getStringExtra("provinceName");
				cityName = data.getStringExtra("cityName");
				districtName = data.getStringExtra("districtName");
                lat = data.getDoubleExtra("lat", 0D);
                lng = data.getDoubleExtra("lng", 0D);
                System.out.println("==返回lat，lnt==>>"+lat+","+lng);
			}
			break;
		default:
			break;
		}
	}

}
