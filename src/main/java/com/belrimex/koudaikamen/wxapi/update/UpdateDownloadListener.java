/*
 * Callbacks for the start, progress (with file path), completion and failure of an update
 * download.
 */
package com.belrimex.koudaikamen.wxapi.update;

public interface UpdateDownloadListener {

    void onProgressChanged(int count, String newFilePath);

    void onFinished(int totalSize, String newFilePath);

    void onFailure();

    void onStarted();
}
