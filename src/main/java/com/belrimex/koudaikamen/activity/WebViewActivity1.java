package com.belrimex.koudaikamen.activity;

import android.os.Bundle;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * Web page of a prize to redeem (MaActivity's "jpm" address): a WebViewActivity whose title bar
 * shows the page's own title when extra "name" is empty.
 */
public class WebViewActivity1 extends WebViewActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final String name = getIntent().getStringExtra("name");
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                if (name == null || name.length() == 0) {
                    setTitle(title);
                }
            }
        });
    }
}
