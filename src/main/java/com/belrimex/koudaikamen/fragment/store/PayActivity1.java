/*
 * Shows a checkout screen for one goods item bought with coins, then places the order and pays for
 * it. onCreate reads the goods, quantity and one of two order-info objects from the launching
 * Intent, binds the views, and setData fills the screen and precomputes the unit prices, the
 * quantity and the JSON goods list. The confirm button calls OrderTask directly in pickup mode; in
 * delivery mode it first calls AddAddressTask when an address was just entered through
 * EditAdressActivity. OrderTask posts the order and, for pay mode 1, chains PayTask, which deducts
 * the coins from the shared TreasureHuntMapActivity.ownCoins, broadcasts and closes the screen.
 * The delivery choice lives both in the "1"/"0" tags on ll_intro/ll_intro1 and in send_type.
 */
package com.belrimex.koudaikamen.fragment.store;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrimex.application.BaseConstants;
import com.belrimex.base.BaseActivity;
import com.belrimex.base.DataResult;
import com.belrimex.koudaikamen.R;
import com.belrimex.koudaikamen.activity.TreasureHuntMapActivity;
import com.belrimex.koudaikamen.fragment.store.bean.GoodsDetailsInfo;
import com.belrimex.koudaikamen.fragment.store.bean.OrderInfo;
import com.belrimex.koudaikamen.fragment.store.bean.OrderInfo1;
import com.belrimex.ui.ToastUtils;
import com.belrimex.util.CommonUtils;
import com.belrimex.util.LoginUtil;
import com.belrimex.util.OkHttpClientManager;
import com.google.gson.Gson;
import com.squareup.okhttp.Request;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 支付结算
 */
public class PayActivity1 extends BaseActivity implements View.OnClickListener{

	private LinearLayout ll_intro, ll_intro1, ll_zfb, ll_wx;
	private ImageView iv1;
	private TextView tv_homehot_name, tv_homehot_bianhao, tv_homehot_price, tv_count, 
	tv_add_get, tv_tel_store,tv_homehot_marketprice, tv_addr_send, tv_contact, tv_contact_tel;
	private TextView tv_adress_bianji;

	private String goodsNum;
	private GoodsDetailsInfo goodsInfo;
	private OrderInfo orderInfo;
	private OrderInfo1 orderInfo1;
	private Button btn_confirm;

