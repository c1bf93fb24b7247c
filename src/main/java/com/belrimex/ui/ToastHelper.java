/*
 * Keeps one Toast per helper, made with empty text at construction, and reuses it so each show
 * call replaces the text instead of queueing another toast; a null context throws at once.
 */
package com.belrimex.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.widget.Toast;

/**
 * Toast提示Show
 * 
 */
@SuppressLint("ShowToast")
public class ToastHelper {
	private Toast toast;


	public ToastHelper(Context context) {
		if (context == null) {
			throw new NullPointerException("Context can not be null!");
		}
		toast = Toast.makeText(context, "", Toast.LENGTH_SHORT);
	}

	public void show(String msg) {
		toast.setText(msg);
		toast.show();
	}

	public void show(int resourceId) {
		toast.setText(resourceId);
		toast.show();
	}

}
