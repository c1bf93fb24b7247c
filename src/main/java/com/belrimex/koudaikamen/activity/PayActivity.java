/*
 * Lets the user buy one goods item with coins or Alipay: it shows the goods passed in the
 * "goodsinfo" extra, the coin balance, a quantity stepper and a delivery address, then places an
 * order. onCreate binds the views before initData fills them and starts the address request. The
 * +/- buttons change mPosition, and totalmoney recomputes the shown totals from the per-item
 * prices that initData stored. payType is shared state: initData and the payment rows set it, and
 * the order reply reads it to choose between finishing at once (coins) and passing the returned
 * PayInfo to AliPay.
 */
package com.belrimex.koudaikamen.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belrimex.alipay.AliPay;
import com.belrimex.base.BaseActivity;
import com.belrimex.base.BaseDataResult;
import com.belrimex.bean.AddressInfo;
import com.belrimex.bean.GoodsListInfo;
import com.belrimex.bean.PayInfo;
import com.belrimex.koudaikamen.R;
import com.belrimex.ui.ToastUtils;
import com.belrimex.util.LocalData;
import com.belrimex.util.OkHttpClientManager;
import com.squareup.okhttp.Request;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 支付
 */
public class PayActivity extends BaseActivity implements View.OnClickListener{
    private RelativeLayout rl_title;
    private ImageView titlebar_back;
    private TextView tv_title;
    private ImageView iv_photo,iv_jia,iv_jian;
    private TextView tv_name,tv_number,tv_money,tv_count,tv_totalmoneyjinbi,tv_totalmoneyrmb,tv_address_other,
            tv_shou_name,tv_shou_phone,tv_shou_address,tv_huo,tv_shengyu;
    private CheckBox cb_mkm,cb_zhifubao,cb_weixin;
    private Button btn_zhifu;
    private RelativeLayout rl_mkmbi_pay,rl_zhifuabo_pay,rl_weixin_pay;
    /**
     * Goods being bought, set in initData and read again by totalmoney and addOrder, so it must
     * exist before any button is handled.
     */
    private GoodsListInfo mGoodsinfo;
    /**
     * Stock count parsed from the goods and used as the quantity's upper bound; it stays 0 when
     * the goods carry no total, which keeps the quantity at 1.
     */
    int total = 0;
    /**
     * Chosen quantity, kept between 1 and total by the +/- handlers and sent to the server as
     * "num".
     */
    int mPosition = 1;
    /**
     * Sent as "payType" in addOrder and checked again when the order reply arrives.
     */
    private String payType = "0";//0币，1支付宝，2微信
    /**
     * Shown totals only; addOrder sends the quantity, not these amounts.
     */
    private int totalmoney_jb = 0;
    private double totalmoney_rmb = 0;
    private ArrayList<AddressInfo> mAddressInfos;
    /**
     * Empty until an address arrives from the list request or the picker; the pay button refuses
     * to order while it is empty.
     */
    private String addressId = "";
    private String orderid = "";

