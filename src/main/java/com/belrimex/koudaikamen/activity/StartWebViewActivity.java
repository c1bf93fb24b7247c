package com.belrimex.koudaikamen.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.belrimex.base.BaseActivity;
import com.belrimex.koudaikamen.R;
import com.belrimex.util.LocalData;

/**
 * The splash screen's ad page (extra "url"). The splash has finished when this opens, so leaving
 * the page (title-bar back, or Back once the page has no history) goes on to the map when logged
 * in, else to the login screen, as the splash itself would have.
 */
public class StartWebViewActivity extends BaseActivity {

    private WebView mWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start_webview);
        setBack(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goOn();
            }
        });
        mWebView = (WebView) findViewById(R.id.webview);
        WebSettings settings = mWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
        String url = getIntent().getStringExtra("url");
        if (url != null) {
            mWebView.loadUrl(url);
        }
    }

    private void goOn() {
        if (LocalData.getInstance().isLogin()) {
            startActivity(new Intent(this, TreasureHuntMapActivity.class));
        } else {
            startActivity(new Intent(this, PwdLoginActivity.class));
        }
        finish();
    }

    @Override
    public void onBackPressed() {
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            goOn();
        }
    }

    @Override
    protected void onDestroy() {
        mWebView.destroy();
        super.onDestroy();
    }
}
