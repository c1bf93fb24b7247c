package com.belrimex.ui;

import android.content.Context;
import android.widget.Toast;

import com.belrimex.application.BaseApplication;

/**
 * Toast提示Show
 * 
 */
public class ToastUtils {
	// 用来定义，当点击多次后，后面的toast会盖着前一个的内容
	private static Toast toast;

	/**
	 * 获取Toast实例
	 * 
	 * @param context
	 * @return
	 */
	public static Toast newInstance(Context context) {
		if (context == null) {
			throw new NullPointerException("Context can not be null!");
		}
		// The Toast is created once, with the application context of the first context given. Later contexts are ignored.
		if (toast == null) {
			toast = Toast.makeText(context.getApplicationContext(), "", Toast.LENGTH_SHORT);
		}
		return toast;
	}

	/**
	 * toast显示
	 * 
	 * @param context
	 * @param text
	 */
	public static void show(Context context, String text) {
		newInstance(context);
		toast.setText(text);
		toast.show();
	}

	/**
	 * In this overload, code is not used.
	 */
	public static void show(Context context, String text, String code) {
		newInstance(context);
		toast.setText(text);
		toast.show();
	}
	
	public static void show(String text) {
		ToastUtils.newInstance(BaseApplication.getInstance().getApplicationContext());
		toast.setText(text);
		toast.show();
	}
	
	public static void show(String text,String code) {
		ToastUtils.newInstance(BaseApplication.getInstance().getApplicationContext());
		toast.setText(text);
		toast.show();
		// Code "102" calls reLogin after the text is shown. code must be non-null, or equals
		// throws.
		if (code.equals("102")) {
			BaseApplication.getInstance()
					.reLogin(BaseApplication.getInstance().getApplicationContext());
		}
	}

}
