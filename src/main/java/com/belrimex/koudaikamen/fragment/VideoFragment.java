/*
 * Shows a camera preview on a SurfaceView and records an MP4 clip while the record button is held,
 * then reports the file path through ICallBack. When the surface comes up, surfaceChanged calls
 * initMediaRecorder, which opens the camera through initCamera and configures a MediaRecorder. A
 * long press prepares and starts the recorder and drives a 100 ms progress tick. Release, cancel,
 * surface loss or the tick reaching its limit tear everything down with reset followed by
 * releaseCamera, and most of these paths then rebuild with initMediaRecorder so the next press
 * finds a ready recorder. The flags mReady, isRecording, isMax and isBegin are shared by the
 * long-press, tick and touch handlers and decide whether a release keeps the clip or drops it.
 */
package com.belrimex.koudaikamen.fragment;

import android.graphics.ImageFormat;
import android.graphics.Point;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrimex.application.ApiConfig;
import com.belrimex.application.BaseApplication;
import com.belrimex.koudaikamen.R;
import com.belrimex.ui.CircleProgressView2;
import com.belrimex.util.NoDoubleClickListener;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class VideoFragment extends BaseFragment implements View.OnClickListener, SurfaceHolder.Callback {

    /**
     * Set by setUserVisibleHint; lets onCreateView set up the surface when the page was already
     * visible before its view existed.
     */
    private boolean isVisable = false;

    private SurfaceView mSurfaceView;
    private SurfaceHolder mSurfaceHolder;
    private MediaRecorder mMediaRecorder;
    private Camera cameraRecord;

    private String fileName;
    private TextView tv_tips, tv_tips1;
    private File file;
    /**
     * mReady true means a release keeps the clip; reset clears it, and so does sliding the finger
     * above the button. isRecording marks that start() succeeded and is cleared by reset.
     */
    boolean mReady, isRecording;

    private ImageView iv_qiehuan;
    public Button btn_video;
    CircleProgressView2 circleProgressbar;
    View view;

    private ICallBack callBack;

    /**
     * Stores fileName in the arguments Bundle under "fileName", which onCreate reads back; it
     * becomes the base name of the .mp4 built in initMediaRecorder.
     */
    public static VideoFragment getInstance(String fileName) {
        VideoFragment voiceFragment = new VideoFragment();
        Bundle b = new Bundle();
        b.putString("fileName", fileName);
        voiceFragment.setArguments(b);
        return voiceFragment;
    }

    public void setCallback(ICallBack handle) {
        this.callBack = handle;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle b = getArguments();
        if (b != null) {
            fileName = b.getString("fileName");
        }

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.activity_publish_video1, container, false);
        initView(view);
        // setUserVisibleHint can arrive before the view exists, while mSurfaceView is still null,
        // so the surface setup is repeated here.
        if (isVisable) {
            setmSurfaceView();
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Drops any recorder left in progress when the fragment comes back and builds a fresh one,
        // since the kept surface will not call surfaceChanged again.
        if (mMediaRecorder != null) {
            reset();
            releaseCamera();
            initMediaRecorder();
        }
    }

    /**
     * Makes the delayed runnable in setUserVisibleHint call setmSurfaceView only the first time
     * the page becomes visible.
     */
    private boolean isFirst = true;

    @Override
    public void setUserVisibleHint(final boolean isVisibleToUser) {
        if (isVisibleToUser) {
            isVisable = true;

            // The 50 ms delay gives the view time to be created first. Later visibility changes
            // only show the SurfaceView again. Hiding it in the else branch lets its surface be
            // destroyed, which releases the recorder and camera through surfaceDestroyed.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (isFirst) {
                        isFirst = false;
                        setmSurfaceView();
                    }
                    if (mSurfaceView != null) {
                        if (mSurfaceView.getVisibility() != View.VISIBLE) {
                            mSurfaceView.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }, 50);
        } else {
            isVisable = false;
            if (mSurfaceView != null) mSurfaceView.setVisibility(View.INVISIBLE);
        }
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * Stretches the SurfaceView to the screen height and registers this fragment as the holder
     * callback, so surface events drive recorder setup and teardown. The INVISIBLE then VISIBLE
     * toggle re-shows the view so its surface comes up and surfaceChanged runs.
     */
    void setmSurfaceView() {
        if (mSurfaceView != null) {
            ViewGroup.LayoutParams layoutParams = mSurfaceView.getLayoutParams();
            layoutParams.height = getResources().getDisplayMetrics().heightPixels;
            mSurfaceHolder = mSurfaceView.getHolder();
            mSurfaceHolder.addCallback(this);
            mSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
            mSurfaceView.setVisibility(View.INVISIBLE);
            mSurfaceView.setVisibility(View.VISIBLE);
        }
    }

    public void setCircleProgressbar(CircleProgressView2 circleProgressbar1) {
        circleProgressbar = circleProgressbar1;
    }

    private void initView(View view) {
        mSurfaceView = (SurfaceView) view.findViewById(R.id.surfaceView);

        tv_tips = (TextView) view.findViewById(R.id.tv_tips);
        tv_tips1 = (TextView) view.findViewById(R.id.tv_tips1);
        btn_video = (Button) view.findViewById(R.id.btn_video);

        btn_video.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                // The long press starts a clip: it clears isMax and arms isBegin so the tick and
                // the release handler start from a fresh state.
                mReady = true;
                isMax = false;
                isBegin = true;
                tv_tips.setVisibility(View.VISIBLE);

                if (mReady) {
                    mReady = false;
                    try {
                        // prepare() and start() use the recorder configured by initMediaRecorder.
                        // If it is null or cannot start, the exception is printed and mReady stays
                        // false, so the release stops without reporting.
                        mMediaRecorder.prepare();
                        mMediaRecorder.start();
                        mReady = true;
                        isRecording = true;
                        progress = 0;
                        // Progress tick: each run shows the current value, then advances it by 1
                        // and runs again 100 ms later. It shows the values 0 through 100, so on
                        // the 101st run, about 10.1 s after start, progress becomes 101 and
                        // setBegin ends the clip with isMax set.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                circleProgressbar.setProgressNotInUiThread(progress);
                                progress++;
                                if (progress > 100) {
                                    isMax = true;
                                    setBegin();
                                } else {
                                    handler.postDelayed(this, 100);
                                }
                            }
                        }, 100);
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                return false;
            }
        });
        // Screen position of the record button; location[1], its top edge, is the threshold for
        // the slide-up gesture in onToucher. The button may not be laid out yet at this point, so
        // setLocation can refresh the value later.
        location = new int[2];
        btn_video.getLocationOnScreen(location);
        // Every touch is forwarded to onToucher; returning false lets the button still detect the
        // long press.
        btn_video.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                onToucher(view, event);
                return false;
            }
        });
        iv_qiehuan = (ImageView) view.findViewById(R.id.iv_qiehuan);

        iv_qiehuan.setTag("0");
        iv_qiehuan.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View view) {
                try {
                    // The tag flips between "0" and "1" and type follows it, so each click swaps
                    // between camera id 0 and camera id 1.
                    iv_qiehuan.setTag(iv_qiehuan.getTag().equals("0") ? "1" : "0");
                    type = iv_qiehuan.getTag().equals("0") ? 0 : 1;
                    // Hiding the SurfaceView destroys its surface, so surfaceDestroyed releases
                    // the recorder and camera. Showing it again 500 ms later brings
                    // surfaceChanged, which rebuilds both with the new type.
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
     * Turns the torch on or off on the camera the recorder uses. The camera is kept unlocked for
     * MediaRecorder, so it is locked for setParameters and then unlocked to hand it back; failures
     * are printed and ignored.
     */
    public void setLight(boolean isOpen) {
        if (parameters != null && cameraRecord != null) {
            try {
                cameraRecord.lock();
                parameters.setFlashMode(isOpen ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF);
                cameraRecord.setParameters(parameters);
                cameraRecord.unlock();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Read in initCamera and kept for setLight and for the flash check in surfaceChanged.
     */
    Camera.Parameters parameters;
    /**
     * One handler carries both the progress tick and the delayed visibility runnable;
     * removeCallbacksAndMessages(null) in onToucher clears both.
     */
    Handler handler = new Handler();
    boolean isMax;
    boolean isBegin = true;
    String url;
    /**
     * Value fed to circleProgressbar, reset to 0 at each start and ending at 101.
     */
    int progress;

    int[] location;

    /**
     * Refreshes location from another view, such as a laid-out button, so the slide-up threshold
     * matches its real screen position.
     */
    public void setLocation(View btn) {
        btn.getLocationOnScreen(location);
    }

    int time;

    /**
     * Called when the 10-second limit is reached. The camera and recorder are rebuilt for the next
     * press, then the finished clip is reported.
     */
    void setBegin() {
        isBegin = false;
        reset();
        releaseCamera();
        initMediaRecorder();
        // The path reported is the one initMediaRecorder has just rebuilt from fileName. While
        // fileName stays the same it equals the clip just written; url is then emptied.
        if (callBack != null) {
            callBack.handle(url);
            url = "";
        }
        tv_tips.setVisibility(View.GONE);
        tv_tips1.setVisibility(View.GONE);
    }

    public void onToucher(View v, MotionEvent event) {
        if (isMax && isBegin) return;
        int action = event.getAction();
        int y = (int) event.getRawY();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                break;
            case MotionEvent.ACTION_UP:
                // Stops the progress tick first so it cannot call setBegin after this release has
                // been handled.
                handler.removeCallbacksAndMessages(null);
                // When the tick has already ended the clip, setBegin has done the teardown and the
                // report, so nothing more happens.
                if (isMax) return;
                // mReady still true means the finger was lifted on or below the button's top edge.
                // The recorder is released to finish the file, the camera is rebuilt for the next
                // press and the path goes to the callback.
                if (mReady) {
                    reset();
                    releaseCamera();
                    initMediaRecorder();
                    if (callBack != null) {
                        callBack.handle(url);
                        url = "";
                    }
                } else {
                    // The finger was slid up, or no clip started: the tips are hidden, a running
                    // recording is stopped without being reported, and the progress ring returns
                    // to 0.
                    tv_tips.setVisibility(View.GONE);
                    tv_tips1.setVisibility(View.GONE);
                    if (isRecording) {
                        reset();
                        releaseCamera();
                        initMediaRecorder();
                    }
                    circleProgressbar.setProgressNotInUiThread(0);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Slide tracking matters only while recording.
                if (!isRecording) return;
                // Raw y is in screen coordinates, like location[1]. With the button's top at 1500
                // px, a finger at 1400 px clears mReady and shows tv_tips1, and moving back to
                // 1600 px sets mReady again, so only the last position before release counts.
                if (y < location[1]) {// 上划
                    mReady = false;
                    tv_tips.setVisibility(View.GONE);
                    tv_tips1.setVisibility(View.VISIBLE);
                } else {
                    mReady = true;
                    tv_tips.setVisibility(View.VISIBLE);
                    tv_tips1.setVisibility(View.GONE);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                circleProgressbar.setProgressNotInUiThread(0);
                handler.removeCallbacksAndMessages(null);
                // Cancel always resets the ring. Unless the tick has already finished the clip,
                // the recording is stopped and the camera rebuilt without a report.
                if (isMax) return;
                reset();
                releaseCamera();
                initMediaRecorder();
                tv_tips.setVisibility(View.GONE);
                tv_tips1.setVisibility(View.GONE);
                break;
        }

    }

    int type = 0;

    /**
     * Sets the camera id for the next initCamera. With isChange it hides the SurfaceView, which
     * tears down the recorder and camera, then shows it 300 ms later and opens the camera with the
     * new id.
     */
    public void setType(final int type, boolean isChange) {
        this.type = type;
        if (isChange) {
            mSurfaceView.setVisibility(View.INVISIBLE);
            mSurfaceView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mSurfaceView.setVisibility(View.VISIBLE);
                    // initCamera does nothing while a camera is still open.
                    initCamera(type);
                }
            }, 300);
        }
    }


    /**
     * Builds the next recording setup. A recorder is created only when initCamera leaves an open
     * camera; otherwise mMediaRecorder keeps its previous value, which is null after reset.
     */
    private void initMediaRecorder() {
        mSurfaceView.setVisibility(View.VISIBLE);
        // The output path is rebuilt on each call from ApiConfig.CACHE_VD_PATH and fileName, so
        // every clip from one fragment goes to the same file; missing parent directories are
        // created first.
        url = ApiConfig.CACHE_VD_PATH + fileName + ".mp4";
        File sdCardFile = new File(url);
        File parentFile = sdCardFile.getParentFile();
        if (!parentFile.exists()) parentFile.mkdirs();

        initCamera(type);

        // MediaRecorder setup runs in this order: camera and sources first, then a profile or an
        // output format with encoders, then bit rate, preview surface and output file. prepare()
        // and start() come later, in the long-press handler.
        if (cameraRecord != null) {
            mMediaRecorder = new MediaRecorder();
            mMediaRecorder.reset();
            mMediaRecorder.setCamera(cameraRecord);
            mMediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
            mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.DEFAULT);
            // Orientation hint for the file: 90 degrees for camera id 0 and 270 for the other id,
            // to go with the portrait preview rotation set in initCamera.
            if (type == 0){
                mMediaRecorder.setOrientationHint(90);
            } else {
                mMediaRecorder.setOrientationHint(270);
            }
            boolean canProfile = false;
            try {
                CamcorderProfile profile = null;
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
                    // Picks the first available profile in the order 720P, 480P, 1080P, HIGH. If
                    // none is found or setProfile throws, canProfile stays false and the manual
                    // MPEG-4, H.264 and AAC settings at 15 fps are used instead.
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
                        canProfile = true;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (!canProfile) {
                //设置输出格式
                mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
                //设置视频编码
                mMediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
                //设置音频编码
                mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
                //设置视频文件帧速率
                mMediaRecorder.setVideoFrameRate(15);
            }
            //设置编码比特率，设置越大， 视频也就越清晰
            mMediaRecorder.setVideoEncodingBitRate(2 * 1024 * 1024);
            // The bit rate just set, 2 * 1024 * 1024 = 2,097,152 bits per second, comes after the
            // profile and so replaces the profile's own rate. The preview uses mSurfaceHolder,
            // which setmSurfaceView must have assigned first.
            mMediaRecorder.setPreviewDisplay(mSurfaceHolder.getSurface());
            mMediaRecorder.setOutputFile(url);
        }


    }

    /**
     * Returns the largest preview size by width² + height², skipping any size whose height/width
     * ratio is exactly 0.75. Given 1920x1080 (sum 4,852,800, ratio 0.5625) and 1440x1080 (ratio
     * 0.75), 1920x1080 is chosen. Because the test is >=, a later size with an equal sum replaces
     * an earlier one. An empty list, or one whose sizes all have ratio 0.75, gives null.
     */
    protected static Point findBestPreviewSizeValue(List<Camera.Size> mRawSupportedSizes) {
        int bestX = 0;
        int bestY = 0;
        int size = 0;
        for (Camera.Size nowSize : mRawSupportedSizes) {
            int x = nowSize.width;// 获取宽高
            int y = nowSize.height;
            int u = Math.abs(x * x) + Math.abs(y * y);
            float m = (float) (y * 1.0 / x);
            if (u >= size && m != 0.75) {
                bestX = x;
                bestY = y;
                size = u;
            }
        }
        if (bestX > 0 && bestY > 0) {
            return new Point(bestX, bestY);
        }
        return null;
    }

    /**
     * Opens camera id type only when no camera is open. It sets the chosen preview size,
     * continuous-video focus when supported and a 90 degree display rotation, then starts the
     * preview on mSurfaceHolder. The final unlock hands the camera to MediaRecorder.setCamera. Any
     * failure releases the camera, leaving cameraRecord null so no recorder is built.
     */
    void initCamera(int type) {
        if (cameraRecord == null) {
            try {

                cameraRecord = Camera.open(type);
                parameters = cameraRecord.getParameters();

                List<Camera.Size> sizeList = parameters.getSupportedPreviewSizes();
                Point bestPreviewSizeValue1 = findBestPreviewSizeValue(sizeList);
                if (bestPreviewSizeValue1 != null) {

                    parameters.setPreviewSize(bestPreviewSizeValue1.x, bestPreviewSizeValue1.y);
                    cameraRecord.setParameters(parameters);
                }

                parameters.setPictureFormat(ImageFormat.JPEG);
                /***预览旋转90度，适应竖屏***/
                cameraRecord.setDisplayOrientation(90);
                List<String> focusModes = parameters.getSupportedFocusModes();
                if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
                    parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
                }
                cameraRecord.setParameters(parameters);
                cameraRecord.setPreviewDisplay(mSurfaceHolder);
                cameraRecord.startPreview();
                cameraRecord.unlock();
            } catch (Exception e) {
                this.releaseCamera();
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_voice:
                if (callBack != null) {
                    callBack.handle(url);
                    url = "";
                }
                break;
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {

    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // Builds a recorder only when none exists, so repeated size changes keep the current one.
        if (mMediaRecorder == null) {
            initMediaRecorder();
        }
        // A null flash mode means the camera has no flash; the callback then gets "off", the same
        // string releaseCamera sends.
        if (parameters != null && parameters.getFlashMode() == null && callBack != null) {
            callBack.handle("off");
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Losing the surface stops everything; the rebuild happens in surfaceChanged once a
        // surface returns.
        reset();
        releaseCamera();

    }

    /**
     * Releases the recorder, relocks the camera it was using and clears mReady and isRecording; it
     * does nothing when no recorder exists. Every caller in this class runs releaseCamera right
     * after it.
     */
    void reset() {
        if (mMediaRecorder != null) {
            mReady = false;
            isRecording = false;
            try {
                if (mMediaRecorder != null) {
                    mMediaRecorder.reset();  // clear recorder configuration
                    mMediaRecorder.release(); // release the recorder object
                    mMediaRecorder = null;
                    cameraRecord.lock();         // lock camera for later use
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            tv_tips.setVisibility(View.GONE);
        }
    }


    /**
     * Stops the preview, releases the camera and sends "off" to the callback each time a camera is
     * actually released. Errors are printed, and cameraRecord may then stay set.
     */
    void releaseCamera() {
        try {

            if (cameraRecord != null) {
                cameraRecord.stopPreview();
                cameraRecord.release();        // release the camera for other applications
                cameraRecord = null;
                if (callBack != null) {
                    callBack.handle("off");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Picks a picture size for the screen size in BaseApplication.w and h, comparing screen width
     * with each size's height and screen height with its width, as for a portrait screen. An exact
     * match wins; otherwise it takes the first size with the smallest |(w - height) + (h -
     * width)|. For a 1080x1920 screen, 1280x720 scores 360 + 640 = 1000 and 2048x1152 scores -72 -
     * 128 → 200, so 2048x1152 wins. The result is cached in index.
     */
    private Camera.Size getPictureSize() {
        List<Camera.Size> list = parameters.getSupportedPictureSizes();
        if (index == -1) {
            int width = BaseApplication.w;
            int height = BaseApplication.h;
            int m, n;
            ArrayList<Integer> Index = new ArrayList<>();
            for (int i = 0; i < list.size(); i++) {
                m = width - list.get(i).height;
                n = height - list.get(i).width;
                if (Math.abs(m) == 0 && Math.abs(n) == 0) {
                    index = i;
                    break;
                }

            }
            if (index == -1) {
                for (int i = 0; i < list.size(); i++) {
                    m = width - list.get(i).height;
                    n = height - list.get(i).width;
                    Index.add(Math.abs(m + n));
                }
                Collections.sort(Index);
                for (int i = 0; i < list.size(); i++) {
                    m = width - list.get(i).height;
                    n = height - list.get(i).width;
                    if (Math.abs(m + n) == Index.get(0)) {
                        index = i;
                        break;
                    }

                }
            }
            return list.get(index);
        } else {
            return list.get(index);
        }
    }

    /**
     * -1 means no picture size has been chosen yet.
     */
    int index = -1;

    /**
     * Receives either the path of a finished clip or "off" when the camera is released or has no
     * flash; url is emptied after each path report.
     */
    public interface ICallBack {
        void handle(String type);
    }

}
