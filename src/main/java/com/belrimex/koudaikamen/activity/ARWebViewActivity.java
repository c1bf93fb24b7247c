package com.belrimex.koudaikamen.activity;

import android.os.Bundle;
import android.webkit.PermissionRequest;
import android.webkit.WebChromeClient;


/**
 * AR / VR / live web page (a task's VR address, a map VR point, a store's AR, activity or live
 * page): a WebViewActivity whose page also plays media without a tap and gets the camera and
 * microphone it asks for.
 */
public class ARWebViewActivity extends WebViewActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mWebView.getSettings().setMediaPlaybackRequiresUserGesture(false);
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onPermissionRequest(PermissionRequest request) {
                request.grant(request.getResources());
            }
        });
    }
}