	String shop_id;
	/**
	 * Sent as address_id; replaced by the address id from orderInfo in setData, or by the id
	 * returned from AddAddressTask.
	 */
	String addressId = "0";
	String from_val;
	String from = "1";
	/**
	 * "0" while the ll_intro option is selected and "1" after ll_intro1 is chosen; sent as
	 * send_type.
	 */
	String send_type = "0";
	private TextView tv_mycoins;
	private TextView tv_usecoins;
	private TextView tv_check;
	private TextView tv_price;
	private CheckBox cb_zfb;
	private CheckBox cb_wx;
	/**
	 * Sent as pay_mode: 1 pays from the coin balance through PayTask, while 2 and 3 only show a
	 * toast with the order code; the ll_zfb/ll_wx rows toggle the checkboxes without changing this
	 * value.
	 */
	int payTool = 1;
	/**
	 * Each extra is read only if present, so a missing one leaves its field null; setData needs
	 * goodsInfo and goodsNum to be non-null.
	 */
	private void initData() {
		if (getIntent().hasExtra("goodsNum")) {
			goodsNum = getIntent().getStringExtra("goodsNum");
		}
		if (getIntent().hasExtra("goodsInfo")) {
			goodsInfo = (GoodsDetailsInfo) getIntent().getSerializableExtra("goodsInfo");
		}
		if (getIntent().hasExtra("OrderInfo")) {
			orderInfo = (OrderInfo) getIntent().getSerializableExtra("OrderInfo");
		}
		if (getIntent().hasExtra("OrderInfo1")) {
			orderInfo1 = (OrderInfo1) getIntent().getSerializableExtra("OrderInfo1");
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// initData must run before setData, and initView must run before setData, because setData
		// reads the extras and writes into the bound views.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay2);
		initData();
		initView();
		setData();
	}

	void initView() {
		setBack(null);
		setTitle("支付结算");
		ll_zfb = (LinearLayout) findViewById(R.id.ll_zfb);
		ll_wx = (LinearLayout) findViewById(R.id.ll_wx);
		cb_zfb = (CheckBox) findViewById(R.id.cb_zfb);
		cb_wx = (CheckBox) findViewById(R.id.cb_wx);
		ll_intro = (LinearLayout) findViewById(R.id.ll_intro);
		ll_intro1 = (LinearLayout) findViewById(R.id.ll_intro1);
		iv1 = (ImageView) findViewById(R.id.iv1);
		tv_adress_bianji = (TextView) findViewById(R.id.tv_adress_bianji);
		tv_contact = (TextView) findViewById(R.id.tv_contact);
		tv_contact_tel = (TextView) findViewById(R.id.tv_contact_tel);
		tv_addr_send = (TextView) findViewById(R.id.tv_addr_send);
		tv_mycoins = (TextView) findViewById(R.id.tv_mycoins);
		tv_usecoins = (TextView) findViewById(R.id.tv_usecoins);
		tv_homehot_name = (TextView) findViewById(R.id.tv_homehot_name);
		tv_homehot_bianhao = (TextView) findViewById(R.id.tv_homehot_bianhao);
		tv_homehot_price = (TextView) findViewById(R.id.tv_homehot_price);
		tv_count = (TextView) findViewById(R.id.tv_count);
		tv_add_get = (TextView) findViewById(R.id.tv_add_get);
		tv_tel_store = (TextView) findViewById(R.id.tv_tel_store);
		tv_homehot_marketprice = (TextView) findViewById(R.id.tv_homehot_marketprice);
		tv_check = (TextView) findViewById(R.id.tv_check);
		tv_price = (TextView) findViewById(R.id.tv_price);
		btn_confirm = (Button) findViewById(R.id.btn_confirm);

		ll_zfb.setOnClickListener(this);
		ll_wx.setOnClickListener(this);
		tv_adress_bianji.setOnClickListener(this);
		ll_intro.setOnClickListener(this);
		ll_intro1.setOnClickListener(this);
		btn_confirm.setOnClickListener(this);
	}

	/**
	 * Also caches the numbers used by OrderTask and PayTask. The parse calls throw
	 * NumberFormatException on non-numeric values. Example: gold price "30" and goodsNum "2" give
	 * tv_usecoins "-60金币" and tv_price "60金币".
	 */
	void setData() {
		imageLoader.displayImage(getIntent().getStringExtra("picUrl"), iv1);
		tv_homehot_name.setText(goodsInfo.getName());
		tv_homehot_bianhao.setText("编号：" + goodsInfo.getNumber());
		tv_homehot_bianhao.setVisibility(View.GONE);
		// 原价 /单位
		tv_homehot_price.setText(goodsInfo.getPromotion_price() + "/"
				+ goodsInfo.getUnit());
		// 市场价格/金币
		tv_homehot_marketprice.setText(goodsInfo.getGold_price()+"金币");
		tv_homehot_marketprice.setVisibility(View.GONE);
		// 优惠价格/金币
		tv_homehot_price.setText(goodsInfo.getGold_price()+"金币");

		tv_count.setText("x" + goodsNum);
		tv_mycoins.setText(Html.fromHtml("<font color='#FFA731'>"+TreasureHuntMapActivity.ownCoins+"</font>金币"));

		// orderInfo takes precedence. With only orderInfo1, the contact and address views keep
		// their layout text and addressId stays "0".
		if(orderInfo!=null){
			tv_add_get.setText(orderInfo.getName());
			tv_tel_store.setText("商家电话：" + orderInfo.getTel());

			tv_contact.setText("联系人：" + orderInfo.getAddress().getGet_person());
			tv_contact_tel.setText("联系电话：" + orderInfo.getAddress().getGet_phone());
			tv_addr_send.setText("送货地址：" + orderInfo.getAddress().getAddress());
			addressId = orderInfo.getAddress().getId();
			shop_id = orderInfo.getMerchant();
		}else if(orderInfo1!=null){
			tv_add_get.setText(orderInfo1.getAddress());
			tv_tel_store.setText("商家电话：" + orderInfo1.getTel());

			shop_id = orderInfo1.getMerchant();
		}
		oneprice=Double.parseDouble(goodsInfo.getPromotion_price());
		oneGoldPrice=Integer.parseInt(goodsInfo.getGold_price());
		num=Integer.parseInt(goodsNum);
		tv_usecoins.setText("-"+oneGoldPrice*num+"金币");
		tv_price.setText(oneGoldPrice*num+"金币");
		Good good=new Good();
		good.setAmount(num+"");
		good.setGold_price(goodsInfo.getGold_price());
		good.setUnit_price(goodsInfo.getPromotion_price());
		good.setGood_id(goodsInfo.getGood_id());
		ArrayList<Good> goods=new ArrayList<Good>();
		goods.add(good);

		// A one-element JSON array whose keys are the Good field names; it is sent as from_val.
		from_val=new Gson().toJson(goods);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// In pickup mode (ll_intro tagged "1") the order is posted at once with the current
		// addressId. In delivery mode the contact text must be non-empty, and a freshly entered
		// address is saved first: AddAddressTask then calls OrderTask with the new id.
		case R.id.btn_confirm:
			if(ll_intro.getTag().toString().equals("1")){
				if(addressId==null){
				}
				OrderTask();
			}else{
				if(tv_contact.getText().toString().trim().equals("")){
					ToastUtils.show("请先添加地址信息");
					return;
				}
				if(!isAdd)
					OrderTask();
				else AddAddressTask();
			}
			break;
		case R.id.ll_intro:
			// Tapping the option that is already selected does nothing. Otherwise the tags and
			// send_type are swapped together, and the check icons are moved.
			if(!ll_intro.getTag().toString().equals("1")){
				setCompoundDrawables(R.drawable.ck_xz, R.drawable.ck_wxz);
				ll_intro.setTag("1");
				ll_intro1.setTag("0");
				send_type = "0";
			}
			break;
		case R.id.ll_intro1:
			if(!ll_intro1.getTag().toString().equals("1")){
				setCompoundDrawables(R.drawable.ck_wxz, R.drawable.ck_xz);
				ll_intro.setTag("0");
				ll_intro1.setTag("1");
				send_type = "1";
			}
			break;

		case R.id.tv_adress_bianji:
			Intent intent=new Intent(this, EditAdressActivity.class);
			// Request code 100 is matched in onActivityResult, which also requires result code
			// 100.
			startActivityForResult(intent, 100);
			break;
		case R.id.ll_zfb:
			cb_zfb.setChecked(true);
			cb_wx.setChecked(false);
			break;
		case R.id.ll_wx:
			cb_zfb.setChecked(false);
			cb_wx.setChecked(true);
			break;

		default:
			break;
		}
	}
	
