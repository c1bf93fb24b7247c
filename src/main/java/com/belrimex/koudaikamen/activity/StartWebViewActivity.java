package com.belrimex.koudaikamen.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.belrimex.util.LocalData;

/**
 * The splash screen's ad page (extra "url"). The splash has finished when this opens, so leaving
 * the page (title-bar back, or Back once the page has no history) goes on to the map when logged
 * in, else to the login screen, as the splash itself would have.
 */
public class StartWebViewActivity extends WebViewActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setBack(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                leave();
            }
        });
    }

    @Override
    protected void leave() {
        if (LocalData.getInstance().isLogin()) {
            startActivity(new Intent(this, TreasureHuntMapActivity.class));
        } else {
            startActivity(new Intent(this, PwdLoginActivity.class));
        }
        finish();
    }
}
