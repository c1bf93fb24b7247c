/*
 * Checkout screen that builds an order either from one product passed in through the launching
 * Intent or from a list of selected cart items. It shows the order rows and the goods total, then
 * loads the user's default address and, from that address, the first shop. The goods total,
 * shipping fee and coupon discount are kept as decimal strings in fields. They are combined into
 * the payable total after each address, shop or coupon update, whether that update comes from a
 * network reply or from a picker screen's result. The pay button posts from, from_val, the chosen
 * address, shop, coupon and payment method to the order endpoint.
 */
package com.belrimex.koudaikamen.fragment.store;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrimex.adapter.CommonAdapter;
import com.belrimex.adapter.ViewHolder;
import com.belrimex.application.BaseConstants;
import com.belrimex.base.BaseActivity;
import com.belrimex.base.DataResult;
import com.belrimex.koudaikamen.R;
import com.belrimex.koudaikamen.fragment.store.bean.AddressListInfo;
import com.belrimex.koudaikamen.fragment.store.bean.CollectionListInfo;
import com.belrimex.koudaikamen.fragment.store.bean.CouponsListInfo;
import com.belrimex.koudaikamen.fragment.store.bean.GoodListInfo;
import com.belrimex.koudaikamen.fragment.store.bean.GoodsDetailsInfo;
import com.belrimex.koudaikamen.fragment.store.bean.Home_HotInfo;
import com.belrimex.koudaikamen.fragment.store.bean.Home_RushInfo;
import com.belrimex.koudaikamen.fragment.store.bean.Home_VipInfo;
import com.belrimex.koudaikamen.fragment.store.bean.MoreShopListInfo;
import com.belrimex.koudaikamen.fragment.store.bean.PayListInfo;
import com.belrimex.koudaikamen.fragment.store.bean.PayListInfo2;
import com.belrimex.koudaikamen.fragment.store.bean.ShoppingCartListInfo;
import com.belrimex.ui.ToastUtils;
import com.belrimex.util.CommonUtils;
import com.belrimex.util.LoginUtil;
import com.belrimex.util.OkHttpClientManager;
import com.belrimex.view.MyListView;
import com.google.gson.Gson;
import com.squareup.okhttp.Request;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Description: 支付界面  去结算～
 */
public class PayAcitivity extends BaseActivity{
	
	private int payTool = -1;//支付方式 1 账户余额, 2 支付宝, 3 微信

	private TextView tv_pay_name;
	private TextView tv_pay_phone;
	private TextView tv_pay_address;
	private TextView tv_pay_reason;
	private TextView tv_pay_more;
	private TextView tv_pay_shop;
	private TextView tv_pay_goodsprice1;
	private TextView tv_pay_wuliuprice;
	private TextView tv_pay_coupons;
	private TextView tv_pay_totalprice;
	private TextView tv_pay_pay;
	private ImageView iv_pay_changeaddress;
	private ImageView iv_pay_wechat;
	private ImageView iv_pay_alipay;
	private ImageView iv_pay_account;
	private TextView tv_pay_noaddress;
	private LinearLayout ll_pay_address;
	private TextView tv_pay_tips;
	private MyListView mylv_pay;
	private LinearLayout ll_pay_coupons;
	private TextView tv_pay_yuan;
	
	protected int page=1;
	protected int pageSize =10;
	
	private ArrayList<PayListInfo> paylist=new ArrayList<PayListInfo>();//订单界面直接付款
	/**
	 * Display row for a single-product checkout, filled by whichever goods extra is present in
	 * getData.
	 */
	private PayListInfo payInfo= new PayListInfo();
	/**
	 * Request item for a single-product checkout; it is serialized with Gson into from_val, so its
	 * fields become the JSON keys that are sent.
	 */
	private PayListInfo2 payInfo2= new PayListInfo2();
	/**
	 * Holds one request item per cart entry and is serialized as a whole JSON array into from_val
	 * for a cart checkout.
	 */
	private ArrayList<PayListInfo2> shoppingList2= new ArrayList<PayListInfo2>();
	private ArrayList<AddressListInfo> addressList=new ArrayList<AddressListInfo>();//地址列表
	private ArrayList<ShoppingCartListInfo> shoppingList = new ArrayList<ShoppingCartListInfo>();//购物车选中商品列表
	private CommonAdapter<PayListInfo> payAdapter;
	private CommonAdapter<ShoppingCartListInfo> paycartAdapter;
	
