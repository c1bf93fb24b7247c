package com.belrimex.ar;

import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amap.api.maps.model.LatLng;
import com.belrimex.base.BaseActivity;
import com.belrimex.base.BaseDataResult;
import com.belrimex.base.BaseUrl;
import com.belrimex.bean.ArsInfo;
import com.belrimex.koudaikamen.R;
import com.belrimex.koudaikamen.fragment.PlayFragmentDialog;
import com.belrimex.ui.ToastUtils;
import com.belrimex.util.LocalData;
import com.belrimex.util.OkHttpClientManager;
import com.squareup.okhttp.Request;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * The AR screen. As a plain object (new MainActivity()) it fetches the AR contents near a place
 * (AR) and hands them to its OnResponser. Started with the extras "arsInfo" (the contents, their
 * picture and content ids already made into download links) and "latLng", it shows the AR view
 * and the pictures to look for; when a picture is recognised, its content opens in
 * PlayFragmentDialog, where the container is tapped for goods.
 *
 * The AR engine behind the native* methods (camera tracking and drawing) is a plain stand-in
 * here: it clears the GL view, and a picture counts as recognised when the user taps it.
 */
public class MainActivity extends BaseActivity {

    /**
     * This screen's web button while the screen is open (null otherwise). It stays hidden, as no
     * content here brings a page; dialogs over the screen offer the same button when it shows.
     */
    public static View iv_web;

    public interface OnResponser {
        /** The answer of sys/ar, or null when the request failed. */
        void response(BaseDataResult<ArrayList<ArsInfo>> o);
    }

    private OnResponser onResponser;
    private ArrayList<ArsInfo> arsInfos;
    private LatLng latLng;
    private GLSurfaceView glView;

    public void setOnResponser(OnResponser onResponser) {
        this.onResponser = onResponser;
    }

    /**
     * Asks the server for the AR contents at latLng (of the store id, or all near it when id is
     * ""). With showError, an error answer is also toasted. The responser gets the answer, or null
     * when the request failed.
     */
    public void AR(final boolean showError, String id, LatLng latLng) {
        Map<String, String> params = new HashMap<>();
        params.put("token", LocalData.getInstance().getUserLoginInfo().getToken());
        params.put("id", id == null ? "" : id);
        if (latLng != null) {
            params.put("lat", latLng.latitude + "");
            params.put("lng", latLng.longitude + "");
        }
        OkHttpClientManager.postAsyn(BaseUrl.AR_URL, new OkHttpClientManager.ResultCallback<BaseDataResult<ArrayList<ArsInfo>>>() {
            @Override
            public void onError(Request request, Exception e) {
                if (onResponser != null) {
                    onResponser.response(null);
                }
            }

            @Override
            public void onResponse(BaseDataResult<ArrayList<ArsInfo>> response) {
                if (showError && response != null && !"0".equals(response.getErrorCode())) {
                    ToastUtils.show(response.getErrorMsg(), response.getErrorCode());
                }
                if (onResponser != null) {
                    onResponser.response(response);
                }
            }
        }, params);
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ar_main);
        arsInfos = (ArrayList<ArsInfo>) getIntent().getSerializableExtra("arsInfo");
        latLng = getIntent().getParcelableExtra("latLng");
        setBack(null);
        setTitle("AR");

        glView = (GLSurfaceView) findViewById(R.id.gl_view);
        glView.setEGLContextClientVersion(2);
        glView.setRenderer(new Renderer());

        iv_web = findViewById(R.id.iv_web);
        iv_web.setVisibility(View.GONE);

        TextView tv_ar_tip = (TextView) findViewById(R.id.tv_ar_tip);
        LinearLayout ll_targets = (LinearLayout) findViewById(R.id.ll_targets);
        if (arsInfos == null || arsInfos.isEmpty()) {
            tv_ar_tip.setText("附近没有AR内容");
            return;
        }
        tv_ar_tip.setText("对准下方图片进行识别");
        int size = Dp2Px(this, 90);
        for (final ArsInfo info : arsInfos) {
            ImageView target = new ImageView(this);
            target.setScaleType(ImageView.ScaleType.CENTER_CROP);
            target.setContentDescription(info.getFileName());
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
            lp.setMargins(8, 8, 8, 8);
            ll_targets.addView(target, lp);
            imageLoader.displayImage(info.getPicUrl(), target, getOptions(R.drawable.moren));
            target.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onRecognized(info);
                }
            });
        }
    }

    /**
     * A picture was recognised: its content and container open over the AR view.
     */
    void onRecognized(ArsInfo info) {
        String url = info.getArUrl() == null || info.getArUrl().equals("") ? "-1" : info.getArUrl();
        PlayFragmentDialog dialog = PlayFragmentDialog.getInstance(url, "3", info, "ar", info.getId(), null, latLng);
        dialog.show(getSupportFragmentManager(), "PlayFragmentDialog");
    }

    @Override
    protected void onResume() {
        super.onResume();
        glView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        glView.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        iv_web = null;
    }

    /** Prepares the AR drawing; the stand-in clears to transparent. */
    static void nativeInitGL() {
        GLES20.glClearColor(0f, 0f, 0f, 0f);
    }

    static void nativeResizeGL(int width, int height) {
        GLES20.glViewport(0, 0, width, height);
    }

    /** Draws one AR frame; the stand-in has no tracked scene to draw. */
    static void nativeRender() {
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
    }
}
