package com.belrimex.util.stl;

/**
 * The model viewer's logger: one tag for all its messages.
 */
public class Log {

	public static final String TAG = "STLView";

	public static void i(String msg) {
		android.util.Log.i(TAG, msg);
	}

	public static void e(String msg) {
		android.util.Log.e(TAG, msg);
	}
}