	private GoodsDetailsInfo detailsInfo;//商品详情
	private Home_RushInfo rushInfo;//限时抢购
	private Home_VipInfo vipInfo;//会员价
	private CollectionListInfo collectionListInfo;//我的收藏
	private GoodListInfo goodListInfo;//相似商品
	private Home_HotInfo hotInfo;//热销
	private CouponsListInfo couponsInfo;//优惠券----返回的
	private MoreShopListInfo shopInfo;//商家  --返回的
	
	/**
	 * Shared by both adapters' convert methods; it holds the URL of the row currently being bound.
	 */
	private String picUrl = "";
	private String goodsNum="";
	private String addressId="";//地址ID
	private String bill="";
	private String shopId="";//商铺ID
	private String ticketId="";//优惠券ID
	private String from="";//直接支付 1 购物车结算 2
	private String from_val="";//直接支付 商品和数量/购物车 商品和数量 ∑
	private String accountBalance="";//帐户余额
	private String orderCode= "";//订单号
	
	/**
	 * Formats money with two fixed decimals, e.g. 37.5 becomes "37.50"; because no integer digit
	 * is required, values below one lose the leading zero, so 0.5 becomes ".50".
	 */
	DecimalFormat df = new DecimalFormat("#.00");
	/**
	 * The money fields are all strings and are parsed with Double.parseDouble each time the
	 * payable total is recomputed.
	 */
	private String orderPrice="0";//订单总金额
	private String payPrice="0";//支付总金额
	private String toPayPrice="0";
	private String subMoney="0";//减免金额
	private String sendBill="0";//运费
	/**
	 * The order amount at which the selected shop waives shipping; it is compared against
	 * orderPrice with Float.valueOf.
	 */
	private String noSendBill="";//免运费所需金额
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay1);
		
		// setView must run first, because getData writes to tv_pay_goodsprice1 and binds mylv_pay,
		// and setListener attaches to the views found there.
		setView();
		getData();
		setListener();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// onResume also runs right after onCreate, so the address list, and through it the shop
		// and totals, loads on first display and again each time the screen comes back to the
		// front.
		addressList.clear();
		GetAddresstListTask();
	}
	
	private void getData() {
		
		// The quantity is set on both the display row and the request item before the goods
		// branches below parse it with Integer.parseInt.
		if (getIntent().getStringExtra("goodsNum") != null) {
			goodsNum = getIntent().getStringExtra("goodsNum");
			payInfo.setAmount(goodsNum);
			payInfo2.setAmount(goodsNum);
		}
		if (getIntent().getSerializableExtra("goodsInfo") != null) {
			detailsInfo=(GoodsDetailsInfo) getIntent().getSerializableExtra("goodsInfo");
			
			payInfo.setName(detailsInfo.getName());
			payInfo.setUnit_price(detailsInfo.getSale_price());
			payInfo.setUnit(detailsInfo.getUnit());
			// Only the first picture is shown; with an empty picture list the row gets no picture.
			if (detailsInfo.getPics().size()>0) {
				payInfo.setPic(detailsInfo.getPics().get(0));
			}
			
			payInfo.setVolum(detailsInfo.getVolum());
			paylist.add(payInfo);
			showPay1List(paylist);
			
			payInfo2.setGood_id(detailsInfo.getGood_id());
			payInfo2.setUnit_price(detailsInfo.getSale_price());
			
			// Wrapping the single object in brackets makes from_val a one-element JSON array, the
			// same shape the cart branch sends.
			from_val = "["+new Gson().toJson(payInfo2) + "]";
			Double price = Double.parseDouble(payInfo2.getUnit_price());
			Integer amount = Integer.parseInt(payInfo2.getAmount());
			
			// Goods total = unit price × quantity; for example, a sale price of "12.5" and a
			// quantity of "3" give 37.5, stored as "37.50".
			orderPrice=df.format(price*amount);
		}
		if (getIntent().getSerializableExtra("rushInfo") != null) {
			rushInfo =(Home_RushInfo) getIntent().getSerializableExtra("rushInfo");
			payInfo.setName(rushInfo.getName());
			payInfo.setUnit_price(rushInfo.getSale_price());
			payInfo.setUnit(rushInfo.getUnit());
			payInfo.setPic(rushInfo.getPic());
			payInfo.setVolum(rushInfo.getVolum());
			paylist.add(payInfo);
			showPay1List(paylist);
			
			payInfo2.setGood_id(rushInfo.getGood_id());
			payInfo2.setUnit_price(rushInfo.getSale_price());
			
			from_val = "["+new Gson().toJson(payInfo2) + "]";//添加[]  是list列表
			Double price = Double.parseDouble(payInfo2.getUnit_price());
			Integer amount = Integer.parseInt(payInfo2.getAmount());
			
			orderPrice=df.format(price*amount);
		}
		if (getIntent().getSerializableExtra("vipInfo") != null) {
			vipInfo =(Home_VipInfo) getIntent().getSerializableExtra("vipInfo");
			payInfo.setName(vipInfo.getName());
			payInfo.setUnit_price(vipInfo.getSale_price());
			payInfo.setUnit(vipInfo.getUnit());
			payInfo.setPic(vipInfo.getPic());
			payInfo.setVolum(vipInfo.getVolum());
			paylist.add(payInfo);
			showPay1List(paylist);
			
			payInfo2.setGood_id(vipInfo.getGood_id());
			payInfo2.setUnit_price(vipInfo.getSale_price());
			from_val = "["+new Gson().toJson(payInfo2) + "]";//添加[]  是list列表
			
			Double price = Double.parseDouble(payInfo2.getUnit_price());
			Integer amount = Integer.parseInt(payInfo2.getAmount());
			
			orderPrice=df.format(price*amount);
		}
		if (getIntent().getSerializableExtra("collectionListInfo") != null) {
			collectionListInfo =(CollectionListInfo) getIntent().getSerializableExtra("collectionListInfo");
			payInfo.setName(collectionListInfo.getName());
			payInfo.setUnit_price(collectionListInfo.getSale_price());
			payInfo.setUnit(collectionListInfo.getUnit());
			payInfo.setPic(collectionListInfo.getPic());
			payInfo.setVolum(collectionListInfo.getVolum());
			paylist.add(payInfo);
			showPay1List(paylist);
			
			payInfo2.setGood_id(collectionListInfo.getGood_id());
			payInfo2.setUnit_price(collectionListInfo.getSale_price());
			
			from_val = "["+new Gson().toJson(payInfo2) + "]";//添加[]  是list列表
			Double price = Double.parseDouble(payInfo2.getUnit_price());
			Integer amount = Integer.parseInt(payInfo2.getAmount());
			
			orderPrice=df.format(price*amount);
		}
		if (getIntent().getSerializableExtra("goodListInfo") != null) {
			goodListInfo =(GoodListInfo) getIntent().getSerializableExtra("goodListInfo");
			payInfo.setName(goodListInfo.getName());
			payInfo.setUnit_price(goodListInfo.getSale_price());
			payInfo.setUnit(goodListInfo.getUnit());
			payInfo.setPic(goodListInfo.getPic());
			payInfo.setVolum(goodListInfo.getVolum());
			paylist.add(payInfo);
			showPay1List(paylist);
			
			payInfo2.setGood_id(goodListInfo.getGood_id());
			payInfo2.setUnit_price(goodListInfo.getSale_price());
			
			from_val = "["+new Gson().toJson(payInfo2) + "]";//添加[]  是list列表
			Double price = Double.parseDouble(payInfo2.getUnit_price());
			Integer amount = Integer.parseInt(payInfo2.getAmount());
			
			orderPrice=df.format(price*amount);
		}
		if (getIntent().getSerializableExtra("hotInfo") != null) {
			hotInfo =(Home_HotInfo) getIntent().getSerializableExtra("hotInfo");
			payInfo.setName(hotInfo.getName());
			// Hot items use the original price rather than a sale price, both for display and in
			// the request item.
			payInfo.setUnit_price(hotInfo.getOriginal_price());
			payInfo.setUnit(hotInfo.getUnit());
			payInfo.setPic(hotInfo.getPic());
			payInfo.setVolum(hotInfo.getVolum());
			paylist.add(payInfo);
			showPay1List(paylist);
			
			payInfo2.setGood_id(hotInfo.getGood_id());
			payInfo2.setUnit_price(hotInfo.getOriginal_price());
			
			from_val = "["+new Gson().toJson(payInfo2) + "]";//添加[]  是list列表
			Double price = Double.parseDouble(payInfo2.getUnit_price());
			Integer amount = Integer.parseInt(payInfo2.getAmount());
			
			orderPrice=df.format(price*amount);
		}
		// A cart checkout sets from to "2"; otherwise from becomes "1", including after the
		// single-product branches above.
		if (getIntent().getSerializableExtra("shoppingList") != null) {
			from="2";
			shoppingList=(ArrayList<ShoppingCartListInfo>) getIntent().getSerializableExtra("shoppingList");
			
			// The adapter is bound before the totals loop, and its rows read the shoppingList
			// field directly.
			showPay2List(shoppingList);
			double orderPrice1=0;
			for(int i=0;i<shoppingList.size();i++){
				// A new object is needed per entry because shoppingList2 stores references;
				// reusing one object would make every element equal to the last item.
				payInfo2 = new PayListInfo2();
				payInfo2.setAmount(shoppingList.get(i).getAmount());
				payInfo2.setGood_id(shoppingList.get(i).getGood_id());
				payInfo2.setUnit_price(shoppingList.get(i).getSale_price());
				
				shoppingList2.add(payInfo2);
				
				Double price =Double.parseDouble(shoppingList.get(i).getSale_price());
				Integer amount =Integer.parseInt(shoppingList.get(i).getAmount());
				// Running sum: for example, 2 × "5.00" plus 1 × "3.50" gives 13.5. orderPrice is
				// reformatted on each pass, so it holds "13.50" after the last one and stays "0"
				// for an empty cart.
				orderPrice1=orderPrice1+(price*amount);
				orderPrice=df.format(orderPrice1);
				
			}
			// The list already serializes to a JSON array, so no brackets are added here.
			from_val = new Gson().toJson(shoppingList2);
		}else{
			from="1";
		}
		// Shows the goods total only; shipping and discount are added later, when the payable
		// total is computed.
		tv_pay_goodsprice1.setText(orderPrice);
	}
	
	
	/**
	 * The adapter is created once on the shoppingList field; later calls pass that field, not the
	 * argument, to onDateChange.
	 */
	private void showPay2List(ArrayList<ShoppingCartListInfo> result) {
		if(paycartAdapter==null){
			paycartAdapter = new CommonAdapter<ShoppingCartListInfo>
			(this, shoppingList, R.layout.item_pay) {

			@Override
			public void convert(final ViewHolder helper, final ShoppingCartListInfo item) {
				
				helper.setText(R.id.tv_itempay_goodsname,item.getName()+item.getVolum());
				// Cart rows show the sale price without a unit, unlike the single-product rows.
				helper.setText(R.id.tv_itempay_goodsprice,item.getSale_price()+"元");
				helper.setText(R.id.tv_itempay_goodsnum,"x "+item.getAmount());
				
				if(item.getPic()!=null && !item.getPic().equals("")){
					if (!item.getPic().contains("http://")&&!item.getPic().contains("https://")) {
						picUrl = "http://"+item.getPic();
					}else{
						picUrl = item.getPic();
					}
					
					imageLoader.displayImage(picUrl, (ImageView)helper.getView(R.id.iv_itempay_goodspic), options);
				}else{
					((ImageView)helper.getView(R.id.iv_itempay_goodspic)).setImageDrawable(null);
				}
			}
		};
		mylv_pay.setAdapter(paycartAdapter);
		}else{
			paycartAdapter.onDateChange(shoppingList);
		}
	}
	
	/**
	 * Same pattern as showPay2List, but the rows are bound to paylist and show the price per unit.
	 */
	private void showPay1List(ArrayList<PayListInfo> result) {
		if(payAdapter==null){
			payAdapter = new CommonAdapter<PayListInfo>
			(this, paylist, R.layout.item_pay) {
			
			@Override
			public void convert(final ViewHolder helper, final PayListInfo item) {
				
				
				helper.setText(R.id.tv_itempay_goodsname,item.getName()+item.getVolum());
				helper.setText(R.id.tv_itempay_goodsprice,item.getUnit_price()+"元/"+item.getUnit());
				helper.setText(R.id.tv_itempay_goodsnum,"x "+item.getAmount());
				
				if(item.getPic()!=null && !item.getPic().equals("")){
					if (!item.getPic().contains("http://")&&!item.getPic().contains("https://")) {
						picUrl = "http://"+item.getPic();
					}else{
						picUrl = item.getPic();
					}
					imageLoader.displayImage(picUrl, (ImageView)helper.getView(R.id.iv_itempay_goodspic), options);
				}else{
					((ImageView)helper.getView(R.id.iv_itempay_goodspic)).setImageDrawable(null);
				}
				
			}
		};
		mylv_pay.setAdapter(payAdapter);
		}else{
			payAdapter.onDateChange(paylist);
		}
	}
	
	private void setView() {
		setTitle("结算");
		setBack(null);
		
		tv_pay_name =(TextView) findViewById(R.id.tv_pay_name);
		tv_pay_phone =(TextView) findViewById(R.id.tv_pay_phone);
		tv_pay_address =(TextView) findViewById(R.id.tv_pay_address);
		
		tv_pay_more =(TextView) findViewById(R.id.tv_pay_more);
		tv_pay_shop =(TextView) findViewById(R.id.tv_pay_shop);
		tv_pay_goodsprice1 =(TextView) findViewById(R.id.tv_pay_goodsprice1);
		tv_pay_wuliuprice =(TextView) findViewById(R.id.tv_pay_wuliuprice);
		tv_pay_coupons =(TextView) findViewById(R.id.tv_pay_coupons);
		tv_pay_reason =(TextView) findViewById(R.id.tv_pay_reason);
		tv_pay_totalprice =(TextView) findViewById(R.id.tv_pay_totalprice);
		tv_pay_pay =(TextView) findViewById(R.id.tv_pay_pay);
		
		iv_pay_changeaddress =(ImageView) findViewById(R.id.iv_pay_changeaddress);
		iv_pay_wechat =(ImageView) findViewById(R.id.iv_pay_wechat);
		iv_pay_alipay =(ImageView) findViewById(R.id.iv_pay_alipay);
		iv_pay_account =(ImageView) findViewById(R.id.iv_pay_account);
		tv_pay_noaddress =(TextView) findViewById(R.id.tv_pay_noaddress);
		
		ll_pay_address =(LinearLayout) findViewById(R.id.ll_pay_address);
		
		tv_pay_tips =(TextView) findViewById(R.id.tv_pay_tips);
		
		mylv_pay =(MyListView) findViewById(R.id.mylv_pay);
		ll_pay_coupons =(LinearLayout) findViewById(R.id.ll_pay_coupons);
		tv_pay_yuan =(TextView) findViewById(R.id.tv_pay_yuan);
		
	}

	/**
	 * One shared listener serves all eight views and tells them apart by view id.
	 */
	private void setListener() {
		iv_pay_changeaddress.setOnClickListener(onClickListener);
		iv_pay_wechat.setOnClickListener(onClickListener);
		iv_pay_alipay.setOnClickListener(onClickListener);
		iv_pay_account.setOnClickListener(onClickListener);
		tv_pay_more.setOnClickListener(onClickListener);
		tv_pay_pay.setOnClickListener(onClickListener);
		ll_pay_coupons.setOnClickListener(onClickListener);
		tv_pay_noaddress.setOnClickListener(onClickListener);
	}

	View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Tapping a payment icon only records payTool; the pay button submits the order with
			// the current from and from_val.
			switch (v.getId()) {
			case R.id.iv_pay_account:
				payTool = 1;
				break;
			case R.id.iv_pay_alipay:
				payTool = 2;
				break;
			case R.id.iv_pay_wechat:
				payTool = 3;
				break;
			case R.id.tv_pay_pay:
				ConfirmOrderTask(from, from_val);
				break;
			}
			// All three icons are redrawn after every click, so only the one matching payTool
			// looks checked; while payTool is still -1, all three show as unchecked.
			iv_pay_account.setImageResource(payTool == 1 ? R.drawable.ck_xz : R.drawable.ck_wxz);
			iv_pay_alipay.setImageResource(payTool == 2 ? R.drawable.ck_xz : R.drawable.ck_wxz);
			iv_pay_wechat.setImageResource(payTool == 3 ? R.drawable.ck_xz : R.drawable.ck_wxz);
		}
	};


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Dispatches on resultCode, not requestCode, so the picker screens must return 111, 112 or
		// 113 as their result code.
		switch (resultCode) {
		case 111://地址接口
			GetAddresstListTask();
			break;
		case 112://商家接口
			// The shop chosen on the picker screen replaces the default shop; a null extra leaves
			// the current shop and totals as they were.
			shopInfo=(MoreShopListInfo) data.getSerializableExtra("shopInfo");
			
			if (shopInfo != null) {
				tv_pay_shop.setText(shopInfo.getName());
				
				tv_pay_tips.setText("注："+shopInfo.getTips());
				tv_pay_tips.setVisibility(View.VISIBLE);
				
				noSendBill =shopInfo.getNo_send_need();
				// Shipping is free once the goods total reaches the shop's threshold; for example,
				// "37.50" against a threshold of "30" gives sendBill "0", while against "50" the
				// shop's send_bill, say "5", applies.
				if (Float.valueOf(orderPrice)>=Float.valueOf(noSendBill)) {
					tv_pay_wuliuprice.setText("免邮");
					tv_pay_yuan.setVisibility(View.GONE);
					sendBill ="0";
				}else{
					sendBill =shopInfo.getSend_bill();
					tv_pay_wuliuprice.setText(sendBill);
					tv_pay_yuan.setVisibility(View.VISIBLE);
				}
				
				shopId = shopInfo.getShop_id();
				
				// Payable total = goods + shipping − discount, e.g. 37.50 + 5 − 10 gives "32.50".
				payPrice=df.format(Double.parseDouble(orderPrice)+Double.parseDouble(sendBill)-Double.parseDouble(subMoney));
				
				tv_pay_totalprice.setText(payPrice);
				
			}
			break;
		// When the returned coupon is null, the discount resets to "0", ticketId is cleared, and
		// the total is recomputed without a discount.
		case 113:
			couponsInfo=(CouponsListInfo) data.getSerializableExtra("couponsInfo");
			
			if (couponsInfo != null) {
				// The discount and ticket id are kept so that later recomputations and the order
				// request use them.
				subMoney =couponsInfo.getDiscount();
				ticketId =couponsInfo.getTicket_id();
				tv_pay_coupons.setText("-"+couponsInfo.getDiscount());
				tv_pay_coupons.setVisibility(View.VISIBLE);
				
				tv_pay_reason.setText("("+couponsInfo.getCondition()+")");
				tv_pay_coupons.setVisibility(View.VISIBLE);
				
				payPrice=df.format(Double.parseDouble(orderPrice)+Double.parseDouble(sendBill)-Double.parseDouble(subMoney));
				
				tv_pay_totalprice.setText(payPrice);
			}else{
				subMoney="0";
				ticketId="";
				tv_pay_coupons.setVisibility(View.GONE);
				tv_pay_coupons.setVisibility(View.GONE);
				
				payPrice=df.format(Double.parseDouble(orderPrice)+Double.parseDouble(sendBill)-Double.parseDouble(subMoney));
				
				tv_pay_totalprice.setText(payPrice);
			}
			break;

		default:
			
			break;
		}
	}

	/**
	 * 日志用：去掉token后的参数副本
	 */
	private static HashMap<String, String> withoutToken(HashMap<String, String> map) {
		// Works on a copy, so the logged map omits the token while the map passed in keeps it for
		// the real request.
		HashMap<String, String> copy = new HashMap<String, String>(map);
		copy.remove("token");
		return copy;
	}
	
	/**
	 * 下单页面_商家列表
	 */
	private void GetShopsListTask(String addressId) {
		// Requests the first page of shops for the address; the first shop returned becomes the
		// selected shop until another is picked.
		getlDialog().show();
		HashMap<String, String> map= new HashMap<String, String>();
		map.put("address_id", addressId);
		map.put("token", LoginUtil.getToken());
		map.put("page", "1");
		System.out.println("下单页面_商家列表接口===>"+withoutToken(map));
		String url = BaseConstants.Base_URL + "shop/shop-list";
		OkHttpClientManager
				.postAsyn(
						url,
						new OkHttpClientManager.ResultCallback<DataResult<ArrayList<MoreShopListInfo>>>() {

							@Override
							public void onError(Request request, Exception e) {
								getlDialog().dismiss();
							}

							@Override
							public void onResponse(
									final DataResult<ArrayList<MoreShopListInfo>> response) {
								// Json解析：http请求反馈友好处理

								getlDialog().dismiss();
								// A true result from CommonUtils.disposeSoapDataException ends
								// handling of this reply here.
								if (CommonUtils.disposeSoapDataException(response))
									return;
								String res = response.getStatus();
								String msg = response.getMsg();
								// 正常
								if (response.getStatus().equals("200")) {
									if (response.getData().size() > 0) {
										shopInfo = response.getData().get(0);
										noSendBill =shopInfo.getNo_send_need();
										// Applies the same free-shipping rule as the shop picker
										// result, here to the default shop.
										if (Float.valueOf(orderPrice)>=Float.valueOf(noSendBill)) {
											tv_pay_wuliuprice.setText("免邮");
											tv_pay_yuan.setVisibility(View.GONE);
											sendBill ="0";
										}else{
											sendBill =shopInfo.getSend_bill();
											tv_pay_wuliuprice.setText(sendBill);
											tv_pay_yuan.setVisibility(View.VISIBLE);
										}
										tv_pay_shop.setText(shopInfo.getName());
										tv_pay_tips.setText("注："+shopInfo.getTips());
										
										tv_pay_tips.setVisibility(View.VISIBLE);
										
										shopId = shopInfo.getShop_id();
										// The total is recomputed here because sendBill is only
										// known once this reply arrives.
										payPrice=df.format(Double.parseDouble(orderPrice)+Double.parseDouble(sendBill)-Double.parseDouble(subMoney));
										tv_pay_totalprice.setText(payPrice);
									}else{
										tv_pay_shop.setText("暂无商家~");
										
									}
									
								} else {
									// A 401 reply only shows the toast and leaves the shop label
									// unchanged.
									if (res.equals("401")) {
										ToastUtils.show(msg,res);
									} else {
										tv_pay_shop.setText("暂无商家~");
										ToastUtils.show(msg,res);
									}

								}

							}

						}, map);

	}
	
	
	/**
	 * 确认提交订单接口
	 */
	private void ConfirmOrderTask(String from,String from_val) {
		getlDialog().show();
		HashMap<String, String> map= new HashMap<String, String>();
		
		// The goods total goes out as total_price, and the payable total as pay_price is read from
		// tv_pay_totalprice at click time.
		map.put("from", from);
		map.put("from_val", from_val);
		map.put("address_id", addressId);
		map.put("shop_id", shopId);
		map.put("send_bill", sendBill);
		map.put("total_price", orderPrice);
		map.put("ticket_id", ticketId);
		// Sends "1", "2" or "3" for the chosen method, and "-1" if none was picked.
		map.put("pay_mode", ""+payTool);
		map.put("pay_price", tv_pay_totalprice.getText().toString());//应支付金额
		map.put("token", LoginUtil.getToken());
		System.out.println("确认订单接口"+from+"==>"+withoutToken(map));
		String url = BaseConstants.Base_URL + "order/order";
		OkHttpClientManager
				.postAsyn(
						url,
						new OkHttpClientManager.ResultCallback<DataResult<String>>() {

							@Override
							public void onError(Request request, Exception e) {
								getlDialog().dismiss();
							}

							@Override
							public void onResponse(
									final DataResult<String> response) {
								// Json解析：http请求反馈友好处理

								getlDialog().dismiss();
								if (CommonUtils.disposeSoapDataException(response))
									return;
								
								// 正常
								if (response.getStatus().equals("200") && response.getData()!=null) {
									//支付宝支付或微信支付
									
									orderCode= response.getData();
									
									// The returned data is stored as the order code; modes 2 and 3
									// show it in a toast, and modes 1 and -1 take no further step
									// here.
									switch (payTool) {
									case 2://支付宝支付
										ToastUtils.show(response.getMsg()+"支付宝支付"+orderCode);
										
										break;
									case 3://微信支付
										ToastUtils.show(response.getMsg()+"微信支付"+orderCode);
										
										break;

									default:
										break;
									}
									
									
								} else {
									// Non-200 replies show the server message, except for 401.
									if (!response.getStatus().equals("401")) {
										ToastUtils.show(response.getMsg());
									}
								}

							}

						}, map);

	}
	
	
	/**
	 * 地址列表
	 */
	private void GetAddresstListTask() {
		getlDialog().show();
		HashMap<String, String> map= new HashMap<String, String>();
		
		// Sends the page field, which nothing in this class changes from 1.
		map.put("page", ""+page);
		map.put("token", LoginUtil.getToken());
		System.out.println("地址列表接口===>"+withoutToken(map));
		String url = BaseConstants.Base_URL + "address/add-list";
		OkHttpClientManager
				.postAsyn(
						url,
						new OkHttpClientManager.ResultCallback<DataResult<ArrayList<AddressListInfo>>>() {

							@Override
							public void onError(Request request, Exception e) {
								getlDialog().dismiss();
							}

							@Override
							public void onResponse(
									final DataResult<ArrayList<AddressListInfo>> response) {
								// Json解析：http请求反馈友好处理

								getlDialog().dismiss();
								if (CommonUtils.disposeSoapDataException(response))
									return;
								// 正常
								if (response.getStatus().equals("200")) {
									if (response.getData().size() > 0) {
										// Scans the list in order for the first entry whose
										// is_default is "1". On a match it fills the address
										// block, starts the shop request for that address, enables
										// the pay button and returns.
										addressList = response.getData();
										for (int i = 0; i < addressList.size(); i++) {
											
											if (addressList.get(i).getIs_default().equals("1")) {
												
												AddressListInfo info=  addressList.get(i);
												addressId=info.getAddress_id();
												ll_pay_address.setVisibility(View.VISIBLE);
												tv_pay_noaddress.setVisibility(View.GONE);
												tv_pay_name.setText(info.getReceiver());
												tv_pay_phone.setText(info.getPhone());
												tv_pay_address.setText(info.getProvince()+info.getCity()+info.getDistrict()+info.getStreet()+info.getAddress());
												
												// The shop request is asynchronous, so the total
												// computed just below still uses the previous
												// sendBill; the shop reply recomputes it.
												GetShopsListTask(addressId);
												
												payPrice=df.format(Double.parseDouble(orderPrice)+Double.parseDouble(sendBill)-Double.parseDouble(subMoney));
												
												tv_pay_totalprice.setText(payPrice);
												
												tv_pay_pay.setClickable(true);
												tv_pay_pay.setBackgroundColor(getResources().getColor(R.color.title_red));
												return;
											}else{
												// Each non-default entry checked before a match
												// disables the pay button and shows the add-address
												// prompt, so when no entry is the default the button
												// stays disabled.
												tv_pay_pay.setClickable(false);
												tv_pay_pay.setBackgroundColor(getResources().getColor(R.color.text_gray));
												ll_pay_address.setVisibility(View.GONE);
												tv_pay_noaddress.setVisibility(View.VISIBLE);//添加地址
												payPrice=df.format(Double.parseDouble(orderPrice)+Double.parseDouble(sendBill)-Double.parseDouble(subMoney));
												
												tv_pay_totalprice.setText(payPrice);
											}
										}
									}else{
										// With an empty list, the pay button is disabled and the
										// add-address prompt is shown.
										tv_pay_pay.setClickable(false);
										tv_pay_pay.setBackgroundColor(getResources().getColor(R.color.text_gray));
										ll_pay_address.setVisibility(View.GONE);
										tv_pay_noaddress.setVisibility(View.VISIBLE);//添加地址
										payPrice=df.format(Double.parseDouble(orderPrice)+Double.parseDouble(sendBill)-Double.parseDouble(subMoney));
										
										tv_pay_totalprice.setText(payPrice);
									}
									
								} else {
									// A 401 reply leaves the address block and the pay button as
									// they were.
									if (!response.getStatus().equals("401")) {
										tv_pay_pay.setClickable(false);
										tv_pay_pay.setBackgroundColor(getResources().getColor(R.color.text_gray));
										ll_pay_address.setVisibility(View.GONE);
										tv_pay_noaddress.setVisibility(View.VISIBLE);//添加地址
										payPrice=df.format(Double.parseDouble(orderPrice)+Double.parseDouble(sendBill)-Double.parseDouble(subMoney));
										
										tv_pay_totalprice.setText(payPrice);
									}

								}

							}

						}, map);

	}	
	
}