	/**
	 * The first drawable goes to the right of tv_check, and the second to the right of
	 * tv_adress_bianji, with the edit icon on its left. setBounds is needed because
	 * setCompoundDrawables draws each drawable with the bounds it already has.
	 */
	void setCompoundDrawables(int id1, int id2){
		  Drawable drawable = getResources().getDrawable(id1);
		  drawable.setBounds(0, 0, 
				  drawable.getMinimumWidth(), drawable.getMinimumHeight());
		  tv_check.setCompoundDrawables(null, null, 
					drawable, null);
		  
		  drawable = getResources().getDrawable(id2);
		  Drawable drawable2 = getResources().getDrawable(R.drawable.bianji);
		  drawable.setBounds(0, 0, 
				  drawable.getMinimumWidth(), drawable.getMinimumHeight());
				drawable2.setBounds(0, 0, 
						  drawable2.getMinimumWidth(), drawable2.getMinimumHeight());
		  tv_adress_bianji.setCompoundDrawables(drawable2, null, 
					drawable, null);
	  }
	/**
	 * Set true once an address comes back from EditAdressActivity; it makes confirm save that
	 * address through AddAddressTask before ordering.
	 */
	boolean isAdd;
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode==100&&resultCode==100){
			// The values are stored with display prefixes; AddAddressTask strips the same prefixes
			// to recover the raw values.
			tv_contact.setText("联系人："+data.getStringExtra("name"));
			tv_contact_tel.setText("联系电话："+data.getStringExtra("tel"));
			tv_addr_send.setText("送货地址："+data.getStringExtra("addr"));
			isAdd = true;
		}
	}
	
	String orderCode;
	double oneprice;//商品单价
	int oneGoldPrice;//商品单个金币价格
	int num;//购买个数
	/**
	 * Totals come from the cached values: unit price 2.5 and num 2 send total_price and pay_price
	 * "5.0", and gold price 30 sends "60" for both coin fields. The loading dialog is dismissed in
	 * both callbacks.
	 */
	private void OrderTask() {
		getlDialog().show();
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("from", from);
		map.put("from_val", from_val);
		map.put("address_id", addressId);
		map.put("shop_id", shop_id);
		map.put("send_bill", "0");
		map.put("total_price", oneprice*num+"");//总价格
		map.put("ticket_id", "0");
		map.put("pay_mode", payTool+"");//1=系统币支付(默认)2=支付宝支付3=微信支付
		map.put("pay_price", oneprice*num+"");//实际支付总价格
		map.put("pay_gold_price", oneGoldPrice*num+"");//需支付金币总额
		map.put("total_gold_price", oneGoldPrice*num+"");//总金币
		map.put("token", LoginUtil.getToken());
		map.put("send_type", send_type);
		System.out.println("确认订单接口"+from+"==>"+map);
		String url = BaseConstants.Base_URL + "order/order";
		OkHttpClientManager.postAsyn(url,
				new OkHttpClientManager.ResultCallback<DataResult<String>>() {

					@Override
					public void onError(Request request, Exception e) {
						getlDialog().dismiss();
					}

					@Override
					public void onResponse(DataResult<String> response) {
						getlDialog().dismiss();
						// When disposeSoapDataException returns true, nothing further happens. A
						// 401 status shows no toast; any other failure shows the server message.
						if (!CommonUtils.disposeSoapDataException(response)) {
							if (response.getStatus().equals("200") && response.getData() != null) {
								// PayTask reads orderCode, so it must be set before that call.
								orderCode=response.getData();//返回订单号
								switch (payTool) {
								case 1:
									PayTask();
									break;
								case 2:
									ToastUtils.show(response.getMsg()+"支付宝支付"+orderCode);
									break;
								case 3:
									ToastUtils.show(response.getMsg()+"微信支付"+orderCode);
									break;
								default:
									break;
								}
							}else{
								if(!response.getStatus().equals("401")){
									ToastUtils.show(response.getMsg());
								}
							}
						}
					}
				}, map);
	}
	
	/**
	 * Receives address_id from the address/add response. It is also the declared data type for the
	 * pay response, whose data is not read.
	 */
	class Addr{
		private String address_id;

		public String getAddress_id() {
			return address_id;
		}

		public void setAddress_id(String address_id) {
			this.address_id = address_id;
		}
	}
	
	/**
	 * Province, city, district, street and tag are sent blank, and lat/lng are sent as "0". On
	 * status 200 the new id replaces addressId before OrderTask runs. This request shows no
	 * loading dialog of its own.
	 */
	private void AddAddressTask() {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("receiver", tv_contact.getText().toString().trim().replace("联系人：", ""));
		map.put("phone", tv_contact_tel.getText().toString().trim().replace("联系电话：", ""));
		map.put("province", "");
		map.put("city", "");
		map.put("district", "");
		map.put("street", "");
		map.put("address", tv_addr_send.getText().toString().trim().replace("送货地址：", ""));
		map.put("lat", "0");
		map.put("lng", "0");
		map.put("tag", "");
		map.put("token", LoginUtil.getToken());
		String url = BaseConstants.Base_URL + "address/add";
		OkHttpClientManager.postAsyn(url,
				new OkHttpClientManager.ResultCallback<DataResult<Addr>>() {

					@Override
					public void onError(Request request, Exception e) {
	
					}

					@Override
					public void onResponse(DataResult<Addr> response) {
						if (response.getStatus().equals("200")) {
							addressId=response.getData().getAddress_id();	
							OrderTask();
						}else{
							ToastUtils.show(response.getMsg());
						}
					}
				}, map);
	}
	
	/**
	 * Pays the order created by OrderTask. On success the local balance drops by the order's coin
	 * total; for example, ownCoins "100" minus 30×2 becomes "40". Then the
	 * "TreasureHuntMapActivity" action is broadcast and the screen closes.
	 */
	private void PayTask() {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("order_code", orderCode);
		map.put("token", LoginUtil.getToken());
		String url = BaseConstants.Base_URL + "pay/account-pay-order";
		OkHttpClientManager.postAsyn(url,
				new OkHttpClientManager.ResultCallback<DataResult<Addr>>() {

					@Override
					public void onError(Request request, Exception e) {
					}

					@Override
					public void onResponse(DataResult<Addr> response) {
						if (response.getStatus().equals("200")) {
							TreasureHuntMapActivity.ownCoins=(Integer.parseInt(TreasureHuntMapActivity.ownCoins)-oneGoldPrice*num)+"";
							sendBroadCast("TreasureHuntMapActivity");
							finish();
							ToastUtils.show(response.getMsg());
						}else{
							ToastUtils.show(response.getMsg());
						}
					}
				}, map);
	}
	
	/**
	 * Only the first action is used. With no arguments, action[0] throws and is caught, and the
	 * broadcast goes out with no action set.
	 */
	private void sendBroadCast(String... action){
		   Intent intent=new Intent();
		   
		   try {
			intent.setAction(action[0]);
		} catch (Exception e) {
			e.printStackTrace();
		}
		   sendBroadcast(intent);
	}
	
	/**
	 * Gson serializes this object into from_val, so renaming a field changes the JSON key sent to
	 * the server.
	 */
	class Good{
		private String amount;
		private String gold_price;
		private String good_id;
		private String unit_price;
		public String getAmount() {
			return amount;
		}
		public void setAmount(String amount) {
			this.amount = amount;
		}
		public String getGold_price() {
			return gold_price;
		}
		public void setGold_price(String gold_price) {
			this.gold_price = gold_price;
		}
		public String getGood_id() {
			return good_id;
		}
		public void setGood_id(String good_id) {
			this.good_id = good_id;
		}
		public String getUnit_price() {
			return unit_price;
		}
		public void setUnit_price(String unit_price) {
			this.unit_price = unit_price;
		}
	}
	

}
