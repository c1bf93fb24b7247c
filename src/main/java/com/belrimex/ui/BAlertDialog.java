/*
 * Wraps a platform AlertDialog and replaces its window content with a custom layout holding a
 * title, a message, a positive button, a negative button and a close icon. The constructor builds,
 * shows and wires the dialog at once, so callers chain the setters on a dialog that is already
 * visible and later use show or dismiss. The three clickable views share one listener. It first
 * dismisses the dialog and then forwards the click to the caller's listener that matches the
 * clicked view's id.
 */
package com.belrimex.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrimex.koudaikamen.R;

/**
 * 基于 AlertDialog 的自定义布局对话框
 * 点击按钮后先关闭对话框，再回调 positiveClickListener / negativeButtonClickListener
 */
public class BAlertDialog {
    private AlertDialog alertDialog;
    private LinearLayout layout_btns;
    private TextView titleView;
    private TextView messageView;
    private Button positiveButton, negativeButton;
    private ImageView iv_x;
    private boolean isWarn = false;
    private View.OnClickListener xOnclickListener, positiveClickListener, negativeButtonClickListener;
    /**
     * Dismissing comes before the callback, so the dialog is already gone when the caller's code
     * runs. The close icon matches neither id, so clicking it only dismisses the dialog.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            alertDialog.dismiss();
            if (positiveClickListener != null && v.getId() == R.id.ok)
                positiveClickListener.onClick(v);
            if (negativeButtonClickListener != null && v.getId() == R.id.no)
                negativeButtonClickListener.onClick(v);

        }
    };

    public BAlertDialog(Context context) {
        alertDialog = new AlertDialog.Builder(context).create();
        alertDialog.setCancelable(false);// 不可以用“返回键”取消
        alertDialog.setCanceledOnTouchOutside(false);// 触碰空白不能取消
        // The custom content is set only after show(), because showing an AlertDialog installs its
        // own layout into the window, which would overwrite content set earlier.
        alertDialog.show();
        // The dialog is not cancelable, but a single, non-repeated back press still dismisses it
        // here. Returning false leaves the key event to normal handling.
        alertDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent
                        .KEYCODE_BACK && event.getRepeatCount() == 0 && alertDialog != null && alertDialog.isShowing()) {
                    alertDialog.dismiss();
                }

                return false;
            }
        });
        Window window = alertDialog.getWindow();
        window.setContentView(R.layout.balertdialog);
        // An empty BitmapDrawable draws nothing, so the default dialog frame gives way to whatever
        // background the custom layout draws.
        window.setBackgroundDrawable(new BitmapDrawable());

        titleView = (TextView) window.findViewById(R.id.title);

        messageView = (TextView) window.findViewById(R.id.message);
        positiveButton = (Button) window.findViewById(R.id.ok);
        negativeButton = (Button) window.findViewById(R.id.no);
        // The shared listener is attached here as well, so both buttons already dismiss the dialog
        // even if no setter ever supplies a callback.
        positiveButton.setOnClickListener(onClickListener);
        negativeButton.setOnClickListener(onClickListener);
        iv_x = (ImageView) window.findViewById(R.id.iv_x);
        iv_x.setOnClickListener(onClickListener);
        layout_btns = (LinearLayout) window.findViewById(R.id.layout_btns);

    }

    /**
     * Both title overloads also make the title view visible, so a title that is never set keeps
     * the visibility the layout gives it.
     */
    public BAlertDialog setTitle(int title) {
        titleView.setVisibility(View.VISIBLE);
        titleView.setText(title);
        return this;
    }

    public BAlertDialog setTitle(String title) {
        titleView.setVisibility(View.VISIBLE);
        titleView.setText(title);
        return this;
    }

    public BAlertDialog setMessage(int message) {
        messageView.setText(message);
        return this;
    }

    public BAlertDialog setMessage(String message) {
        messageView.setText(message);
        return this;
    }

    /**
     * This String overload shows the whole button row. The int overload below instead hides the
     * negative button, so after using it, call setNegativeButton to show both buttons.
     */
    public BAlertDialog setPositiveButton(String btnText, View.OnClickListener onClickListener) {
        layout_btns.setVisibility(View.VISIBLE);
        this.positiveButton.setText(btnText);
        this.positiveClickListener = onClickListener;
        this.positiveButton.setOnClickListener(this.onClickListener);
        this.positiveButton.setVisibility(View.VISIBLE);
        return this;
    }

    public BAlertDialog setPositiveButton(int btnText, View.OnClickListener onClickListener) {
        negativeButton.setVisibility(View.GONE);
        this.positiveButton.setText(btnText);
        this.positiveClickListener = onClickListener;
        this.positiveButton.setOnClickListener(this.onClickListener);
        this.positiveButton.setVisibility(View.VISIBLE);
        return this;
    }

    public BAlertDialog setNegativeButton(String btnText, View.OnClickListener onClickListener) {
        this.negativeButton.setText(btnText);
        this.negativeButtonClickListener = onClickListener;
        this.negativeButton.setOnClickListener(this.onClickListener);
        this.negativeButton.setVisibility(View.VISIBLE);
        return this;
    }

    public BAlertDialog setNegativeButton(int btnText, View.OnClickListener onClickListener) {
        this.negativeButton.setText(btnText);
        this.negativeButtonClickListener = onClickListener;
        this.negativeButton.setOnClickListener(this.onClickListener);
        this.negativeButton.setVisibility(View.VISIBLE);
        return this;
    }

    /**
     * Only makes the close icon visible. Its clicks still go through the shared listener, which
     * just dismisses the dialog.
     */
    public BAlertDialog setXbutton(View.OnClickListener onClickListener) {
        this.iv_x.setVisibility(View.VISIBLE);
        return this;
    }

    /**
     * Hides the whole button row, so the dialog can then be closed only through the close icon (if
     * shown), a back press or dismiss().
     */
    public BAlertDialog noButton() {

        this.layout_btns.setVisibility(View.GONE);
        return this;
    }

    public void setWarn(boolean isWarn) {
        this.isWarn = isWarn;

    }

    /**
     * Shows the same dialog instance again; the constructor has already shown it once.
     */
    public void show() {
        alertDialog.show();
    }

    public void dismiss() {
        alertDialog.dismiss();
    }


    public boolean isShowing() {
        return alertDialog.isShowing();
    }
}
