/*
 * Shows one mall item and hands it on to payment. onCreate builds the views and then posts the
 * "id" extra to the detail address. A successful reply with data is kept in mGoodsListInfo and
 * drawn by showGoods. The buy click sends that same object to PayActivity, so until a reply
 * arrives the click does nothing.
 */
package com.belrimex.koudaikamen.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.belrimex.base.BaseActivity;
import com.belrimex.base.BaseDataResult;
import com.belrimex.base.BaseUrl;
import com.belrimex.bean.GoodsListInfo;
import com.belrimex.koudaikamen.R;
import com.belrimex.util.OkHttpClientManager;
import com.squareup.okhttp.Request;

import java.util.HashMap;
import java.util.Map;

/**
 * 金币商城商品详情: shows the goods named by the "id" extra (mall/goodsDetail) and leads to
 * PayActivity with the goods as "goodsinfo". The buy button works once the goods have arrived.
 */
public class MallGoodsDetailActivity extends BaseActivity implements View.OnClickListener {
    private ImageView titlebar_back;
    private ImageView iv_photo;
    private TextView tv_name;
    private TextView tv_number;
    private TextView tv_title;
    private TextView tv_money;
    private Button btn_buy;
    /**
     * Stays null until a reply with error code "0" carries data; onClick checks it before opening
     * PayActivity.
     */
    private GoodsListInfo mGoodsListInfo;
    private String mId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mall_goods_detail);
        initView();
        initData();
    }

    private void initView() {
        titlebar_back = (ImageView) findViewById(R.id.titlebar_back);
        iv_photo = (ImageView) findViewById(R.id.iv_photo);
        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_number = (TextView) findViewById(R.id.tv_number);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_money = (TextView) findViewById(R.id.tv_money);
        btn_buy = (Button) findViewById(R.id.btn_buy);
        titlebar_back.setOnClickListener(this);
        btn_buy.setOnClickListener(this);
    }

    private void initData() {
        // getExtras() is used directly, so the activity must be started with extras that hold
        // "id".
        mId = getIntent().getExtras().getString("id");
        getlDialog().show();
        Map<String, String> params = new HashMap<>();
        params.put("id", mId);
        OkHttpClientManager.postAsyn(BaseUrl.MALL_GOODSDETAIL_URL, new OkHttpClientManager.ResultCallback<BaseDataResult<GoodsListInfo>>() {
            @Override
            public void onError(Request request, Exception e) {
                // A network error only closes the dialog: no message is shown, the views stay
                // empty and buying stays inert.
                getlDialog().dismiss();
            }

            @Override
            public void onResponse(BaseDataResult<GoodsListInfo> response) {
                getlDialog().dismiss();
                if (response != null) {
                    if (response.getErrorCode().equals("0")) {
                        // Error code "0" with null data leaves the screen empty and mGoodsListInfo
                        // null.
                        if (response.getData() != null) {
                            mGoodsListInfo = response.getData();
                            showGoods(mGoodsListInfo);
                        }
                    } else {
                        Toast.makeText(MallGoodsDetailActivity.this, response.getErrorMsg(), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }, params);
    }

    private void showGoods(GoodsListInfo item) {
        // The image is fetched by appending the goods' img id to the download address.
        imageLoader.displayImage("https://api.example/mkm/api/common/download?id=" + item.getImg(), iv_photo, getOptions(null));
        tv_name.setText(item.getName());
        tv_number.setText("编号: " + item.getCode());
        tv_title.setText("库存: " + item.getTotal());
        // Pay type "1" shows coins only, "2" shows price only, and "3" shows both.
        if (item.getPayType().equals("1")) {
            tv_money.setText(item.getCoin() + "金币");
        } else if (item.getPayType().equals("2")) {
            tv_money.setText(item.getPrice() + "RMB");
        } else if (item.getPayType().equals("3")) {
            // For example, coin 100 and price 9.9 show "100金币 或 9.9RMB". Any other pay type leaves
            // the text as it was.
            tv_money.setText(item.getCoin() + "金币 或 " + item.getPrice() + "RMB");
        }
        // showGoods is the only place that enables the button, and it runs only after a goods item
        // has arrived.
        btn_buy.setEnabled(true);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.titlebar_back:
                finish();
                break;
            case R.id.btn_buy:
                if (mGoodsListInfo != null) {
                    Intent intent = new Intent(this, PayActivity.class);
                    // The whole goods object is passed along, so PayActivity needs no second
                    // request for it.
                    intent.putExtra("goodsinfo", mGoodsListInfo);
                    startActivity(intent);
                }
                break;
        }
    }
}
