/*
 * Lists fifty placeholder rows; tapping any row's card opens GoodsDetailActivity. initAdapter
 * builds the CommonAdapter on its first call and later passes the data to the existing adapter.
 * The swipe refresh layout is looked up, but no listener is attached to it here.
 */
package com.belrimex.koudaikamen.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ListView;

import com.belrimex.adapter.CommonAdapter;
import com.belrimex.adapter.ViewHolder;
import com.belrimex.base.BaseActivity;
import com.belrimex.koudaikamen.R;
import com.belrimex.ui.MaterialRippleLayout;
import com.belrimex.util.NoDoubleClickListener;

import java.util.ArrayList;

public class MallFenLeiActivity extends BaseActivity {
    private ListView lv ;
    private CommonAdapter mAdapter;
    private ArrayList<String> data = new ArrayList<>();
    private SwipeRefreshLayout swipe_refresh;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mall_fenlei);
        initView();
        // Fifty empty strings act as row items; convert never reads the item, so every row renders
        // the same.
        for (int i = 0 ;i<50;i++){
            data.add("");
        }
        initAdapter();
    }
    void initView(){
        setBack(null);
        swipe_refresh = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh);
        lv = (ListView) findViewById(R.id.lv);
    }

    void initAdapter(){
        // The adapter is created only on the first call; later calls reuse it.
        if (mAdapter == null) {
            mAdapter = new CommonAdapter<String>(this, data, R.layout.item_mall_fenlei) {
                @Override
                public void convert(ViewHolder helper, String item) {
                    // Wraps ll_card in a ripple (#DDDDDD at 0.2 alpha) once per row view; recycled rows reuse it.
                    View card = helper.getView(R.id.ll_card);
                    MaterialRippleLayout layout = card.getParent() instanceof MaterialRippleLayout
                            ? (MaterialRippleLayout) card.getParent()
                            : MaterialRippleLayout.on(card)
                            .rippleColor(Color.parseColor("#DDDDDD"))
                            .rippleAlpha(0.2f)
                            .rippleHover(true)
                            .create( );
                    // A new click listener is set on every bind, replacing the one from the view's
                    // previous row; it opens the detail screen without extras.
                    layout.setOnClickListener(new NoDoubleClickListener() {
                        @Override
                        protected void onNoDoubleClick(View v) {
                            Intent intent = new Intent(MallFenLeiActivity.this,GoodsDetailActivity.class);
                            startActivity(intent);
                        }
                    });
                }
            };
            lv.setAdapter(mAdapter);
        } else {
            // Later calls pass the same data list to the existing adapter instead of building a
            // new one.
            mAdapter.onDateChange(data);
        }
    }
}
