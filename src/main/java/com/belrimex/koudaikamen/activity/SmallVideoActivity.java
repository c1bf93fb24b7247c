/*
 * Records a short video from the device camera, loops it back for review, and then uploads and
 * publishes it. The camera preview, the recorder and the playback player all share one
 * SurfaceHolder, so the camera is closed before the player takes the surface and reopened after
 * playback ends. Holding the record button unlocks the camera, builds a MediaRecorder and starts
 * it. It also schedules handler messages for the progress ticks and for the time limit. Lifting
 * the button or reaching the limit stops the recorder and starts looped playback. Choosing to use
 * the clip uploads the file, and on success publishes a topic that refers to the returned file id
 * together with the lat and lng values passed in by the caller.
 */
package com.belrimex.koudaikamen.activity;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.ImageFormat;
import android.graphics.Point;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.CamcorderProfile;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belrimex.application.ApiConfig;
import com.belrimex.base.BaseActivity;
import com.belrimex.base.BaseDataResult;
import com.belrimex.bean.FileInfo;
import com.belrimex.koudaikamen.R;
import com.belrimex.ui.RecordedButton;
import com.belrimex.ui.ToastUtils;
import com.belrimex.util.GaoDeUtil;
import com.belrimex.util.LocalData;
import com.belrimex.util.OkHttpClientManager;
import com.squareup.okhttp.Call;
import com.squareup.okhttp.Request;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * State moves through preview, recording and playback, tracked by the isUp and isPlay flags and
 * the non-null camera, recorder and player fields.
 */
public class SmallVideoActivity extends BaseActivity implements View.OnClickListener {
    private SurfaceView surfaceView;
    private TextView tv_tips, tv_tips1;
    private Button btn_retake, btn_use;
    private ImageButton ib_close, ib_qiehuan, ib_light;
    //预览的surface
    private SurfaceHolder mSurfaceHolder;
    //相机
    private Camera mCamera;
    //录制
    private MediaRecorder mMediaRecorder;
    //录制文件路径
    private String url;
    GaoDeUtil gaoDeUtil = new GaoDeUtil();

    //视频文件名
    private String mFilename = System.currentTimeMillis() + "";
    //最大录制时间
    private int maxDuration = 15000;
    /**
     * Hold-to-record button; its progress is measured in milliseconds against maxDuration.
     */
    private RecordedButton rdb;

    /**
     * Panel holding the retake and use buttons, shown only while a recorded clip is playing.
     */
    private LinearLayout ll_finish;
    private MediaPlayer mediaPlayer;
    //0:后置，  1：前置
    protected int mCameraId = 0;

