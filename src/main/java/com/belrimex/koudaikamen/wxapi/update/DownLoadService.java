/*
 * Runs one APK download per intent on the IntentService worker thread and turns the downloader's
 * callbacks into progress broadcasts. The byte counts come through a DownloadProgressListener that
 * stores them in two fields. The UpdateDownloadListener callbacks that follow read those fields
 * when they build each Download. A failure is reported only by a toast; no broadcast is sent for
 * it.
 */
package com.belrimex.koudaikamen.wxapi.update;

import android.app.IntentService;
import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.belrimex.ui.ToastUtils;

import java.io.File;

/**
 * Downloads the new APK (extra "apkUrl") to &lt;external storage&gt;/NewMKM/updata.apk, where
 * UpdateDialogFragment looks for it, and reports the progress with the local broadcast
 * UpdateDialogFragment.MESSAGE_PROGRESS carrying a Download (extra "download"); 100 means done.
 */
public class DownLoadService extends IntentService {

    /**
     * Written by the progress listener and read by the download listener; download() calls both on
     * this same worker thread.
     */
    private long currentFileSize;
    private long totalFileSize;

    public DownLoadService() {
        super("DownLoadService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        String apkUrl = intent.getStringExtra("apkUrl");
        File file = new File(Environment.getExternalStorageDirectory() + "/NewMKM", "updata.apk");
        new OkhttpDownload(new DownloadProgressListener() {
            @Override
            public void update(long bytesRead, long contentLength, boolean done) {
                currentFileSize = bytesRead;
                totalFileSize = contentLength;
            }
        }).download(apkUrl, file, new UpdateDownloadListener() {
            @Override
            public void onStarted() {
                // totalFileSize is already set here, because download() reports update(0, total)
                // before it calls onStarted.
                sendProgress(new Download(0, 0, totalFileSize));
            }

            @Override
            public void onProgressChanged(int count, String newFilePath) {
                sendProgress(new Download(count, currentFileSize, totalFileSize));
            }

            @Override
            public void onFinished(int totalSize, String newFilePath) {
                // totalSize is the number of bytes read, so the final Download shows equal current
                // and total sizes.
                sendProgress(new Download(100, totalSize, totalSize));
            }

            @Override
            public void onFailure() {
                // onHandleIntent runs off the main thread, so the toast is posted to the main
                // looper.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.show("下载失败,请检查网络设置");
                    }
                });
            }
        });
    }

    private void sendProgress(Download download) {
        Intent intent = new Intent(UpdateDialogFragment.MESSAGE_PROGRESS);
        intent.putExtra("download", download);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }
}
