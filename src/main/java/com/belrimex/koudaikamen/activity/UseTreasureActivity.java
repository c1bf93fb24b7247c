/*
 * Shows a screen whose back button closes the activity and whose checkbox shows or hides a detail
 * section. initView, called from onCreate once the layout is set, wires both listeners.
 */
package com.belrimex.koudaikamen.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.belrimex.base.BaseActivity;
import com.belrimex.koudaikamen.R;

public class UseTreasureActivity extends BaseActivity {
    private LinearLayout llayoutPayDetail;//消费明细
    private CheckBox chkConsumptionDetail;//消费明细
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_use_treasure);
        initView();
    }
    /**
     * Must run after setContentView, because each findViewById here looks in that layout and would
     * return null before it.
     */
    private void initView(){

        findViewById(R.id.ibtn_back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UseTreasureActivity.this.finish();
            }
        });
        llayoutPayDetail = (LinearLayout) findViewById(R.id.llayout_pay_detail);
        chkConsumptionDetail = (CheckBox) findViewById(R.id.chk_consumption_detail);
        // Checked makes the detail layout VISIBLE and unchecked makes it GONE, so it takes no
        // space. The listener fires only on later changes, so the starting visibility comes from
        // the layout file.
        chkConsumptionDetail.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked){
                    llayoutPayDetail.setVisibility(View.VISIBLE);
                }else {
                    llayoutPayDetail.setVisibility(View.GONE);
                }
            }
        });

    }
}
