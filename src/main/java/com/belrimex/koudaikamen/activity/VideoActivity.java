/*
 * Records a short clip while the record button is held and returns its file path to the caller.
 * surfaceChanged calls initMediaRecorder, which opens the camera through initCamera and builds a
 * MediaRecorder on it. A long press starts that recorder, and a Handler tick fills the circle
 * every 100 ms. The touch listener uses drags above the button to choose between keeping the clip,
 * returned as the "url" extra with result code 111, and discarding it by rebuilding the recorder.
 * reset and releaseCamera share cameraRecord and mMediaRecorder, and reset runs first because it
 * relocks the camera.
 */
package com.belrimex.koudaikamen.activity;

import android.content.Intent;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrimex.application.ApiConfig;
import com.belrimex.base.BaseActivity;
import com.belrimex.koudaikamen.R;
import com.belrimex.ui.CircleProgressView;
import com.belrimex.util.NoDoubleClickListener;
import com.belrimex.util.ScreenUtils;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class VideoActivity extends BaseActivity implements View.OnClickListener, SurfaceHolder.Callback {
    private SurfaceView mSurfaceView;
    private SurfaceHolder mSurfaceHolder;
    private Camera cameraRecord;
    private String fileName;
    private File file;
    private MediaRecorder mMediaRecorder;
    private TextView tv_tips, tv_tips1;
    private Button btn_video;
    CircleProgressView circleProgressbar;
    /**
     * Created on the UI thread, so the progress tick runs there. ACTION_UP and ACTION_CANCEL drop
     * all of its pending callbacks at once.
     */
    Handler handler = new Handler();
    /**
     * True when lifting the finger should keep the clip. It is set on a long press, cleared by a
     * drag above the button while recording, and cleared by reset or a start failure.
     */
    boolean mReady;
    /**
     * Set when the tick passes 100. The touch listener checks it after every event and then
     * returns the result and finishes.
     */
    boolean isMax;
    /**
     * Tick counter drawn on the circle. It is shown from 0 to 100 at one step per 100 ms, so a
     * recording stops on its own after about 10 seconds.
     */
    int progress;
    /**
     * Filled in initView by getLocationOnScreen. Index 1 is the button's top on screen and is the
     * line the move handler compares against.
     */
    int[] location;
    /**
     * True from a successful start until reset. While it is false, move events leave the tips
     * alone.
     */
    boolean isRecording;
    private ImageView iv_qiehuan;
    /**
     * Camera id passed to Camera.open, either 0 or 1, toggled by iv_qiehuan. It also picks the
     * orientation hint: 90 for 0 and 270 otherwise.
     */
    int type = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent().hasExtra("fileName")) {
            fileName = getIntent().getStringExtra("fileName");
        }
        setContentView(R.layout.activity_publish_video);
        initView();
    }

    int time;
    /**
     * Output path set by initMediaRecorder and sent back to the caller under the "url" extra.
     */
    String url;

    private void initView() {
        circleProgressbar = (CircleProgressView) findViewById(R.id.circleProgressbar);
        circleProgressbar.setProgress(0);
        mSurfaceView = (SurfaceView) findViewById(R.id.surfaceView);
        // Makes the preview as tall as the display in pixels.
        mSurfaceView.getLayoutParams().height = getResources().getDisplayMetrics().heightPixels;
        mSurfaceHolder = mSurfaceView.getHolder();
        // The activity receives the surface callbacks, and surfaceChanged is where the first
        // recorder is built.
        mSurfaceHolder.addCallback(this);
        // Push buffers is the type older platform versions need for a camera preview surface.
        // Newer ones set it on their own.
        mSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

        tv_tips = (TextView) findViewById(R.id.tv_tips);
        tv_tips1 = (TextView) findViewById(R.id.tv_tips1);

        btn_video = (Button) findViewById(R.id.btn_video);

        location = new int[2];
        btn_video.getLocationOnScreen(location);
        // Prepares and starts the recorder built in initMediaRecorder. Until surfaceChanged has
        // built it, the field is null, and any failure here is logged and clears mReady.
        btn_video.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // mReady is set just before the check, so the block below runs on every long
                // press.
                mReady = true;
                isMax = false;
                tv_tips.setVisibility(View.VISIBLE);
                if (mReady) {
                    try {
                        // The MediaRecorder state machine requires prepare before start. If
                        // surfaceChanged has not built the recorder yet, the null call lands in
                        // the generic catch.
                        mMediaRecorder.prepare();
                        mMediaRecorder.start();
                        isRecording=true;
                        progress = 0;
                        // First tick after 100 ms. Each run draws the current value and then
                        // increments it, so the circle shows 0, 1, 2… and the 101st run pushes
                        // progress to 101.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                circleProgressbar.setProgressNotInUiThread(progress);
                                progress++;
                                // Past 100, recording is stopped through reset. The activity
                                // closes on the next touch event, where isMax is checked.
                                if (progress > 100) {
                                    isMax = true;
                                    reset();
                                } else {
                                    handler.postDelayed(this, 100);
                                }
                            }
                        }, 100);
                    } catch (IllegalStateException e) {
                        mReady = false;
                        e.printStackTrace();
                    } catch (IOException e) {
                        mReady = false;
                        e.printStackTrace();
                    } catch (Exception e) {
                        mReady = false;
                        e.printStackTrace();
                    }
                }
                return false;
            }
        });
        btn_video.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // getX and getY are relative to the button itself. location holds screen
                // coordinates.
                int action = event.getAction();
                int x = (int) event.getX();
                int y = (int) event.getY();

                switch (action) {
                    case MotionEvent.ACTION_DOWN//手指按下后触发
                            :

                        break;
                    case MotionEvent.ACTION_MOVE://手指移动后触发
                        // While recording, a drag above location[1] clears mReady and swaps in
                        // tv_tips1, so lifting there discards the clip. Dragging back restores
                        // mReady and tv_tips.
                        if (isRecording){
                            if (y < location[1]) {
                                mReady = false;
                                tv_tips.setVisibility(View.GONE);
                                tv_tips1.setVisibility(View.VISIBLE);
                            } else {
                                mReady = true;
                                tv_tips.setVisibility(View.VISIBLE);
                                tv_tips1.setVisibility(View.GONE);
                            }
                        }
                        break;
                    case MotionEvent.ACTION_UP://手指抬起后触发
                        // Stops the progress tick before either outcome so it cannot call reset
                        // again later.
                        handler.removeCallbacksAndMessages(null);
                        if (mReady) {
                            // reset releases the recorder before the path is handed back with
                            // result code 111.
                            reset();
                            Intent intent = new Intent();
                            intent.putExtra("url", url);
                            setResult(111, intent);
                            finish();
                        } else {
                            tv_tips.setVisibility(View.GONE);
                            tv_tips1.setVisibility(View.GONE);
                            reset();
                            // Releasing the camera and calling initMediaRecorder builds a fresh
                            // recorder on the current surface, because reset() nulled it.
                            mSurfaceView.setVisibility(View.INVISIBLE);
                            mSurfaceView.setVisibility(View.VISIBLE);
                            releaseCamera();
                            initMediaRecorder();
                            circleProgressbar.setProgressNotInUiThread(0);
                        }
                        break;
                    // Same teardown as the discard path, and the circle is also cleared, so an
                    // interrupted gesture leaves the screen ready for another take.
                    case MotionEvent.ACTION_CANCEL:
                        circleProgressbar.setProgressNotInUiThread(0);
                        handler.removeCallbacksAndMessages(null);
                        reset();
                        mSurfaceView.setVisibility(View.INVISIBLE);
                        mSurfaceView.setVisibility(View.VISIBLE);
                        releaseCamera();
                        initMediaRecorder();
                        tv_tips.setVisibility(View.GONE);
                        tv_tips1.setVisibility(View.GONE);
                        break;
                }
                // Reached on every touch event, so once the tick has hit its limit, any further
                // event returns the result and closes the screen.
                if (isMax) {
                    Intent intent = new Intent();
                    intent.putExtra("url", url);
                    setResult(111, intent);
                    reset();
                    finish();
                }
                // Returning false lets the button still handle the event itself, which is what
                // allows the long-click listener to fire.
                return false;
            }
        });
        iv_qiehuan = (ImageView) findViewById(R.id.iv_qiehuan);
        // The tag holds the chosen camera as "0" or "1". type is derived from it on each tap.
        iv_qiehuan.setTag("0");
        iv_qiehuan.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                try {
                    iv_qiehuan.setTag(iv_qiehuan.getTag().equals("0") ? "1" : "0");
                    type = iv_qiehuan.getTag().equals("0") ? 0 : 1;
                    // Hiding the SurfaceView destroys its surface, so surfaceDestroyed resets the
                    // recorder and releases the camera. Showing it 500 ms later creates a new
                    // surface, and surfaceChanged builds a recorder with the new type.
                    mSurfaceView.setVisibility(View.INVISIBLE);
                    mSurfaceView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mSurfaceView.setVisibility(View.VISIBLE);
                        }
                    }, 500);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Builds the recorder only when initCamera left an open camera. Otherwise mMediaRecorder keeps
     * its previous value, which is null after reset. The setters follow MediaRecorder's required
     * order: camera and sources, then format or profile and encoders, then the output file.
     */
    private void initMediaRecorder() {
        mSurfaceView.setVisibility(View.VISIBLE);
        // The path is fixed as ApiConfig.CACHE_VD_PATH + "ar.mp4", so every recording writes to
        // the same file.
        url = ApiConfig.CACHE_VD_PATH + "ar" + ".mp4";
        if (!new File(url).getParentFile().exists())
            new File(url).getParentFile().mkdirs();
        initCamera(type);
        if (cameraRecord != null) {
            mMediaRecorder = new MediaRecorder();
            mMediaRecorder.reset();
            // The camera arrives here already unlocked by initCamera, which the recorder needs in
            // order to use it.
            mMediaRecorder.setCamera(cameraRecord);
            mMediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
            mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.DEFAULT);
            if (type == 0) {
                mMediaRecorder.setOrientationHint(90);
            } else {
                mMediaRecorder.setOrientationHint(270);
            }
            boolean profileSet = false;
            try {
                CamcorderProfile profile = null;
                // Profile preference is 720P, then 480P, then 1080P, then HIGH. If none exists or
                // anything throws, profileSet stays false and the manual MPEG-4/H.264/AAC setup at
                // 15 fps is used.
                if (Build.VERSION.SDK_INT >= 11) {
                    if (CamcorderProfile.hasProfile(CamcorderProfile.QUALITY_720P)) {
                        profile = CamcorderProfile.get(CamcorderProfile.QUALITY_720P);
                    } else if (CamcorderProfile.hasProfile(CamcorderProfile.QUALITY_480P)) {
                        profile = CamcorderProfile.get(CamcorderProfile.QUALITY_480P);
                    } else if (CamcorderProfile.hasProfile(CamcorderProfile.QUALITY_1080P)) {
                        profile = CamcorderProfile.get(CamcorderProfile.QUALITY_1080P);
                    } else if (CamcorderProfile.hasProfile(CamcorderProfile.QUALITY_HIGH)) {
                        profile = CamcorderProfile.get(CamcorderProfile.QUALITY_HIGH);
                    }
                    if (profile!=null){
                        mMediaRecorder.setProfile(profile);
                        profileSet=true;
                    }
                }
            } catch (Exception e1) {
                e1.printStackTrace();
            }
            if (!profileSet){
                mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
                mMediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
                mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
                mMediaRecorder.setVideoFrameRate(15);
            }
            // 2 * 1024 * 1024 = 2,097,152 bits per second. Applied after setProfile, it replaces
            // whatever bitrate the profile chose.
            mMediaRecorder.setVideoEncodingBitRate(2 * 1024 * 1024);
            mMediaRecorder.setPreviewDisplay(mSurfaceHolder.getSurface());
            mMediaRecorder.setOutputFile(url);
        }
    }

    /**
     * Does nothing when a camera is already held, so a new type only takes effect after
     * releaseCamera has cleared cameraRecord.
     */
    void initCamera(int type) {
        if (cameraRecord == null) {
            try {
                cameraRecord = Camera.open(type);
                Camera.Parameters parameters = cameraRecord.getParameters();
                // 获取支持的预览分辨率
                List<Camera.Size> sizeList = parameters.getSupportedPreviewSizes();
                //准备两个空数组用来接收宽高差值
                int[] disparityForWidth = new int[sizeList.size()];
                int[] disparityForHeight = new int[sizeList.size()];

                for (int i = 0; i < sizeList.size(); i++) {
                    int height = sizeList.get(i).height;
                    int width = sizeList.get(i).width;
                    // Preview sizes are landscape, so each size's width is compared with the
                    // screen height and its height with the screen width.
                    disparityForWidth[i] = Math.abs(width - ScreenUtils.getHeight());
                    disparityForHeight[i] = Math.abs(height - ScreenUtils.getWidth());
                }
                //循环比较宽高差值，拿到差值里最小的值
                int tampWidth = disparityForWidth[0];
                int tampHeight = disparityForHeight[0];
                for (int i = 0; i < disparityForWidth.length; i++) {
                    if (disparityForWidth[i] <= tampWidth) {
                        tampWidth = disparityForWidth[i];
                    }
                }
                for (int i = 0; i < disparityForHeight.length; i++) {
                    if (disparityForHeight[i] < tampHeight) {
                        tampHeight = disparityForHeight[i];
                    }
                }
                List<Integer> frameRates = parameters.getSupportedPreviewFrameRates();
                // Takes the last entry of the supported list as the preview frame rate.
                int dstFrameRateRange = frameRates.get(frameRates.size() - 1);
                parameters.setPreviewFrameRate(dstFrameRateRange);
                // 实现设置横竖屏显示
                cameraRecord.setDisplayOrientation(90);
                cameraRecord.setParameters(parameters);
                //通过SurfaceView显示预览画面
                cameraRecord.setPreviewDisplay(mSurfaceHolder);
                cameraRecord.startPreview();
                // Unlocking after the preview has started lets MediaRecorder.setCamera take the
                // camera. reset locks it again.
                cameraRecord.unlock();

            } catch (Exception e) {
                // Any failure releases the half-opened camera, so cameraRecord is null and
                // initMediaRecorder skips building a recorder.
                releaseCamera();
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onClick(View v) {
        // For btn_voice, finishes with result code 111 and no data.
        switch (v.getId()) {
            case R.id.btn_voice:
                setResult(111);
                finish();
                break;
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {

    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // Builds a recorder only when none exists, so repeated size changes do not replace a
        // recorder that is already set up.
        if (mMediaRecorder == null)
            initMediaRecorder();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Reset comes first because it locks the camera through cameraRecord, which releaseCamera
        // then stops and nulls.
        reset();
        releaseCamera();
    }

    void reset() {
        // Does nothing without a recorder. Otherwise it clears both flags, releases and nulls the
        // recorder, and locks the camera back to this process. Any exception is only logged.
        if (mMediaRecorder != null) {
            mReady = false;
            isRecording=false;
            try {
                if (mMediaRecorder != null) {
                    mMediaRecorder.reset();
                    mMediaRecorder.release();
                    mMediaRecorder = null;

                    cameraRecord.lock();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            tv_tips.setVisibility(View.GONE);
        }
    }

    /**
     * Stops the preview and releases the camera, then nulls the field so the next initCamera opens
     * it again. Exceptions are logged.
     */
    void releaseCamera() {
        try {
            if (cameraRecord != null) {
                cameraRecord.stopPreview();
                cameraRecord.release();
                cameraRecord = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }
}
