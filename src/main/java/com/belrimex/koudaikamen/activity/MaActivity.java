/*
 * Shows a coupon code passed in the "number" extra and offers two actions: copy the code to the
 * clipboard, or open WebViewActivity1 with the "jpm" extra as its URL. Both actions are handled by
 * one NoDoubleClickListener and run only when "jpm" is present.
 */
package com.belrimex.koudaikamen.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.belrimex.base.BaseActivity;
import com.belrimex.koudaikamen.R;
import com.belrimex.ui.ToastUtils;
import com.belrimex.util.NoDoubleClickListener;

/**
 * 个人优惠码
 */

public class MaActivity extends BaseActivity {
    private TextView tv_name;
    private TextView tv_no,tv_copy,tv_use;
    private String mJpm;
    private String mNumber;
    ClipboardManager myClipboard;//复制到剪切版



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ma);
        // The intent must carry extras; a missing "jpm" leaves mJpm null and turns both actions
        // off.
        mJpm = getIntent().getExtras().getString("jpm");
        mNumber = getIntent().getExtras().getString("number");
        initView();
    }

    private void initView() {
        myClipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        setTitle("优惠码");
        setBack(null);
        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_no = (TextView) findViewById(R.id.tv_no);
        tv_copy = (TextView)findViewById(R.id.tv_copy) ;
        tv_use = (TextView)findViewById(R.id.tv_use);

        tv_copy.setOnClickListener(listener);
        tv_use.setOnClickListener(listener);
        tv_name.setText("优惠码");
        tv_no.setText(mNumber);
    }
    /**
     * One listener serves both tv_copy and tv_use and dispatches on the view id.
     */
    NoDoubleClickListener listener = new NoDoubleClickListener() {
        @Override
        protected void onNoDoubleClick(View v) {
            // Without "jpm", even copying does nothing.
            if (mJpm != null)
            {
                switch (v.getId()) {
                    case R.id.tv_copy: //复制
                        try {
                            // Copies the displayed text, which is the "number" extra set in
                            // initView.
                            String text = tv_no.getText().toString();
                            ClipData myClip = ClipData.newPlainText("text", text);
                            myClipboard.setPrimaryClip(myClip);
                            ToastUtils.show("复制成功");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    case R.id.tv_use: //使用
                        Intent intent = new Intent(MaActivity.this,WebViewActivity1.class);
                        intent.putExtra("url",mJpm);
                        // The web page is opened with an empty "name" extra.
                        intent.putExtra("name","");
                        startActivity(intent);
                        break;
                }
            }
        }
    };

}
