/*
 * Runs a camera capture page on the android.hardware.Camera API, with the camera tied to the
 * SurfaceView's surface. surfaceCreated opens the camera chosen by type, surfaceChanged sets
 * picture and preview size, frame rate, focus and flash and then starts the preview, and
 * surfaceDestroyed releases the camera. Making the surface invisible and visible again drives that
 * cycle, both when the page is shown and when setType switches cameras. A capture passes through
 * the NoDoubleClickListener to MyPictureCallback, which saves a rotated JPEG and reports its path
 * to ICallBack as uncompressed. It then compresses the file on a worker thread and reports the
 * same path again, as compressed, through the main-thread handler.
 */
package com.belrimex.koudaikamen.fragment;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.belrimex.application.ApiConfig;
import com.belrimex.application.BaseApplication;
import com.belrimex.koudaikamen.R;
import com.belrimex.util.FileUtils;
import com.belrimex.util.NoDoubleClickListener;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class TakePicFragment extends BaseFragment {


    SurfaceView mSurfaceView;

    private Button takepicture;
    private ImageView iv;

    private View layout;

    private Camera camera;// 定义系统所用的照相机
    private Camera.Parameters parameters = null;// 相机参数
    Bundle bundle = null;// 声明一个Bundle对象，用来存储照片信息
    /**
     * Set to true in onCreateView so that the next visible hint attaches the surface callback
     * exactly once.
     */
    private boolean isTwice = false;

    public static TakePicFragment getInstance(String fileName) {
        TakePicFragment instance = new TakePicFragment();
        Bundle args = new Bundle();
        args.putString("fileName", fileName);
        instance.setArguments(args);
        return instance;
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_takepic, container, false);
        initView();

        isTwice = true;

        return view;
    }

    /**
     * A SurfaceView that is not VISIBLE loses its surface, so hiding it releases the camera
     * through surfaceDestroyed, and showing it 50 ms later reopens the camera through
     * surfaceCreated.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        if (isVisibleToUser) {
            if (isTwice) {
                setmSurfaceView();
                isTwice = false;
            }
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mSurfaceView != null && mSurfaceView.getVisibility() != View.VISIBLE) {
                        mSurfaceView.setVisibility(View.VISIBLE);
                    }
                }
            }, 50);

        } else {
            if (mSurfaceView != null)
                mSurfaceView.setVisibility(View.INVISIBLE);

        }

        // The captured-image overlay is hidden both when the page is shown and when it is hidden.
        if (iv != null) {
            iv.setVisibility(View.GONE);
        }
        super.setUserVisibleHint(isVisibleToUser);
    }

    void initView() {


        layout = view.findViewById(R.id.buttonLayout);

        mSurfaceView = (SurfaceView) view.findViewById(R.id.surfaceView);
        takepicture = (Button) view.findViewById(R.id.takepicture);
        takepicture.setOnClickListener(listener);

        iv = (ImageView) view.findViewById(R.id.iv);


    }

    public void setIv(String path) {

        if (iv != null) {
            if (path == null) {
                iv.setVisibility(View.GONE);
            } else {
                iv.setVisibility(View.VISIBLE);
                ImageLoader.getInstance().displayImage("file://" + path, iv);

            }
        }

    }


    /**
     * Going through the button means the repeat-click guard of NoDoubleClickListener also covers
     * captures started from code.
     */
    public void takepicture() {
        takepicture.performClick();
    }


    void setmSurfaceView() {
        if (mSurfaceView != null) {
            mSurfaceView.getHolder().setKeepScreenOn(true);// 屏幕常亮
            mSurfaceView.getHolder().addCallback(new SurfaceCallback());// 为SurfaceView的句柄添加一个回调函数
            mSurfaceView.setVisibility(View.INVISIBLE);
            mSurfaceView.setVisibility(View.VISIBLE);
        }

    }

    /**
     * 预览回调
     */
    private final class SurfaceCallback implements SurfaceHolder.Callback {

        /**
         * Needs the camera opened in surfaceCreated; if the open failed, the null camera throws
         * here and the outer catch skips the whole configuration.
         */
        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width,
                                   int height) {
            try {
                parameters = camera.getParameters(); // 获取各项参数
                // getPictureSize reads the parameters field, so it must be assigned on the line
                // above first.
                Camera.Size cameraSize = getPictureSize();
                int previewHeight = cameraSize.height; // 获取预览大小
                int previewWidth = cameraSize.width;
                parameters.setPictureFormat(ImageFormat.JPEG);
                // 吧宽高放到这个位置
                try {
                    // The chosen picture size is reused as the preview size, and a size the driver
                    // rejects is caught so configuration can continue.
                    parameters.setPreviewSize(previewWidth, previewHeight);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                List<Integer> framerates = parameters.getSupportedPreviewFrameRates();
                // The last entry of the supported frame rates is used; an empty list throws and
                // the outer catch abandons the setup before the preview starts.
                int frameRate = framerates.get(framerates.size() - 1);
        /*·将预览的fps添加进去*/
                parameters.setPreviewFrameRate(frameRate);
                parameters.setPictureSize(previewWidth, previewHeight);


                // 设置对焦类型
                String mode = Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO;
                if (parameters.getSupportedFocusModes().contains(mode)) {
                    parameters.setFocusMode(mode);
                }
                // 恢复已选择的闪光灯模式
                if (TakePicFragment.this.mode != null && callBack != null) {
                    parameters.setFlashMode(TakePicFragment.this.mode);

                    callBack.handle(TakePicFragment.this.mode);

                }
                camera.setParameters(parameters);
                camera.startPreview();


                // getFlashMode returns null on a camera without flash support, which is reported
                // to the callback as "off".
                if (parameters.getFlashMode() == null && callBack != null) {
                    callBack.handle("off");
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            try {
                // type is passed straight in as the camera id; setType documents 0 as the rear
                // camera and 1 as the front camera.
                camera = Camera.open(type);
                camera.setDisplayOrientation(getPreviewDegree(getActivity()));
                camera.setPreviewDisplay(holder);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            if (camera != null) {
                camera.stopPreview();
                // Releasing the camera lets the next surfaceCreated, or another app, open it
                // again.
                camera.release();
                camera = null;
            }

        }

    }

    /*
     *获取一个最适合的picturesize的分辨率
     */
    private Camera.Size getPictureSize() {

        // index caches the chosen entry of this list. setType resets it to -1 because the other
        // camera has its own size list.
        List<Camera.Size> localSizes = parameters.getSupportedPictureSizes();

        if (index == -1) {

            int w = BaseApplication.w;
            int h = BaseApplication.h;

            ArrayList<Integer> Index = new ArrayList<Integer>();
            for (int i = 0; i < localSizes.size(); i++) {
                // The screen's w is compared with a size's height and h with its width, because
                // picture sizes are landscape. A 1080x1920 screen therefore matches 1920x1080
                // exactly.
                if (Math.abs(w - localSizes.get(i).height) == 0
                        && Math.abs(h - localSizes.get(i).width) == 0) {
                    index = i;
                    break;
                }
            }
            if (index == -1) {

                // The fallback scores each size as |(w-height)+(h-width)|. For a 1080x1920 screen,
                // 1280x720 scores 1000 and 2048x1152 scores 200. Differences of opposite sign
                // cancel, so 1600x1200 scores |-120+320| = 200 as well.
                for (int i = 0; i < localSizes.size(); i++) {
                    int x = w - localSizes.get(i).height;
                    int y = h - localSizes.get(i).width;
                    Index.add(Math.abs(x + y));
                }
                Collections.sort(Index);
                // Takes the first size whose score equals the smallest value after sorting, so
                // ties go to the earlier list entry.
                for (int i = 0; i < localSizes.size(); i++) {
                    int x = w - localSizes.get(i).height;
                    int y = h - localSizes.get(i).width;

                    if (Math.abs(x + y) == Index.get(0)) {
                        index = i;
                        break;
                    }
                }
            }
            return localSizes.get(index);
        } else {
            return localSizes.get(index);
        }

    }

    /*拍照监听*/
    NoDoubleClickListener listener = new NoDoubleClickListener() {

        @Override
        protected void onNoDoubleClick(View v) {
            if (camera != null) {
                switch (v.getId()) {
                    case R.id.takepicture:
                        // The focus callback does nothing, and takePicture is called right away
                        // without waiting for focus to finish.
                        camera.autoFocus(new Camera.AutoFocusCallback() {
                            @Override
                            public void onAutoFocus(boolean success, Camera camera) {
                            }
                        });
                        camera.takePicture(null, null, new MyPictureCallback());

                        break;
                }
            }
        }
    };


    /**
     * 拍照回调函数
     */
    private final class MyPictureCallback implements Camera.PictureCallback {

        @Override
        public void onPictureTaken(byte[] data, Camera camera) {
            try {

                bundle = new Bundle();
                bundle.putByteArray("bytes", data); // 将图片字节数据保存在bundle当中，实现数据交换

                // The file is saved on this thread, so the first callback already receives a
                // readable path with isCompressed false.
                path = saveToSDCard(data); // 保存图片到sd卡中

                if (callBack != null) {
                    callBack.handle(path, false);
                }


                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {

                            File file = new File(path);


                            File parentFile = file.getParentFile();


                            String absolutePath = parentFile.getAbsolutePath();

                            // The limit handed to FileUtils.compressImg is 1024000 for type 0 and
                            // 819200 for any other camera.
                            long max = type == 0 ? 1024000 : 819200;
                            // The compressed output goes to the folder that already holds the
                            // saved picture.
                            String out = absolutePath;

                            FileUtils.compressImg(file, max, out);


                            // Hands control back to the thread that owns the handler, where the
                            // same path is reported again with isCompressed true.
                            handler.sendEmptyMessage(0);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }).start();


            } catch (Exception e) {
                e.printStackTrace();
            }


        }
    }

    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (callBack != null) {
                callBack.handle(path, true);
            }
        }
    };

    /**
     * The camera stops its preview after takePicture, so this restarts it and clears the
     * captured-image overlay.
     */
    public void startPreview() {
        if (camera != null) {
            camera.startPreview();
        }
        setIv(null);
    }

    String mode;

    /**
     * The mode is recorded only while a camera is open; a call made while the camera is null
     * changes nothing.
     */
    public void setLight(boolean isOn) {
        try {
            if (camera != null) {
                parameters = camera.getParameters();

                mode = isOn ? Camera.Parameters.FLASH_MODE_ON : Camera.Parameters.FLASH_MODE_OFF;
                parameters.setFlashMode(mode);

                camera.setParameters(parameters);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * -1 means no picture size has been chosen yet for the current camera.
     */
    int index = -1;

    private ICallBack callBack;

    public void setCallback(ICallBack callBack) {
        this.callBack = callBack;
    }


    /**
     * Each capture triggers the first method twice, first uncompressed and then compressed. The
     * second method reports the flash mode after the camera is configured.
     */
    public interface ICallBack {
        void handle(String path, boolean isCompressed);

        void handle(String mode);

    }

    View view;

    String path;


    /**
     * 将图片存入sd卡中
     *
     * @param data 字节数组
     * @return 返回该文件的全路径
     * @throws IOException
     */
    public String saveToSDCard(byte[] data) throws IOException {
        Date date = new Date();
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
        // The name is the time down to the second, for example 14 digits followed by ".jpg", so
        // two captures in the same second share one file name.
        String filename = format.format(date) + ".jpg";// 根据系统时间组成filename
        File fileFolder = new File(ApiConfig.CACHE_VD_PATH + "/finger/");
        if (!fileFolder.exists()) { // 如果目录不存在，则创建一个目录
            fileFolder.mkdirs();
        }
        File jpgFile = new File(fileFolder, filename);
        FileOutputStream os = new FileOutputStream(jpgFile); // 文件输出流

        // In portrait (ROTATION_0) the rear camera gets 90 degrees, and the front camera gets
        // 90+180 = 270.
        int degree = getPreviewDegree(getActivity());

        if (type != 0) {
            degree += 180;
        }
        Bitmap bitmap = rotateBitmapByDegree(getPicFromBytes(data, null), degree);
        // The picture is written as a JPEG at quality 50 and then recycled once it is on disk.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 50, os);

        os.flush();
        os.close(); // 关闭输出流

        if (!bitmap.isRecycled()) {
            bitmap.recycle();
        }


        return jpgFile.getAbsolutePath();
    }


    /**
     * 旋转Bitmap
     *
     * @param bm
     * @param orientationDegree 旋转的角度
     * @return
     */
    public static Bitmap rotateBitmapByDegree(Bitmap bm, int orientationDegree) {

        Bitmap returnBm = null;
        Matrix m = new Matrix();
        m.postRotate(orientationDegree);
        try {
            // createBitmap may hand back the source bitmap itself, which is why bm is recycled
            // only when a different bitmap came back. On OutOfMemoryError the unrotated source is
            // returned.
            returnBm = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), m, true);
        } catch (OutOfMemoryError e) {
        }
        if (returnBm == null) {
            returnBm = bm;
        }
        if (bm != returnBm) {
            bm.recycle();
        }
        return returnBm;
    }

    /**
     * 从byte数组中在得到Bitmap
     *
     * @param bt
     * @param opts
     * @return
     */

    public static Bitmap getPicFromBytes(byte[] bt, BitmapFactory.Options opts) {
        // Null bytes give null, and a non-null opts is passed through to the decoder.
        if (bt != null) {
            if (opts != null) {
                return BitmapFactory.decodeByteArray(bt, 0, bt.length, opts);
            } else {
                return BitmapFactory.decodeByteArray(bt, 0, bt.length);
            }
        }
        return null;
    }

    /**
     * 切换摄像头
     *
     * @param type 0为后置摄像头 1为前置摄像头
     */

    public void setType(int type, boolean reUse) {
        // reUse hides the surface and shows it again 300 ms later, which releases the current
        // camera and opens the newly selected one.
        this.type = type;
        index = -1;
        if (reUse) {
            mSurfaceView.setVisibility(View.INVISIBLE);
            mSurfaceView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mSurfaceView.setVisibility(View.VISIBLE);
                }
            }, 300);
        }
    }

    int type = 0;

    /**
     * 摄像头角度
     *
     * @param activity
     * @return
     */
    public static int getPreviewDegree(Activity activity) {
        // 获得手机的方向
        int rotation = activity.getWindowManager().getDefaultDisplay()
                .getRotation();
        // Maps the display rotation to the preview angle: 0 gives 90, 90 gives 0, 180 gives 270
        // and 270 gives 180; any other value leaves 0.
        int degree = 0;
        // 根据手机的方向计算相机预览画面应该选择的角度
        switch (rotation) {
            case Surface.ROTATION_0:
                degree = 90;
                break;
            case Surface.ROTATION_90:
                degree = 0;
                break;
            case Surface.ROTATION_180:
                degree = 270;
                break;
            case Surface.ROTATION_270:
                degree = 180;
                break;
        }
        return degree;
    }

}
