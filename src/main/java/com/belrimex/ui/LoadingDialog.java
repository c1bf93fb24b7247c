package com.belrimex.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;

import com.belrimex.koudaikamen.R;

/**
 * 获取网络数据时，转圈加载的自定义对话框
 * 
 */
public class LoadingDialog {

	Activity activity;
	/** 是否可取消 */
	boolean isCancelable = true;

	/** 对话框 */
	private Dialog waitDialog = null;

	/**
	 * This leaves waitDialog null, so cancel() and dismiss() do nothing.
	 */
	public LoadingDialog() {
	}

	@SuppressLint("NewApi")
	public LoadingDialog(Activity act1) {
		activity = act1;

		waitDialog = new Dialog(activity, R.style.TRANSDIALOG);
		waitDialog.setContentView(R.layout.trans_dialog);
		waitDialog.getWindow().setBackgroundDrawable(new BitmapDrawable());
		// Nothing can call setCancelable before this line runs, so this is always true here.
		// Calling setCancelable later updates both the field and this dialog.
		waitDialog.setCancelable(isCancelable);
		waitDialog.setCanceledOnTouchOutside(false);

	}

	/**
	 * activity is set only when the context is an Activity; otherwise show() displays nothing.
	 */
	public LoadingDialog(Context act1, boolean iscanc) {
		if (act1 instanceof Activity) {
			activity = (Activity) act1;
		}

		waitDialog = new Dialog(act1, R.style.TRANSDIALOG);
		waitDialog.setContentView(R.layout.trans_dialog);
		waitDialog.getWindow().setBackgroundDrawable(new BitmapDrawable());
		waitDialog.setCancelable(iscanc);
		waitDialog.setCanceledOnTouchOutside(false);
	}

	/**
	 * 获取是否可取消
	 * 
	 * @return isCancelable 可取消标识
	 */
	public boolean isCancelable() {
		return isCancelable;
	}

	/**
	 * 设置标识，是否可取消
	 * 
	 * @param isCancelable
	 */
	public void setCancelable(boolean isCancelable) {
		this.isCancelable = isCancelable;
		if (waitDialog != null) {
			waitDialog.setCancelable(isCancelable);
		}

	}

	/**
	 * 显示对话框
	 */
	public void show() {

		// Nothing is shown while the activity is finishing.
		if (activity != null) {
			if (!activity.isFinishing()) {
				waitDialog.show();
			}
		}
	}

	public void cancel() {
		if (waitDialog != null) {
			if (waitDialog.isShowing())
				waitDialog.cancel();
		}
	}

	public void dismiss() {

		if (waitDialog != null) {
			if (waitDialog.isShowing())
				waitDialog.dismiss();
		}
	}

	public void setTitle(String title) {
		waitDialog.setTitle(title);
	}
}
