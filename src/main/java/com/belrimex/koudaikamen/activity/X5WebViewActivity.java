/*
 * Sets the window's pixel format to TRANSLUCENT, which gives its surface an alpha channel, and
 * then inflates the web view layout.
 */
package com.belrimex.koudaikamen.activity;

import android.graphics.PixelFormat;
import android.os.Bundle;
import android.webkit.WebView;

import com.belrimex.base.BaseActivity;
import com.belrimex.koudaikamen.R;

public class X5WebViewActivity extends BaseActivity {

    String url="";
    private WebView mWebView;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before setContentView so the window surface is created with this format.
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        setContentView(R.layout.activity_x5webview);
    }


}
