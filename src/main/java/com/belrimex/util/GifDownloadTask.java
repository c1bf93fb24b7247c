/*
 * Background task that fetches an image over HTTP and hands it out either as an animated
 * GifDrawable or as raw bytes. doInBackground skips the download when the optional map already
 * holds an entry for params[0], decodes as GIF only when params[1] ends in "gif", and reports
 * through whichever callbacks are set. onPostExecute then keeps the result and, if a view was
 * given, starts the animation as its background. Callbacks are read on the worker thread, so they
 * must be set before execute.
 */
package com.belrimex.util;

import android.os.AsyncTask;

import com.amap.api.maps.model.BitmapDescriptor;

import java.util.ArrayList;
import java.util.HashMap;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

public class GifDownloadTask extends
		AsyncTask<String, Void, GifDrawable> {

	private GifImageView gifImageView;
	private GifCallBack gifCallBack;
	private GifCallBack1 gifCallBack1;
	GifDrawable drawable;
	HashMap<String, ArrayList<BitmapDescriptor>> maps;

	public GifDownloadTask() {

	}

	public GifDownloadTask(GifImageView gifImageView) {
		this.gifImageView = gifImageView;
	}

	public GifDownloadTask(HashMap<String, ArrayList<BitmapDescriptor>> maps) {
		this.maps = maps;
	}

	/**
	 * 后台下载gif图片
	 */
	@Override
	protected GifDrawable doInBackground(String... params) {
		GifDrawable gifFromUrl = null;
		try {
			// A map entry for this URL skips the download; only the drawable callback hears, with
			// null, and the task returns null.
			if (maps != null && maps.get(params[0]) != null) {
				if(gifCallBack!=null){
					// Runs on the worker thread, so callbacks must not touch views directly.
					gifCallBack.onGifShown(null);
				}
			} else {
				byte[] b = OkHttpClientManager.getAsyn(params[0]).body()
						.bytes();
				// Callers must pass at least two params; with fewer, this throws and lands in the
				// catch below.
				if (params[1].endsWith("gif")) {

					gifFromUrl = new GifDrawable(b);
					if (gifCallBack != null) {
						gifCallBack.onGifShown(gifFromUrl);
					}
					if (gifCallBack1 != null) {
						gifCallBack1.onGifShown(b);
					}
				} else {
					// Non-GIF data goes only to the byte callback, and an empty body is dropped.
					if (b.length != 0 && gifCallBack1 != null) {
						gifCallBack1.onGifShown(b);
					}
				}
			}
		} catch (Exception e) {
			// Any failure, including a GIF that fails to decode, reports null to the drawable
			// callback; the byte callback hears nothing.
			if(gifCallBack!=null){
				gifCallBack.onGifShown(null);
			}
			e.printStackTrace();
		}
		return gifFromUrl;
	}

	@Override
	protected void onPostExecute(GifDrawable drawable) {
		super.onPostExecute(drawable);
		// Stored even when null, so getDrawable reports the last result and stays null until the
		// task finishes.
		this.drawable = drawable;
		if (drawable != null && gifImageView != null) {
			drawable.start();
			gifImageView.setBackgroundDrawable(drawable);
		}
	}

	public GifDownloadTask setCallback(GifCallBack gifCallBack) {
		this.gifCallBack = gifCallBack;
		return this;
	}

	public GifDownloadTask setCallback(GifCallBack1 gifCallBack) {
		this.gifCallBack1 = gifCallBack;
		return this;
	}

	public GifDrawable getDrawable() {
		return drawable;
	}

	public interface GifCallBack {
		/***
		 * 图片加载到界面上
		 */
		abstract void onGifShown(GifDrawable drawable);
	}

	public interface GifCallBack1 {
		/***
		 * 图片加载到界面上
		 */
		abstract void onGifShown(byte[] data);
	}
}