    private int mCoin = 0;
    private int mRmb = 0;
    /**
     * Per-item prices captured once in initData so totalmoney can multiply them by the quantity.
     */
    private int coinPricePerItem = 0;
    private double rmbPricePerItem = 0.0;
    /**
     * Coin balance parsed from TreasureHuntMapActivity.ownCoins, left at 0 when that is null.
     */
    private int mDist = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay);
        // initView has to run first because initData writes into the views it looks up.
        initView();
        initData();
    }

    private void initData() {
        if (TreasureHuntMapActivity.ownCoins!=null){
            // A non-numeric balance string makes parseInt throw NumberFormatException here.
            mDist = Integer.parseInt(TreasureHuntMapActivity.ownCoins);
        }
        // Large balances are rounded to one decimal: 12345 gives 12345/100.0 = 123.45, rounded to
        // 123, divided by 10 = 12.3, shown as "12.3k"; 2500000 gives 2500 after rounding and 250.0
        // after the division, shown as "250.0w".
        if (mDist >= 1000 && mDist < 1000000){
            tv_shengyu.setText("余额" + (double) Math.round(mDist/100.0)/10 + "k金币");
        }else if (mDist >= 1000000) {
            tv_shengyu.setText("余额" + (double) Math.round(mDist/1000.0)/10 + "w金币");
        }else if (mDist < 1000){
            tv_shengyu.setText("余额" + mDist + "金币");
        }
        // The intent must carry a GoodsListInfo under "goodsinfo"; the log lines below dereference
        // it at once.
        mGoodsinfo = (GoodsListInfo) getIntent().getSerializableExtra("goodsinfo");
        Log.i("getTotal",""+mGoodsinfo.getTotal());
        Log.i("getCoin",""+mGoodsinfo.getCoin());
        Log.i("getPrice",""+mGoodsinfo.getPrice());
        // A null total leaves total at 0 and the title shows "null".
        if (mGoodsinfo.getTotal() != null){
            total = Integer.parseInt(mGoodsinfo.getTotal());
        }
        tv_name.setText(mGoodsinfo.getName());
        tv_title.setText("库存: "+mGoodsinfo.getTotal());
        tv_number.setText("商品编号: "+mGoodsinfo.getCode());
        // The goods picture is loaded by appending its image id to the download endpoint.
        imageLoader.displayImage("https://shop.example/mkm/api/common/download?id="+mGoodsinfo.getImg(),iv_photo,BaseActivity.getOptions(null));
        // Pay type "1" is coin-only: the Alipay row and the RMB total are hidden, and payType
        // keeps its "0" default.
        if (mGoodsinfo.getPayType().equals("1")){
            rl_zhifuabo_pay.setVisibility(View.GONE);
            coinPricePerItem = Integer.valueOf(mGoodsinfo.getCoin());
            tv_money.setText(mGoodsinfo.getCoin()+" 金币");
            totalmoney_jb = Integer.valueOf(mGoodsinfo.getCoin());
            tv_totalmoneyjinbi.setText(mGoodsinfo.getCoin()+" 金币");
            tv_huo.setVisibility(View.GONE);
            tv_totalmoneyrmb.setVisibility(View.GONE);
        }else if (mGoodsinfo.getPayType().equals("2")){
            // RMB-only goods hide the coin row and start on Alipay.
            rl_mkmbi_pay.setVisibility(View.GONE);
            payType = "1";
            cb_mkm.setChecked(false);
            cb_zhifubao.setChecked(true);
            rmbPricePerItem = Double.valueOf(mGoodsinfo.getPrice());
            tv_money.setText(mGoodsinfo.getPrice()+" RMB");
            totalmoney_rmb = Double.valueOf(mGoodsinfo.getPrice());
            tv_totalmoneyrmb.setText(mGoodsinfo.getPrice()+" RMB");
            tv_huo.setVisibility(View.GONE);
            tv_totalmoneyjinbi.setVisibility(View.GONE);
        }else if (mGoodsinfo.getPayType().equals("3")){
            coinPricePerItem = Integer.valueOf(mGoodsinfo.getCoin());
            rmbPricePerItem = Double.valueOf(mGoodsinfo.getPrice());
            tv_money.setText(mGoodsinfo.getCoin()+" 金币  或  "+mGoodsinfo.getPrice()+" RMB");
            tv_totalmoneyjinbi.setText(mGoodsinfo.getCoin()+" 金币");
            tv_totalmoneyrmb.setText(mGoodsinfo.getPrice()+" RMB");
        }
        // The request is asynchronous; until it answers, addressId is empty and paying is blocked.
        getAddress();
    }

    /**
     * Posts the login token and, on error code "0" with at least one address, takes the first one
     * as the default. An empty list leaves the fields unchanged and addressId empty. A non-zero
     * code shows the server's message, and a network error shows a fixed toast.
     */
    private void getAddress() {
        mAddressInfos = new ArrayList<AddressInfo>();
        Map<String, String> params = new HashMap<String, String>();
        params.put("token", LocalData.getInstance().getUserLoginInfo().getToken());
        OkHttpClientManager.postAsyn("https://shop.example/mkm/api/mall/userAddressList",
                new OkHttpClientManager.ResultCallback<BaseDataResult<ArrayList<AddressInfo>>>() {
                    @Override
                    public void onError(Request request, Exception e) {
                        Toast.makeText(PayActivity.this,"获取收货地址失败",Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(BaseDataResult<ArrayList<AddressInfo>> response) {
                        if (response != null) {
                            if (response.getErrorCode().equals("0")) {
                                if (response.getData() != null && response.getData().size()>0) {
                                    mAddressInfos = response.getData();
                                    addressId = mAddressInfos.get(0).getId();
                                    tv_shou_name.setText(mAddressInfos.get(0).getName());
                                    tv_shou_address.setText(mAddressInfos.get(0).getArea()+mAddressInfos.get(0).getAddress());
                                    tv_shou_phone.setText(mAddressInfos.get(0).getPhone());
                                }
                            }else {
                                Toast.makeText(PayActivity.this,response.getErrorMsg(),Toast.LENGTH_SHORT).show();
                            }
                        }

                    }
                }

                , params);
    }

    /**
     * Recomputes only the totals that the goods' pay type shows. For example, a coin price of 250
     * and num 4 give 1000 coins.
     */
    private void totalmoney(int num) {
        // Going through Double.toString lets BigDecimal multiply the decimal text exactly: a price
        // of 0.1 with num 3 yields 0.3 rather than 0.30000000000000004.
        BigDecimal b1 = new BigDecimal(Double.toString(num));
        if (mGoodsinfo.getPayType().equals("1")){
            totalmoney_jb = coinPricePerItem*num;
            tv_totalmoneyjinbi.setText(totalmoney_jb+" 金币");
        }else if (mGoodsinfo.getPayType().equals("2")){
            BigDecimal a1 = new BigDecimal(Double.toString(rmbPricePerItem));
            totalmoney_rmb = a1.multiply(b1).doubleValue();
            tv_totalmoneyrmb.setText(totalmoney_rmb+" RMB");
        }else if (mGoodsinfo.getPayType().equals("3")){
            totalmoney_jb = coinPricePerItem*num;
            BigDecimal a1 = new BigDecimal(Double.toString(rmbPricePerItem));
            totalmoney_rmb = a1.multiply(b1).doubleValue();
            tv_totalmoneyjinbi.setText(totalmoney_jb+" 金币");
            tv_totalmoneyrmb.setText(totalmoney_rmb+" RMB");
        }
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.titlebar_back:
                finish();
                break;
            case R.id.iv_jia:
                // The quantity can only rise while below stock: with total 5 and mPosition 5, the
                // stock-limit toast appears instead.
                if (mPosition<total){
                    mPosition++;
                    tv_count.setText(""+mPosition);
                    totalmoney(mPosition);
                }else{
                    Toast.makeText(PayActivity.this,"库存只有"+total+"个哦!",Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.iv_jian:
                // The quantity never drops below 1.
                if (mPosition>1){
                    mPosition--;
                    tv_count.setText(""+mPosition);
                    totalmoney(mPosition);
                }else{
                    Toast.makeText(PayActivity.this,"不可以为0哦!",Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.tv_address_other:
                // Opens the address list in choose mode with request code 20; the chosen address
                // comes back through onActivityResult.
                Intent intent = new Intent(this, MallMyDataActivity.class);
                intent.putExtra("chooseaddress","1");
                startActivityForResult(intent,20);
                break;
            case R.id.rl_mkmbi_pay:
                // Each payment row sets payType and leaves exactly one of the three checkboxes
                // ticked.
                payType = "0";
                cb_mkm.setChecked(true);
                cb_zhifubao.setChecked(false);
                cb_weixin.setChecked(false);
                break;
            case R.id.rl_zhifuabo_pay:
                payType = "1";
                cb_zhifubao.setChecked(true);
                cb_mkm.setChecked(false);
                cb_weixin.setChecked(false);
                break;
            case R.id.rl_weixin_pay:
                payType = "2";
                cb_weixin.setChecked(true);
                cb_mkm.setChecked(false);
                cb_zhifubao.setChecked(false);
                break;
            case R.id.btn_zhifu:
                // An order is only placed once a delivery address id is known.
                if (addressId.equals("")){
                    ToastUtils.show("请选择收货地址");
                }else{
                    addOrder();
                }
                break;
        }
    }

    private void initView() {
        titlebar_back = (ImageView) findViewById(R.id.titlebar_back);
        rl_title = (RelativeLayout) findViewById(R.id.rl_title);
        iv_photo = (ImageView) findViewById(R.id.iv_photo);
        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_number = (TextView) findViewById(R.id.tv_number);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_money = (TextView) findViewById(R.id.tv_money);
        iv_jia = (ImageView) findViewById(R.id.iv_jia);
        tv_count = (TextView) findViewById(R.id.tv_count);
        iv_jian = (ImageView) findViewById(R.id.iv_jian);

        tv_totalmoneyjinbi = (TextView) findViewById(R.id.tv_totalmoneyjinbi);
        tv_huo = (TextView) findViewById(R.id.tv_huo);

        tv_totalmoneyrmb = (TextView) findViewById(R.id.tv_totalmoneyrmb);
        tv_address_other = (TextView) findViewById(R.id.tv_address_other);
        tv_shou_name = (TextView) findViewById(R.id.tv_shou_name);
        tv_shou_phone = (TextView) findViewById(R.id.tv_shou_phone);
        tv_shou_address = (TextView) findViewById(R.id.tv_shou_address);
        tv_shengyu = (TextView) findViewById(R.id.tv_shengyu);
        cb_mkm = (CheckBox) findViewById(R.id.cb_mkm);
        cb_zhifubao = (CheckBox) findViewById(R.id.cb_zhifubao);
        cb_weixin = (CheckBox) findViewById(R.id.cb_weixin);
        btn_zhifu = (Button) findViewById(R.id.btn_zhifu);
        btn_zhifu.setOnClickListener(this);
        tv_address_other.setOnClickListener(this);
        iv_jia.setOnClickListener(this);
        iv_jian.setOnClickListener(this);
        titlebar_back.setOnClickListener(this);
        rl_mkmbi_pay = (RelativeLayout) findViewById(R.id.rl_mkmbi_pay);
        rl_mkmbi_pay.setOnClickListener(this);
        rl_zhifuabo_pay = (RelativeLayout) findViewById(R.id.rl_zhifuabo_pay);
        rl_zhifuabo_pay.setOnClickListener(this);
        rl_weixin_pay = (RelativeLayout) findViewById(R.id.rl_weixin_pay);
        rl_weixin_pay.setOnClickListener(this);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 20 with result code 20 is accepted; the "AddressInfo" extra then
        // replaces the default address and its id.
        if (requestCode==20){
            if (resultCode==20) {
                AddressInfo mAddressInfo = (AddressInfo) data.getSerializableExtra("AddressInfo");
                addressId = mAddressInfo.getId();
                tv_shou_name.setText(mAddressInfo.getName());
                tv_shou_address.setText(mAddressInfo.getArea()+mAddressInfo.getAddress());
                tv_shou_phone.setText(mAddressInfo.getPhone());
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Shows the loading dialog and posts the token, goods id, quantity, payType and addressId;
     * both callbacks dismiss the dialog. On error code "0" with data, payType "0" ends with a
     * success toast and finish, while payType "1" starts Alipay with the returned PayInfo.
     */
    private void addOrder() {
        getlDialog().show();
        Map<String, String> params = new HashMap<String, String>();
        params.put("token", LocalData.getInstance().getUserLoginInfo().getToken());
        params.put("id", mGoodsinfo.getId());
        params.put("num", ""+mPosition);
        params.put("payType", payType);  //(0币，1支付宝，2微信)
        params.put("addressId", addressId);  //收货地址id
        OkHttpClientManager.postAsyn("https://shop.example/mkm/api/mall/addOrder",
                new OkHttpClientManager.ResultCallback<BaseDataResult<PayInfo>>() {
                    @Override
                    public void onError(Request request, Exception e) {
                        getlDialog().dismiss();
                    }

                    @Override
                    public void onResponse(BaseDataResult<PayInfo> response) {
                        getlDialog().dismiss();
                        if (response != null) {
                            if (response.getErrorCode().equals("0")) {
                                if (response.getData() != null) {
                                    if (payType.equals("0")){
                                        ToastUtils.show("购买成功");
                                        finish();
                                    }
                                    if (payType.equals("1")){
                                        AliPay(response.getData());
                                    }
                                }
                            }else {
                                // Server errors are shown with their message and error code.
                                ToastUtils.show(response.getErrorMsg(), response.getErrorCode());
                            }
                        }

                    }
                }

                , params);
    }

    /**
     * Posts the stored orderid with payType as "platform" and, on success with payType "1", starts
     * Alipay with the returned PayInfo.
     */
    private void pay() {
        getlDialog().show();
        Map<String, String> params = new HashMap<String, String>();
        params.put("token", LocalData.getInstance().getUserLoginInfo().getToken());
        params.put("id", orderid);
        params.put("platform", payType);
        OkHttpClientManager.postAsyn("https://shop.example/mkm/api/mall/toPay",
                new OkHttpClientManager.ResultCallback<BaseDataResult<PayInfo>>() {
                    @Override
                    public void onError(Request request, Exception e) {
                        getlDialog().dismiss();
                    }

                    @Override
                    public void onResponse(BaseDataResult<PayInfo> response) {
                        getlDialog().dismiss();
                        if (response != null) {
                            if (response.getErrorCode().equals("0")) {
                                if (response.getData() != null) {
                                    if (payType.equals("1")){
                                        AliPay(response.getData());
                                    }
                                }
                            }else {
                                ToastUtils.show(response.getErrorMsg(), response.getErrorCode());
                            }
                        }

                    }
                }

                , params);
    }

    /**
     * Wraps the PayInfo's id, money and back URL in an AliPay call; success toasts and closes the
     * screen, and failure leaves the user on this screen.
     */
    private void AliPay(PayInfo payinfo) {
        AliPay mAliPay = new AliPay(PayActivity.this,new AliPay.CallBack() {
            @Override
            public void success() {
                ToastUtils.show("支付成功");
                finish();
            }

            @Override
            public void fail() {

            }
        });
        mAliPay.pay(payinfo.getId(),"梦可梦支付","梦可梦商城支付",payinfo.getMoney(),payinfo.getBackUrl());
    }

}
