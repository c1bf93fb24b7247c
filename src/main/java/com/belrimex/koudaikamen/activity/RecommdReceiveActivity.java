/*
 * Shows a membership card recommendation passed in as JSON and lets the user accept or refuse it.
 * onCreate parses the "receive" extra into recommdInfo and keeps the "msg_id" extra, then initView
 * fills the views from that object. Each of the two buttons calls action, which posts the token
 * and message id to the confirm or refuse endpoint behind a progress dialog. Depending on the
 * choice and the returned status, the screen then stays open or closes.
 */
package com.belrimex.koudaikamen.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrimex.application.BaseConstants;
import com.belrimex.base.BaseActivity;
import com.belrimex.base.DataResult;
import com.belrimex.bean.ReceiveRecommdInfo;
import com.belrimex.koudaikamen.R;
import com.belrimex.ui.RoundImageView;
import com.belrimex.ui.ToastUtils;
import com.belrimex.util.JsonUtils;
import com.belrimex.util.LoginUtil;
import com.belrimex.util.OkHttpClientManager;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.squareup.okhttp.Request;

import java.util.HashMap;
import java.util.Map;

public class RecommdReceiveActivity extends BaseActivity implements View.OnClickListener {

    /**
     * ImageLoader instance used to load the card logo into riv_head.
     */
    private ImageLoader imageLoader = ImageLoader.getInstance();

    private ReceiveRecommdInfo recommdInfo;
    private RoundImageView riv_head;
    private TextView tv_name,tv_address,tv_tel,tv_recommend,tv_card_name,tv_content;
    private ImageView iv_refuse,iv_accept;
    private String msg_id;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recommd_receive);
        // Parsing happens before initView, which reads every displayed field from recommdInfo.
        if (getIntent().hasExtra("receive")){
            String s = getIntent().getStringExtra("receive");
            recommdInfo = JsonUtils.fromJson(s,ReceiveRecommdInfo.class);
        }
        if (getIntent().hasExtra("msg_id")){
            msg_id = getIntent().getStringExtra("msg_id");
        }
        initView();
    }

    private void initView(){
        setBack(null);
        setTitle("会员卡推荐");
        riv_head = (RoundImageView) findViewById(R.id.riv_head);
        // The logo value is handed to the loader as given, with no URL prefix added.
        imageLoader.displayImage(recommdInfo.getLogo(),riv_head,getOptions(null));
        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_name.setText(recommdInfo.getName());
        tv_address = (TextView) findViewById(R.id.tv_address);
        tv_address.setText(recommdInfo.getAddress());
        tv_tel = (TextView) findViewById(R.id.tv_tel);
        tv_tel.setText(recommdInfo.getTel());
        tv_recommend = (TextView) findViewById(R.id.tv_recommend);
        tv_recommend.setText(recommdInfo.getNickname());
        tv_card_name = (TextView) findViewById(R.id.tv_card_name);
        // The card title is the shop name with "会员卡" appended, so a name X reads "X会员卡".
        tv_card_name.setText(recommdInfo.getName()+"会员卡");
        tv_content = (TextView) findViewById(R.id.tv_content);
        iv_refuse = (ImageView) findViewById(R.id.iv_refuse);
        iv_accept = (ImageView) findViewById(R.id.iv_accept);
        iv_refuse.setOnClickListener(this);
        iv_accept.setOnClickListener(this);
    }
    /**
     * A type of 1 confirms the recommendation and any other value refuses it; the same token and
     * msg_id parameters go to either endpoint.
     */
    private void action(final int type){
        Map<String, String> params = new HashMap<String, String>();
        params.put("token", LoginUtil.getToken());
        params.put("msg_id", msg_id);
        String url = BaseConstants.V_URL+"msg/rrefuse";
        if (type == 1){
            url = BaseConstants.V_URL + "msg/rconfirm";
        }
        // The dialog is dismissed in both callbacks, including when the response is null.
        getlDialog().show();
        OkHttpClientManager.postAsyn(url, new OkHttpClientManager.ResultCallback<DataResult<?>>() {
            @Override
            public void onError(Request request, Exception e) {
                getlDialog().dismiss();
            }

            @Override
            public void onResponse(DataResult<?> response) {
                getlDialog().dismiss();
                if (response != null){
                    String status = response.getStatus();
                    String msg = response.getMsg();
                    // On status "200" an accept closes the screen and a refuse leaves it open,
                    // both showing the server message; any other status shows the message with its
                    // status and closes the screen whatever was chosen.
                    if (status.equals("200")) {
                        if (type == 1){
                            finish();
                        }
                        ToastUtils.show(msg);
                    }
                    else {
                        ToastUtils.show(msg,status);
                        finish();
                    }
                }
            }
        },params);
    }

    @Override
    public void onClick(View v) {
        // Refuse maps to type 0 and accept to type 1; clicks on any other view are ignored.
        switch (v.getId()){
            case R.id.iv_refuse:
                action(0);
                break;
            case R.id.iv_accept:
                action(1);
                break;
        }
    }
    /**
     * Sends a broadcast carrying only the given action, with no extras and no target component.
     */
    private void sendBroadCast(String action) {
        Intent intent = new Intent();
        try {
            intent.setAction(action);
        } catch (Exception e) {
            e.printStackTrace();
        }
        sendBroadcast(intent);
    }

}