    /**
     * Request code checked in onRequestPermissionsResult; the audio permission request uses code
     * 1, which that method does not act on.
     */
    private static final int REQUEST_CAMERA = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_small_video);
        //请求相机权限
        requestCameraPermission();
        initView();
        // The launching intent must carry an extras bundle; missing lat or lng become empty
        // strings and are sent as-is when publishing.
        mLat = getIntent().getExtras().getString("lat", "");
        mLng = getIntent().getExtras().getString("lng", "");
        int permission = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
        //做出相应的判断根据权限的情况，分别进行 业务代码的执行
        if (permission != PackageManager.PERMISSION_GRANTED) {
            Toast.makeText(this, "您拒绝相机授权,会导致应用无法正常使用，可以在系统设置中重新开启权限", Toast.LENGTH_SHORT).show();
        } else {
            initSurface();
        }


    }

    /**
     * The camera is opened only once the surface exists and released when it is destroyed, so
     * returning from the background reopens whichever camera mCameraId selects.
     */
    private void initSurface() {
        mSurfaceHolder = surfaceView.getHolder();
        mSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        mSurfaceHolder.addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                initCamera(mCameraId);
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                closeCamera();
            }
        });
    }

    //摄像机初始化
    private void initCamera(int mCameraId) {
        // Camera ids 0 and 1 are opened directly; the preview is rotated 90 degrees so it displays
        // upright in portrait.
        mCamera = Camera.open(mCameraId);
        mCamera.setDisplayOrientation(90);
        if (mCamera != null) {
            try {
                Camera.Parameters parameters = mCamera.getParameters();
                //设置预览大小
                Point bestSize = findBestPreviewSizeValue(parameters.getSupportedPreviewSizes());
                // A null size means no suitable entry was found, and the camera's default preview
                // size is kept.
                if (bestSize != null) {
                    parameters.setPreviewSize(bestSize.x, bestSize.y);
                }
                parameters.setPictureFormat(ImageFormat.JPEG);// 设置图片格式
                //设置jpg质量
                parameters.set("jpeg-quality", 90);
                // Continuous video focus is requested only for the back camera and only when the
                // device lists it.
                if (mCameraId == 0 && parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
                    parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
                }
                // Parameters must be applied before the preview is attached and started; any
                // failure here is only logged, leaving the camera open without a preview.
                mCamera.setParameters(parameters);
                mCamera.setPreviewDisplay(mSurfaceHolder);
                mCamera.startPreview();

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Chooses the size with the largest width squared plus height squared, skipping sizes whose
     * height/width is exactly 0.75. For example, 1920x1080 scores 4852800 with an aspect of 0.5625
     * and is accepted, while 1440x1080 has an aspect of 0.75 and is skipped. Because the
     * comparison is >=, a later size with an equal score replaces an earlier one. An empty list,
     * or a list of only 0.75-ratio sizes, returns null.
     */
    protected static Point findBestPreviewSizeValue(List<Camera.Size> sizeList) {

        Camera.Size bestSize = null;
        int digit = 0;
        int aspectRatioWH = 0;

        for (Camera.Size size : sizeList) {
            //选取最适合的尺寸
            int realWidth = size.width;
            int realHeight = size.height;
            int goalDigit = Math.abs(realWidth * realWidth) + Math.abs(realHeight * realHeight);
            float sizeAspect = (float) (1.0 * realHeight / realWidth);
            //排除宽高比为0.75的尺寸
            if (goalDigit >= digit && (sizeAspect != 0.75)) {
                bestSize = size;
                digit = goalDigit;
            }
        }
        if (bestSize != null && bestSize.width > 0 && bestSize.height > 0) {
            return new Point(bestSize.width, bestSize.height);
        }
        return null;
    }

    private void initView() {
        surfaceView = findViewById(R.id.surfaceView);
        tv_tips = findViewById(R.id.tv_tips);
        tv_tips1 = findViewById(R.id.tv_tips1);
        btn_retake = findViewById(R.id.btn_retake);
        btn_use = findViewById(R.id.btn_use);
        ib_close = findViewById(R.id.ib_close);
        ib_qiehuan = findViewById(R.id.ib_qiehuan);
        ib_light = findViewById(R.id.ib_light);
        ll_finish = findViewById(R.id.ll_finish);
        btn_retake.setOnClickListener(this);
        btn_use.setOnClickListener(this);
        ib_close.setOnClickListener(this);
        ib_qiehuan.setOnClickListener(this);
        ib_light.setOnClickListener(this);
        rdb = findViewById(R.id.rdb);
        // The maximum equals maxDuration because the handler adds 30 ms to the progress on each 30
        // ms tick.
        rdb.setMax(maxDuration);
        rdb.setOnGestureListener(new RecordedButton.OnGestureListener() {
            @Override
            public void onClick() {

            }

            // Without audio permission this only asks for it and returns, so the user has to
            // long-press again after granting it.
            @Override
            public void onLongClick() {
                //申请录音权限
                int permission = ContextCompat.checkSelfPermission(SmallVideoActivity.this, Manifest.permission.RECORD_AUDIO);
                //做出相应的判断根据权限的情况，分别进行 业务代码的执行
                if (permission != PackageManager.PERMISSION_GRANTED) {
                    // 如果没有授予该权限，就去提示用户请求
                    ActivityCompat.requestPermissions(SmallVideoActivity.this, new String[]{Manifest.permission.RECORD_AUDIO}, 1);

                } else {
                    if (mCamera == null) {
                        return;
                    }
                    // The camera must be unlocked before MediaRecorder.setCamera can take it over;
                    // switchCamera locks it again before releasing it.
                    mCamera.unlock();
                    initMediaRecorder();
                    if (mMediaRecorder != null) {
                        try {
                            mMediaRecorder.prepare();
                            mMediaRecorder.start();
                        } catch (IOException e) {
                            e.printStackTrace();
                            // A failed prepare releases the recorder and returns before any tick
                            // or timeout is scheduled, so the progress stays at 0.
                            mMediaRecorder.release();
                            mMediaRecorder = null;
                            return;
                        }
                    }
                    // Message 10 drives the progress every 30 ms, and message 20 stops the
                    // recording after maxDuration (15000 ms).
                    mHandler.sendEmptyMessageDelayed(10, 30);
                    mHandler.sendEmptyMessageDelayed(20, maxDuration);
                }
            }

            @Override
            public void onLift() {
                // isUp is false once the timeout has already stopped the recorder, so a lift after
                // that point does nothing.
                if (isUp) {
                    mHandler.removeMessages(20);
                    mHandler.removeMessages(10);
                    try {
                        mMediaRecorder.stop();
                        mMediaRecorder.reset();
                        mMediaRecorder.release();
                        startVideo();//自动进行预览
                    } catch (RuntimeException e) {
                        if (mMediaRecorder != null) {
                            mMediaRecorder.release();
                        }
                        Toast.makeText(SmallVideoActivity.this, "时间太短,请重新录制!", Toast.LENGTH_SHORT).show();
                        pross = 0;
                        rdb.setProgress(0);
                        closeCamera();
                        initCamera(mCameraId);
                    }
                    isUp = true;
                }
            }

            @Override
            public void onOver() {
            }
        });
    }

    /**
     * Elapsed recording time in milliseconds, advanced only by tick messages and cleared on
     * retake, on a failed stop and after publishing.
     */
    public int pross = 0;

    /**
     * Message codes: 10 is a progress tick, 20 is the recording time limit, 1 starts delayed
     * playback, and 0 publishes after a successful upload.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 10:
                    pross += 30;
                    rdb.setProgress(pross);
                    // Each tick schedules the next one, so ticks continue until message 10 is
                    // removed.
                    mHandler.sendEmptyMessageDelayed(10, 30);
                    break;
                case 20:
                    if (isUp) {
                        // Clearing isUp first makes a later onLift skip stopping the recorder a
                        // second time.
                        isUp = false;
                        mHandler.removeMessages(10);
                        mHandler.removeMessages(20);
                        try {
                            mMediaRecorder.stop();
                            mMediaRecorder.reset();
                            mMediaRecorder.release();
                        } catch (Exception e) {
                        }
                        // Playback is started 700 ms after the recorder is released rather than at
                        // once.
                        mHandler.sendEmptyMessageDelayed(1, 700);
                    }
                    break;
                case 30:
                    initSurface();
                    break;
                case 1:
                    startVideo();//自动进行预览

                    break;
                case 0:
                    // Sent from the upload callback, so publishing runs through this handler.
                    MyVideo();

                    break;

            }
        }
    };

    //播放录制好的视频
    private void startVideo() {
        isUp = true;
        isPlay = true;
        ll_finish.setVisibility(View.VISIBLE);
        rdb.setVisibility(View.GONE);
        // The camera must give up the surface before the player draws on the same holder.
        closeCamera();
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
        }
        // Any existing player is released before MediaPlayer.create returns a new one for the
        // recorded file.
        mediaPlayer.reset();
        mediaPlayer.release();
        Uri uri = Uri.parse(url);
        mediaPlayer = MediaPlayer.create(this, uri);
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mediaPlayer.setDisplay(mSurfaceHolder);
        try {
            mediaPlayer.prepare();
        } catch (Exception e) {
            e.printStackTrace();
        }
        mediaPlayer.start();
        // Restarting from position 0 on completion keeps the clip looping until retake or publish
        // releases the player.
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            //播放结束后从头循环播放
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                mediaPlayer.seekTo(0);
                mediaPlayer.start();

            }
        });

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Acts only on the camera request and only when the surface has not been set up yet, so a
        // grant after onCreate already ran initSurface changes nothing.
        if (requestCode == REQUEST_CAMERA && mSurfaceHolder == null && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            initSurface();
            // If the surface already exists, surfaceCreated may not be delivered to the newly
            // added callback, so the camera is opened here directly.
            if (mSurfaceHolder.getSurface().isValid()) {
                initCamera(mCameraId);
            }
        }
    }

    //权限申请申请权限
    private void requestCameraPermission() {
        // Both branches make the same request; the rationale check does not change the outcome.
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
            //权限申请
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA);

        } else {
            // 否则，直接请求该权限。
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA);
        }
    }

    //前置或后置摄像头切换
    public void switchCamera() {
        // Switching is allowed only during preview; lock takes the camera back from any recorder
        // before it is released, then the id flips between 0 and 1.
        if (isPlay == false && mCamera != null) {
            mCamera.lock();
            closeCamera();
            if (mCameraId == 0) {
                mCameraId = 1;
                initCamera(mCameraId);
            } else {
                mCameraId = 0;
                initCamera(mCameraId);
            }
        }
    }

    // 关闭并释放相机
    private void closeCamera() {
        if (mCamera != null) {
            mCamera.stopPreview();// 停掉原来摄像头的预览
            mCamera.release();
        }
        // Cleared unconditionally so that later null checks on mCamera reflect the closed state.
        mCamera = null;
    }

    /**
     * True while a recorded clip is looping; it blocks camera switching and the flash toggle.
     */
    private boolean isPlay = false;

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_retake:
                //预览结束后重新录制
                mediaPlayer.stop();
                mediaPlayer.reset();
                mediaPlayer.release();
                mediaPlayer = null;
                pross = 0;
                rdb.setProgress(0);
                initCamera(mCameraId);
                rdb.setVisibility(View.VISIBLE);
                ll_finish.setVisibility(View.GONE);
                isPlay = false;
                break;
            case R.id.btn_use:
                // The dialog is dismissed by the upload error path, by a failed upload response,
                // or when publishing finishes.
                getlDialog().show();
                try {
                    upLoadFile(url);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                break;
            case R.id.ib_close:
                finish();
                break;
            case R.id.ib_qiehuan:
                switchCamera();
                break;
            case R.id.ib_light:
                //开启闪光灯
                light();
                break;
        }
    }

    public String videoPath;
    /**
     * Id returned by the upload, sent as the source of the published topic.
     */
    private String videoId;
    private String mLat, mLng;

    /**
     * Handle to the pending upload request.
     */
    private Call call;

    //切换闪光灯
    private void light() {
        if (isPlay == false) {
            // The flash is handled only for the back camera; the icon follows the state
            // changeFlash returns.
            if (mCameraId == 0) {
                boolean isFlashOn = changeFlash();
                if (isFlashOn == false) {
                    ib_light.setImageResource(R.drawable.sgd);
                } else {
                    ib_light.setImageResource(R.drawable.sgd_1);
                }
            }
        }
    }

    /**
     * 判断是否有闪光灯
     *
     * @return false:没有
     */
    public boolean flashEnable() {
        // True only when the device reports a camera flash and the back camera is selected.
        if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH) && mCameraId == 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 改变闪光灯模式
     *
     * @return false:关闭， true：打开
     */
    public boolean changeFlash() {
        // Toggles between torch and off by reading the current mode; without a flash or an open
        // camera it reports off without changing anything.
        boolean flashOn;
        if (flashEnable() && mCamera != null) {
            Camera.Parameters params = mCamera.getParameters();
            if (Camera.Parameters.FLASH_MODE_TORCH.equals(params.getFlashMode())) {
                params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                flashOn = false;
            } else {
                params.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                flashOn = true;
            }
            mCamera.setParameters(params);
        } else {
            flashOn = false;
        }
        return flashOn;
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pending ticks, timeouts and delayed playback are removed before the player, recorder and
        // camera are released, so no message touches them afterwards.
        mHandler.removeCallbacksAndMessages(null);
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        if (mMediaRecorder != null) {
            mMediaRecorder.release();
            mMediaRecorder = null;
        }
        closeCamera();
    }

    //配置MediaRecorder()
    private void initMediaRecorder() {
        // mFilename is fixed when the activity is created, so every recording in one activity
        // instance writes to the same path and a retake overwrites the previous file.
        url = ApiConfig.CACHE_VD_PATH + mFilename + ".mp4";
        if(!new File(url).getParentFile().exists()){
            new File(url).getParentFile().mkdirs();
        }
        if (mCamera != null) {
            mMediaRecorder = new MediaRecorder();// 创建mediarecorder对象
            mMediaRecorder.reset();
            // MediaRecorder requires this order: camera and sources first, then the output format
            // and encoders, then the output file, then prepare in onLongClick.
            mMediaRecorder.setCamera(mCamera);
            // 这两项需要放在setOutputFormat之前
            mMediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
            mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.DEFAULT);
            //视频旋转角度设置param degrees 视频旋转角度（0,90,180,270）
            //设置后置或前置摄像头录制的视频才是正方向的
            if (mCameraId == 0) {
                // Rotation hints of 90 degrees for the back camera and 270 for the front camera
                // make the saved video play upright.
                mMediaRecorder.setOrientationHint(90);
            } else {
                mMediaRecorder.setOrientationHint(270);
            }
            boolean mProfileSet = false;
            try {
                CamcorderProfile profile = null;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    // Profiles are tried in the order 720P, 480P, 1080P, HIGH; a device with only
                    // 480P and 1080P ends up with 480P.
                    if (CamcorderProfile.hasProfile(CamcorderProfile.QUALITY_720P)) {
                        profile = CamcorderProfile.get(CamcorderProfile.QUALITY_720P);
                    } else if (CamcorderProfile.hasProfile(CamcorderProfile.QUALITY_480P)) {
                        profile = CamcorderProfile.get(CamcorderProfile.QUALITY_480P);
                    } else if (CamcorderProfile.hasProfile(CamcorderProfile.QUALITY_1080P)) {
                        profile = CamcorderProfile.get(CamcorderProfile.QUALITY_1080P);
                    } else if (CamcorderProfile.hasProfile(CamcorderProfile.QUALITY_HIGH)) {
                        profile = CamcorderProfile.get(CamcorderProfile.QUALITY_HIGH);
                    }
                    if (profile != null) {
                        mMediaRecorder.setProfile(profile);
                        mProfileSet = true;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // If no profile was available or setting it failed, the MP4 format, H264 and AAC
            // encoders, and 15 fps are set by hand.
            if (!mProfileSet) {
                mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);// 输出格式为MP4
                mMediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);// 视频编码H264
                mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);// 音频编码AAC
                mMediaRecorder.setVideoFrameRate(15);
            }
            // Set after the profile, so this 2 * 1024 * 1024 = 2097152 bits per second replaces
            // the profile's video bitrate.
            mMediaRecorder.setVideoEncodingBitRate(2 * 1024 * 1024);
            mMediaRecorder.setPreviewDisplay(mSurfaceHolder.getSurface());// 预览输出

            mMediaRecorder.setOutputFile(url);

        }
    }

    /**
     * Posts the recorded file as the multipart field files with no other parameters. An error code
     * of "0" stores the returned path and id and triggers publishing through message 0. Any other
     * code shows the code and clears videoPath.
     */
    protected void upLoadFile(String filepath) throws IOException {

        OkHttpClientManager.Param[] param = {};
        call = OkHttpClientManager.postAsyn("https://api.example/mkm/api/common/upload", new OkHttpClientManager.ResultCallback<BaseDataResult<FileInfo>>() {
            @Override
            public void onError(com.squareup.okhttp.Request request, Exception e) {
                // On a network error the dialog is closed and the clip stays on screen, so the
                // user can press use again.
                getlDialog().dismiss();
            }

            @Override
            public void onResponse(BaseDataResult<FileInfo> response) {
                btn_use.setClickable(true);
                if (response != null) {

                    String status = response.getErrorCode();
                    String msg = response.getErrorMsg();
                    if (response.getErrorCode().equals("0")) {
                        videoPath = response.getData().getPath();
                        videoId = response.getData().getId();
                        mHandler.sendEmptyMessage(0);//发布视频判定

                    } else {
                        ToastUtils.show("文件上传失败", status);
                        videoPath = null;
                        getlDialog().dismiss();
                    }
                }
            }
        }, new File(filepath), "files", param);

    }

    //我的视频发布
    private void MyVideo() {
        // Builds the publish form from the stored login token, type 3, the uploaded file id as
        // source, a fixed text, and the caller's coordinates.
        Map<String, String> templateMap = new HashMap<String, String>();
        templateMap.put("token", LocalData.getInstance().getUserLoginInfo().getToken());
        templateMap.put("type", "3");
        templateMap.put("source", videoId);
        templateMap.put("content", "我上传了视频");
        templateMap.put("lng", mLng);
        templateMap.put("lat", mLat);

        OkHttpClientManager.postAsyn("https://api.example/mkm/api/social/addTopic", new OkHttpClientManager.ResultCallback<BaseDataResult>() {
            @Override
            public void onError(com.squareup.okhttp.Request request, Exception e) {
                btn_use.setClickable(true);
                getlDialog().dismiss();
            }

            @Override
            public void onResponse(BaseDataResult response) {
                getlDialog().dismiss();
                btn_use.setClickable(true);
                String status = response.getErrorCode();
                String msg = response.getErrorMsg();
                // On success the screen returns to recording state exactly as retake does: the
                // player is released, the progress is cleared and the camera is reopened.
                if (status.equals("0")) {
                    //成功
                    ToastUtils.show("发布成功!");
                    mediaPlayer.stop();
                    mediaPlayer.reset();
                    mediaPlayer.release();
                    mediaPlayer = null;
                    pross = 0;
                    rdb.setProgress(0);
                    initCamera(mCameraId);
                    rdb.setVisibility(View.VISIBLE);
                    ll_finish.setVisibility(View.GONE);
                    isPlay = false;
                } else {
                    //失败
                    ToastUtils.show(msg, status);
                }
            }
        }, templateMap);
    }


    /**
     * True unless the time limit has stopped the recording; startVideo and onLift set it back to
     * true.
     */
    private boolean isUp = true;

}
