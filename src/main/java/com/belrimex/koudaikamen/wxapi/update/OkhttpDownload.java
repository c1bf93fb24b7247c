/*
 * Fetches a file over OkHttp in two ways. getStreamSize asks asynchronously and hands the size
 * back on the main thread, while download blocks its caller, streams the body to disk and reports
 * through two listeners. Both build the request from OkHttpClientManager.toServerUrl and share one
 * static client. In download the byte listener is told first and the UpdateDownloadListener
 * second, so a caller that reads the byte counts in its percent callbacks sees current numbers.
 */
package com.belrimex.koudaikamen.wxapi.update;

import android.os.Handler;
import android.os.Looper;

import com.belrimex.util.OkHttpClientManager;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Downloads a file (the new APK) with OkHttp. The DownloadProgressListener given to the
 * constructor (may be null) hears every chunk received; the UpdateDownloadListener of download()
 * hears start, percent, end and failure. Addresses go through OkHttpClientManager.toServerUrl,
 * like every other request of the app.
 */
public class OkhttpDownload {

    /**
     * Static, so every instance shares one client and its connection pool.
     */
    private static final OkHttpClient client = new OkHttpClient();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final DownloadProgressListener progressListener;

    public OkhttpDownload(DownloadProgressListener progressListener) {
        this.progressListener = progressListener;
    }

    /**
     * Asks the server how big the file at url is; the answer comes on the main thread
     * (onFiler when the server can't be reached or refuses).
     */
    public void getStreamSize(String url, final GetStreamSize callback) {
        Request request = new Request.Builder().url(OkHttpClientManager.toServerUrl(url)).build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onFiler();
                    }
                });
            }

            @Override
            public void onResponse(Response response) throws IOException {
                final boolean ok = response.isSuccessful();
                // contentLength is -1 when the server sends no length, and that value is passed on
                // as it is. The body is closed before posting so the connection is released, even
                // though nothing is read from it.
                final long size = response.body().contentLength();
                response.body().close();
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (ok) {
                            callback.onStreamSize(size);
                        } else {
                            callback.onFiler();
                        }
                    }
                });
            }
        });
    }

    /**
     * Downloads url into file on the calling thread (not the main thread).
     */
    public void download(String url, File file, UpdateDownloadListener listener) {
        Request request = new Request.Builder().url(OkHttpClientManager.toServerUrl(url)).build();
        InputStream in = null;
        FileOutputStream out = null;
        try {
            Response response = client.newCall(request).execute();
            // A non-success status closes the body and reports failure without onStarted ever
            // being called.
            if (!response.isSuccessful()) {
                response.body().close();
                listener.onFailure();
                return;
            }
            long total = response.body().contentLength();
            if (progressListener != null) {
                progressListener.update(0, total, false);
            }
            listener.onStarted();
            File dir = file.getParentFile();
            // Creates any missing parent folders; if that fails, opening the stream below throws
            // and ends in onFailure.
            if (dir != null && !dir.exists()) {
                dir.mkdirs();
            }
            in = response.body().byteStream();
            out = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            long read = 0;
            // Starting at -1 makes the first chunk report its percent, unless that chunk already
            // reaches 100.
            int lastPercent = -1;
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
                read += n;
                if (progressListener != null) {
                    progressListener.update(read, total, false);
                }
                // read * 100 is computed as a long; for example, 16384 of 200000 bytes gives
                // 1638400 / 200000 = 8. With an unknown total (-1) the percent stays 0 and is
                // reported only once.
                int percent = total > 0 ? (int) (read * 100 / total) : 0;
                // 100 is held back for onFinished, and a percent already reported is not repeated
                // when several chunks fall within it.
                if (percent != lastPercent && percent < 100) {
                    lastPercent = percent;
                    listener.onProgressChanged(percent, file.getAbsolutePath());
                }
            }
            out.flush();
            if (progressListener != null) {
                progressListener.update(read, total, true);
            }
            listener.onFinished((int) read, file.getAbsolutePath());
        } catch (IOException e) {
            e.printStackTrace();
            // An error after onStarted also ends here, so a listener may see onStarted followed by
            // onFailure.
            listener.onFailure();
        } finally {
            try {
                if (in != null) in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                if (out != null) out.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public interface GetStreamSize {
        void onStreamSize(long size);

        void onFiler();
    }
}
