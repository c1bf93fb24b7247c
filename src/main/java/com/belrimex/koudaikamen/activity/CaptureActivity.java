/*
 * Runs the camera between onResume and onPause and decodes preview frames with zxing off the main
 * thread. openCamera starts the preview at once if the surface already exists; otherwise
 * surfaceCreated starts it. Both routes go through startPreview, which registers this class as the
 * frame callback. onPreviewFrame hands a frame to a new thread only while the decoding and found
 * flags are both clear, and a hit is posted back to the main thread, where showResult releases the
 * camera and opens ResultActivity.
 */
package com.belrimex.koudaikamen.activity;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.belrimex.base.BaseActivity;
import com.belrimex.koudaikamen.R;
import com.belrimex.ui.ToastUtils;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.io.IOException;
import java.util.EnumMap;
import java.util.Map;

/**
 * 扫一扫: shows the camera preview and decodes its frames with zxing (QR and the other formats
 * zxing reads). The first code found opens ResultActivity with its text as "result", and this
 * screen closes. Frames are decoded one at a time on a worker thread.
 */
public class CaptureActivity extends BaseActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {

    private static final String TAG = "CaptureActivity";

    private SurfaceView preview_view;
    private Camera camera;
    /**
     * One reader serves every decode thread, and its state is reset after each try; the decoding
     * flag keeps those threads from running at the same time.
     */
    private final MultiFormatReader reader = new MultiFormatReader();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * True from the moment a frame is handed to a worker until decode returns. It is volatile
     * because the worker clears it and the preview callback reads it.
     */
    private volatile boolean decoding;
    /**
     * Set by the worker that reads a code and never cleared here, so onPreviewFrame drops every
     * frame after the first hit.
     */
    private volatile boolean found;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_capture);
        setBack(null);
        setTitle("扫一扫");
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        // TRY_HARDER makes zxing spend more time per frame looking for a code; it is set once and
        // reused by decodeWithState.
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        reader.setHints(hints);
        preview_view = (SurfaceView) findViewById(R.id.preview_view);
        preview_view.getHolder().addCallback(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        openCamera();
    }

    @Override
    protected void onPause() {
        super.onPause();
        closeCamera();
    }

    private void openCamera() {
        // A second onResume without a pause keeps the camera already open.
        if (camera != null) {
            return;
        }
        try {
            // Camera.open() throws a RuntimeException when the camera is busy or permission is
            // missing, and returns null when there is no back camera; both cases end in the toast
            // below.
            camera = Camera.open();
        } catch (RuntimeException e) {
            Log.e(TAG, "camera", e);
        }
        if (camera == null) {
            ToastUtils.show("无法打开相机，请检查相机权限");
            return;
        }
        // When the surface is not ready yet, surfaceCreated starts the preview later.
        if (preview_view.getHolder().getSurface() != null && preview_view.getHolder().getSurface().isValid()) {
            startPreview(preview_view.getHolder());
        }
    }

    private void startPreview(SurfaceHolder holder) {
        if (camera == null) {
            return;
        }
        try {
            camera.setPreviewDisplay(holder);
            // Only the on-screen preview is turned for portrait; the frame bytes keep the sensor's
            // orientation, which is why decode also tries a turned copy.
            camera.setDisplayOrientation(90);
            camera.setPreviewCallback(this);
            camera.startPreview();
        } catch (IOException e) {
            Log.e(TAG, "preview", e);
        }
    }

    private void closeCamera() {
        if (camera != null) {
            // The frame callback is removed before release, so no more frames reach onPreviewFrame
            // for a released camera.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Returns at once if the camera failed to open; when the camera opens after the surface
        // exists, openCamera starts the preview itself.
        startPreview(holder);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Only the preview stops here; the camera itself is released in onPause.
        if (camera != null) {
            camera.stopPreview();
        }
    }

    /**
     * Each preview frame (NV21) is decoded unless the last one is still being decoded.
     */
    @Override
    public void onPreviewFrame(final byte[] data, Camera cam) {
        if (decoding || found || data == null || cam == null) {
            return;
        }
        Camera.Size size = cam.getParameters().getPreviewSize();
        final int width = size.width;
        final int height = size.height;
        // An NV21 buffer holds width*height luma bytes followed by chroma bytes, and only the luma
        // part is decoded. For example, 1280x720 needs at least 921600 bytes.
        if (data.length < width * height) {
            return;
        }
        // Set on the callback thread before the worker starts, so the next frame already sees it.
        decoding = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String text = decode(data, width, height);
                // Cleared only after decode has returned and the reader has been reset, so the
                // next frame may start a new worker.
                decoding = false;
                if (text != null && !found) {
                    found = true;
                    // showResult touches the camera and starts an activity, so it is run on the
                    // main looper.
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            showResult(text);
                        }
                    });
                }
            }
        }, "CaptureDecode").start();
    }

    /**
     * The text of the code in the frame, or null when there is none. The frame is also tried
     * turned by 90°, as the back camera delivers portrait scenes sideways.
     */
    String decode(byte[] data, int width, int height) {
        String text = decodeLuminance(data, width, height);
        if (text == null) {
            // Pixel (x, y) goes to row x, column height-1-y of an image that is height wide and
            // width tall, which turns it clockwise. With width 4 and height 2, (0,0) lands at
            // index 1 (row 0, column 1). This is why the sizes are swapped in the call below.
            byte[] rotated = new byte[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    rotated[x * height + height - y - 1] = data[x + y * width];
                }
            }
            text = decodeLuminance(rotated, height, width);
        }
        return text;
    }

    private String decodeLuminance(byte[] data, int width, int height) {
        // Uses only the luma plane, cropped to the whole frame and not mirrored.
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
        BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(source));
        try {
            Result result = reader.decodeWithState(bitmap);
            return result.getText();
        } catch (NotFoundException e) {
            return null;
        } catch (ReaderException e) {
            return null;
        } finally {
            // Runs on success and failure alike, so no state is carried from one frame to the
            // next.
            reader.reset();
        }
    }

    private void showResult(String text) {
        // The camera is released before leaving, and finish keeps this screen from staying under
        // ResultActivity.
        closeCamera();
        Intent intent = new Intent(this, ResultActivity.class);
        intent.putExtra("result", text);
        startActivity(intent);
        finish();
    }
}
