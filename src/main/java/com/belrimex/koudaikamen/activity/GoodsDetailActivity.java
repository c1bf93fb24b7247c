/*
 * Shows the goods detail layout; setBack(null) is its only setup after the layout is set.
 */
package com.belrimex.koudaikamen.activity;

import android.os.Bundle;

import com.belrimex.base.BaseActivity;
import com.belrimex.koudaikamen.R;

public class GoodsDetailActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_goodsdetail);
        initView();
    }

    void initView(){
        setBack(null);
    }
}
