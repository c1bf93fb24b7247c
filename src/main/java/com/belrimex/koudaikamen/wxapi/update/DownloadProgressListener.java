/*
 * Reports download progress: bytes read, total content length, and whether it has finished.
 */
package com.belrimex.koudaikamen.wxapi.update;

public interface DownloadProgressListener {
	     void update(long bytesRead, long contentLength, boolean done);
}
