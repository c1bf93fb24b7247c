/*
 * Loads one order by the id passed in the intent and fills the product, price, quantity and
 * shipping fields from the server response. The order state decides whether a confirm button, a
 * done label or neither is shown. Pressing the button posts an edit of type "3" for the same id
 * and, on success, switches to the done label. A service text opens a dialog that can place a
 * phone call to the service number from LocalData.
 */
package com.belrimex.koudaikamen.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.belrimex.base.BaseActivity;
import com.belrimex.base.BaseDataResult;
import com.belrimex.bean.OrderInfo;
import com.belrimex.koudaikamen.R;
import com.belrimex.util.LocalData;
import com.belrimex.util.OkHttpClientManager;
import com.squareup.okhttp.Request;

import java.util.HashMap;
import java.util.Map;

public class OrderDetailActivity extends BaseActivity implements View.OnClickListener {

    private ImageView iv_photo;
    private TextView tv_name;
    private TextView tv_number;
    private TextView tv_money;
    private TextView tv_finish;
    private TextView tv_service;
    private TextView tv_shou_name;
    private TextView tv_shou_phone;
    private TextView tv_shou_address;
    private ImageView titlebar_back;
    private TextView tv_ok;
    private Button btn_sure;
    /**
     * The last order returned by orderDetail, set only when the response has code "0" and non-null
     * data.
     */
    private OrderInfo mOrderInfo;
    /**
     * Order id read from the "id" extra in initData and reused by orderEdit, so orderEdit relies
     * on initData having run first.
     */
    private String mId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initView runs before initData because the response handler writes into the views that
        // initView binds.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_detail);
        initView();
        initData();
    }

    private void initData() {
        // The launching intent has to carry an "id" extra; if getExtras() returned null this line
        // would throw.
        mId = getIntent().getExtras().getString("id");

        Map<String, String> params = new HashMap<>();
        params.put("token", LocalData.getInstance().getUserLoginInfo().getToken());
        params.put("id", mId);

        // Network errors show a generic toast and a null response is ignored. A non-"0" code shows
        // the server message, and a "0" code with null data leaves the screen unchanged.
        OkHttpClientManager.postAsyn("https://api.example/mkm/api/mall/orderDetail", new OkHttpClientManager.ResultCallback<BaseDataResult<OrderInfo>>() {
            @Override
            public void onError(Request request, Exception e) {
                Toast.makeText(OrderDetailActivity.this, "网络错误，请稍后重试", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(BaseDataResult<OrderInfo> response) {
                if (response != null) {
                    if (response.getErrorCode().equals("0")) {
                        if (response.getData() != null) {
                            mOrderInfo = response.getData();
                            imageLoader.displayImage("https://api.example/mkm/api/common/download?id=" + mOrderInfo.getGoodsImg(), iv_photo, getOptions(null));
                            tv_name.setText(mOrderInfo.getGoodsName());
                            tv_number.setText("订单号: " + mOrderInfo.getCode());
                            tv_finish.setText(mOrderInfo.getNum());
                            // Pay type "1" shows only coins, "3" shows coins or cash, and any
                            // other value shows cash only. For example, coin 200 and cash 20 under
                            // type "3" give "200金币 或 20RMB".
                            if (mOrderInfo.getGoodsPayType().equals("1")) {
                                tv_money.setText(mOrderInfo.getCoin() + "金币");
                            } else if (mOrderInfo.getGoodsPayType().equals("3")) {
                                tv_money.setText(mOrderInfo.getCoin() + "金币 或 " + mOrderInfo.getCash() + "RMB");
                            } else {
                                tv_money.setText(mOrderInfo.getCash() + "RMB");
                            }
                            // Replaces the quantity text set just above with an x prefix, e.g. 2
                            // becomes "x2".
                            tv_finish.setText("x" + mOrderInfo.getNum());
                            tv_shou_name.setText(mOrderInfo.getShipUser());
                            tv_shou_address.setText(mOrderInfo.getShipAddress());
                            tv_shou_phone.setText(mOrderInfo.getShipPhone());

                            // State "3" shows btn_sure, "4" shows tv_ok and any other state hides
                            // both. A successful orderEdit later applies the same swap as state
                            // "4".
                            if (mOrderInfo.getState().equals("3")) {
                                btn_sure.setVisibility(View.VISIBLE);
                                tv_ok.setVisibility(View.GONE);
                            } else if (mOrderInfo.getState().equals("4")) {
                                btn_sure.setVisibility(View.GONE);
                                tv_ok.setVisibility(View.VISIBLE);
                            } else {
                                btn_sure.setVisibility(View.GONE);
                                tv_ok.setVisibility(View.GONE);
                            }


                        }
                    } else {
                        Toast.makeText(OrderDetailActivity.this, response.getErrorMsg(), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }, params);
    }

    private void initView() {
        titlebar_back = (ImageView) findViewById(R.id.titlebar_back);
        titlebar_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        iv_photo = (ImageView) findViewById(R.id.iv_photo);
        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_number = (TextView) findViewById(R.id.tv_number);
        tv_money = (TextView) findViewById(R.id.tv_money);
        tv_finish = (TextView) findViewById(R.id.tv_finish);
        tv_service = (TextView) findViewById(R.id.tv_service);
        tv_shou_name = (TextView) findViewById(R.id.tv_shou_name);
        tv_shou_phone = (TextView) findViewById(R.id.tv_shou_phone);
        tv_shou_address = (TextView) findViewById(R.id.tv_shou_address);

        tv_service.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When bAlertDialog is null, the dialog is configured through getBAlertDialog with
                // a title, a message and both buttons before showing. Otherwise the existing
                // bAlertDialog is shown as is, keeping whatever it was configured with.
                if (bAlertDialog == null) {
                    getBAlertDialog(OrderDetailActivity.this).setTitle("是否拨打商家电话？")
                            .setMessage(LocalData.getInstance().getServicePhone()).setXbutton(null)
                            .setNegativeButton("否", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    getBAlertDialog(OrderDetailActivity.this).dismiss();
                                }
                            }).setPositiveButton("是", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            getBAlertDialog(OrderDetailActivity.this).dismiss();

                            // ACTION_CALL places the call directly instead of opening the dialer,
                            // and Android requires the CALL_PHONE permission for it.
                            Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + LocalData.getInstance().getServicePhone()));
                            startActivity(intent);
                        }
                    });
                    getBAlertDialog(OrderDetailActivity.this).show();
                } else {
                    bAlertDialog.show();
                }

            }
        });
        tv_ok = (TextView) findViewById(R.id.tv_ok);
        btn_sure = (Button) findViewById(R.id.btn_sure);
        btn_sure.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_sure:
                orderEdit();
                break;
            default:
                break;
        }
    }

    private void orderEdit() {
        // The loading dialog is shown before posting and dismissed in both the error and the
        // response callbacks.
        getlDialog().show();
        final Map<String, String> params = new HashMap<>();
        params.put("token", LocalData.getInstance().getUserLoginInfo().getToken());
        params.put("id", mId);
        params.put("type", "3");
        OkHttpClientManager.postAsyn("https://api.example/mkm/api/mall/orderEdit", new OkHttpClientManager.ResultCallback<BaseDataResult>() {
            @Override
            public void onError(Request request, Exception e) {
                getlDialog().dismiss();
                Toast.makeText(OrderDetailActivity.this, "网络错误，请稍后重试", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(BaseDataResult response) {
                getlDialog().dismiss();
                if (response != null) {
                    if (response.getErrorCode().equals("0")) {
                        // The switch to the done label needs non-null data as well as code "0"; a
                        // success with no data leaves the button visible.
                        if (response.getData() != null) {
                            tv_ok.setVisibility(View.VISIBLE);
                            btn_sure.setVisibility(View.GONE);
                        }
                    } else {
                        Toast.makeText(OrderDetailActivity.this, response.getErrorMsg(), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }, params);
    }
}
