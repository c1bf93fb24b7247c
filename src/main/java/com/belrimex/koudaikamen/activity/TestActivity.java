/*
 * Test screen for image effects and device checks. On create it sets up the back button and two
 * image views, runs a su root check on a background thread, and logs when a su binary exists in a
 * system bin folder. The other methods try a looping 3D flip with Rotate3dAnimation, a
 * frame-by-frame Y rotation built with Camera and Matrix, three ways of stepping through GIF
 * frames, and a file download. The frame loops repost themselves either on handler or on iv_test.
 */
package com.belrimex.koudaikamen.activity;

import android.graphics.Bitmap;
import android.graphics.Camera;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import com.belrimex.application.ApiConfig;
import com.belrimex.base.BaseActivity;
import com.belrimex.koudaikamen.R;
import com.belrimex.ui.Rotate3dAnimation;
import com.belrimex.ui.RoundImageView;
import com.belrimex.ui.ToastUtils;
import com.belrimex.util.GifDownloadTask;
import com.belrimex.util.OkHttpClientManager;
import com.belrimex.util.gifOpenHelper;
import com.squareup.okhttp.Request;

import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import pl.droidsonroids.gif.GifDrawable;

public class TestActivity extends BaseActivity {

    ImageView iv_test;
    /**
     * Source bitmap for init3D. It is taken from iv once, so every frame rotates the original
     * rather than an already rotated copy.
     */
    Bitmap tmpBit;
    /**
     * rotateY is the current init3D angle in degrees, and frameIndex counts frames shown by the
     * GIF loops.
     */
    int rotateY,frameIndex;
    float mCenterX = 0.0F, mCenterY = 0.0F, mDepthZ = 0.0F;
    RoundImageView iv;
    Camera camera;
    /**
     * Frames decoded by initGif1 and initGifURL. Each call appends, so frames from earlier calls
     * stay in the list.
     */
    ArrayList<Bitmap> bs = new ArrayList<Bitmap>();
    Handler handler = new Handler();
    String commandToExecute = "su";
    int gifIndex;
    gifOpenHelper gHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test);
        init();
    }

    @Override
    protected void onDestroy() {
        // Clears every runnable still queued on handler, such as the next init3D step.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    void init() {
        setBack(null);
        iv_test = (ImageView) findViewById(R.id.iv_test);
        iv = (RoundImageView) findViewById(R.id.iv);

      // su waits for the root prompt, so it runs off the main thread
      new Thread(new Runnable() {
          @Override
          public void run() {
              // Prints the boolean result of getRootAhth to standard output.
              System.out.println(getRootAhth());
          }
      }).start();
       // isRoot only checks whether files exist, so it stays on the main thread.
       if(isRoot())
           Log.e("----root","已root");

    }

    /**
     * Runs a 1500 ms flip of iv from 180 to -180 degrees about its centre. The end listener calls
     * init3d again, so the flip repeats. The centre uses integer division of the view's current
     * size, so a width of 101 gives 50, and a view not yet laid out gives 0.
     */
    void init3d() {
        mCenterX = iv.getWidth() / 2;
        mCenterY = iv.getHeight() / 2;
        Rotate3dAnimation leftAnimation = new Rotate3dAnimation(180.0F, -180.0F, mCenterX, mCenterY, 0, false);
        leftAnimation.setFillAfter(true);
        leftAnimation.setDuration(1500);
        iv.startAnimation(leftAnimation);

        // Linear interpolation keeps the turn rate even over the whole 1500 ms.
        leftAnimation.setInterpolator(new LinearInterpolator());
        leftAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {

                init3d();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

    }

    /**
     * Draws one frame of a Y-axis spin by rotating the cached bitmap by rotateY mod 360 and
     * showing the result in iv. It then schedules itself on handler 50 ms later with the angle one
     * degree higher, so a full turn takes 360 × 50 ms = 18 s.
     */
    void init3D() {

        try {


            // The first call needs iv to hold a BitmapDrawable, and its bitmap is cached for all
            // later frames.
            if (tmpBit == null)
                tmpBit = ((BitmapDrawable) iv.getDrawable()).getBitmap();
            camera = new Camera();//创建一个Camera的对象
            // save and restore bracket the rotation, so matrix receives only this frame's angle.
            camera.save();
            //Matrix就是用来进行变换的矩阵
            Matrix matrix = new Matrix();

            camera.rotateY(rotateY % 360);
            camera.getMatrix(matrix);
            camera.restore();

            //摄像头的方向根据图像的变换进行移动，这个是关键，使图像在进行旋转的过程中不会偏离屏幕
            matrix.preTranslate(-tmpBit.getWidth() / 2, -tmpBit.getHeight() / 2);
            // Together with preTranslate, this makes the rotation pivot on the bitmap's centre
            // instead of its top-left corner.
            matrix.postTranslate(tmpBit.getWidth() / 2, tmpBit.getHeight() / 2);
            System.out.println(tmpBit.getWidth() / 2 + "**" + tmpBit.getHeight() / 2 + "--" + rotateY);
            Bitmap newBit = null;
            // createBitmap rejects a zero width or height, so an empty source leaves the previous
            // image in place.
            if (tmpBit.getWidth() > 0 && tmpBit.getHeight() > 0)
                newBit = Bitmap.createBitmap(tmpBit, 0, 0, tmpBit.getWidth(), tmpBit.getHeight(), matrix, true);
            if (newBit != null)
                iv.setImageBitmap(newBit);


        } catch (IllegalArgumentException iae) {
            // An invalid argument is printed, and the next frame is still scheduled below.
            iae.printStackTrace();
        }

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                rotateY++;
                init3D();
            }
        }, 50);
    }

    /**
     * Decodes every frame of the box2 GIF resource into bs, then loops the GIF on iv_test. With 4
     * frames, frameIndex runs 0, 1, 2, … and frameIndex % 4 picks frames 0–3 in turn.
     */
    void initGif1() {
        try {

            final GifDrawable gifDrawable = new GifDrawable(getResources(), R.drawable.box2);
            final int count = gifDrawable.getNumberOfFrames();
            for (int i = 0; i < gifDrawable.getNumberOfFrames(); i++) {
                Bitmap b = gifDrawable.seekToFrameAndGet(i);
                bs.add(b);
            }

            iv_test.post(new Runnable() {
                @Override
                public void run() {
                    iv_test.setImageBitmap(gifDrawable.seekToFrameAndGet(frameIndex % count));
                    frameIndex++;

                    // The delay is computed after the increment, so the wait before each frame
                    // appears is that frame's own duration.
                    iv_test.postDelayed(this, gifDrawable.getFrameDuration(frameIndex % count));
                }
            });

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Downloads a GIF with GifDownloadTask. In its callback, every frame is copied into bs and the
     * frames are cycled every 110 ms, ignoring the GIF's own frame timings.
     */
    void initGifURL() {
        GifDownloadTask task = new GifDownloadTask();
        task.execute("https://appserver.example/dev_pockets/datas/stores/pt001/pt001mxtqt002mc_14800556192465.gif");
        task.setCallback(new GifDownloadTask.GifCallBack() {
            @Override
            public void onGifShown(final GifDrawable drawable) {
                final int count = drawable.getNumberOfFrames();
                System.out.println(count);
                for (int i = 0; i < drawable.getNumberOfFrames(); i++) {
                    Bitmap b = drawable.seekToFrameAndGet(i);
                    bs.add(b);
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        iv_test.setImageBitmap(bs.get(frameIndex % count));
                        frameIndex++;

                        iv_test.postDelayed(this, 110);
                    }
                });
            }
        });
    }

    /**
     * Reads the baoxiang raw resource through gifOpenHelper and loops its frames so that one pass
     * takes 2000 ms. Each frame waits 2000 / frame count ms in integer division, so 8 frames give
     * 250 ms each. gifIndex is incremented before drawing, so the first frame shown is index 1.
     */
    void initGif() {
        gHelper = new gifOpenHelper();
        InputStream is = getResources().openRawResource(R.raw.baoxiang);
        gHelper.read(is);
        System.out.println(gHelper.getFrameCount());
        iv_test.postDelayed(new Runnable() {
            @Override
            public void run() {
                gifIndex++;
                iv_test.setImageBitmap(gHelper.getFrame(gifIndex % gHelper.getFrameCount()));
                iv_test.postDelayed(this, 2000 / gHelper.getFrameCount());
            }
        }, 2000 / gHelper.getFrameCount());
    }

    /**
     * Returns true as soon as exec starts the command and false if exec throws. The process is
     * destroyed in finally, and its exit code is never read.
     */
    private boolean executeShellCommand(String command) {
        Process p = null;
        try {
            p = Runtime.getRuntime().exec(command);
            return true;
        } catch (Exception e) {
        } finally {
            if(p!=null)
                p.destroy();
        }
        return false;
    }

    /**
     * Starts su, writes "exit" to its input so the shell closes, and waits for it; exit code 0
     * counts as root granted. Any exception gives false. waitFor blocks until su ends, which is
     * why init runs this on a thread, and synchronized allows only one check at a time per
     * activity.
     */
    public synchronized boolean getRootAhth() {


        Process process = null;
        DataOutputStream os = null;
        try {
            process = Runtime.getRuntime().exec("su");
            os = new DataOutputStream(process.getOutputStream());
            os.writeBytes("exit\n");
            os.flush();
            int exitValue = process.waitFor();
            if (exitValue == 0) return true;
            return false;
        } catch (Exception e) {
            Log.d("*** DEBUG ***", "Unexpected error - Here is what I know: "
                    + e.getMessage());
            return false;
        } finally {
            try {
                if (os != null) {
                    os.close();
                }
                process.destroy();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


    }

    /**
     * True when a su file exists at /system/bin/su or /system/xbin/su. The file is only looked
     * for, never run.
     */
    public boolean isRoot() {
        boolean bool = false;

        try {
            if ((!new File("/system/bin/su").exists()) && (!new File("/system/xbin/su").exists())){
                bool = false;
            } else {
                bool = true;
            }
        } catch (Exception e) {

        }
        return bool;
    }


    /**
     * Downloads an image asynchronously into ApiConfig.CACHE_AR_PATH and shows a toast for success
     * or failure.
     */
    void downFile() {
        String url = "https://appserver.example/simulate_pockets/datas/stores/ty001/ty001arp0009_14840185892418_1484018589.jpg";
        OkHttpClientManager.downloadAsyn(url, ApiConfig.CACHE_AR_PATH, new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                ToastUtils.show("资源加载失败");
            }

            @Override
            public void onResponse(String response) {
                ToastUtils.show("资源加载成功");
            }
        });
    }

}
