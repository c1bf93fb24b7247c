/*
 * Base class for tabbed screens. Each instance is registered with BaseApplication on creation.
 * Subclasses fill in the title-bar and tab fields. On destruction, mListenerID is unregistered if
 * it was set. Tab radio buttons live in a map created on first use, and two lookup methods scan it
 * for a button whose text equals a fixed string.
 */
package com.belrimex.base;

import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.os.Bundle;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.belrimex.application.BaseApplication;
import com.belrimex.ui.LoadingDialog;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 基础TabActivity
 *
 */
public abstract class BaseTabActivity extends TabActivity {
    protected TabHost tabHost;
    protected RadioGroup radioGroup;
    /**
     * Stays null until getRadioButtons first creates it.
     */
    HashMap<Integer, RadioButton> radioButtons;
    // 头部
    protected Button titlebar_left, titlebar_right, titlebar_back;
    RelativeLayout layout_topbar;
    protected LinearLayout titlebar;
    protected TextView titlebar_name;
    protected ImageButton webnav_left, webnav_right;// 浏览器参数
    protected boolean isSubTab = false;
    String tmp = "";
    protected LoadingDialog lDialog;
    protected BroadcastReceiver mListenerID;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BaseApplication.getInstance().addActivity(BaseTabActivity.this);// 管理
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    public HashMap<Integer, RadioButton> getRadioButtons() {
        if (radioButtons == null) {
            radioButtons = new HashMap<Integer, RadioButton>();
        }
        return radioButtons;
    }

    public RadioButton getMsgRadioButton() {
        // This checks the field rather than calling getRadioButtons, so before the map exists it
        // returns null without creating the map.
        if (radioButtons != null) {
            Iterator<Map.Entry<Integer, RadioButton>> iter = getRadioButtons()
                    .entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry<Integer, RadioButton> entry = iter
                        .next();
                Integer key = entry.getKey();
                RadioButton value = entry.getValue();
                // The match is on the exact button text. If several buttons match, which one is
                // returned depends on HashMap order, and if none match the method returns null.
                if (value.getText().equals("\ufffd\u04b5\ufffd\ufffd\ufffd\u03e2")) {
                    return value;
                }
            }
        }
        return null;
    }

    public RadioButton getNoticeRadioButton() {
        if (radioButtons != null) {
            Iterator<Map.Entry<Integer, RadioButton>> iter = getRadioButtons()
                    .entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry<Integer, RadioButton> entry = iter
                        .next();
                Integer key = entry.getKey();
                RadioButton value = entry.getValue();
                // Same scan as getMsgRadioButton, with a different target text.
                if (value.getText().equals("\ufffd\u04b5\ufffd\u0368\u05aa")) {
                    return value;
                }
            }
        }
        return null;
    }

    @SuppressWarnings("unused")
    private boolean instanceStateSaved;

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // super saves the framework state into outState, and this flag is recorded as well.
        super.onSaveInstanceState(outState);
        instanceStateSaved = true;
    }

    @Override
    protected void onDestroy() {
        // The receiver is removed before super.onDestroy. The empty catch swallows the exception
        // thrown when the receiver was never registered or was already removed.
        if (mListenerID != null) {
            // 注销广播接收器
            try {
                unregisterReceiver(mListenerID);
            } catch (Exception e) {
            }

        }
        super.onDestroy();
    }

}
