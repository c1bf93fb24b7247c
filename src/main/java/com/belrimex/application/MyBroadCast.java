/*
 * Passes every broadcast it receives to one OnRefreshInterfaceListener, so a screen can refresh
 * when a matching Intent arrives. The listener comes from the listener constructor or from
 * setOnRefreshListener. Until one is set, received broadcasts are ignored.
 */
package com.belrimex.application;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class MyBroadCast extends BroadcastReceiver {
    // 刷新接口
    OnRefreshInterfaceListener mOnRefreshInterfaceListener;

    public MyBroadCast(OnRefreshInterfaceListener onRefreshInterfaceListener) {
        mOnRefreshInterfaceListener = onRefreshInterfaceListener;
    }

    public MyBroadCast() {
        super();
    }


    /**
     * The context argument is not stored.
     */
    public MyBroadCast(Context context) {
        super();
    }


    @Override
    public void onReceive(Context context, Intent intent) {
        // 接口不为空时，则回调刷新界面
        if (mOnRefreshInterfaceListener != null) {
            mOnRefreshInterfaceListener.OnRefreshInterface(intent);
        }
    }

    public OnRefreshInterfaceListener getOnRefreshListener() {
        return mOnRefreshInterfaceListener;
    }


    public void setOnRefreshListener(OnRefreshInterfaceListener mOnRefreshInterface) {
        mOnRefreshInterfaceListener = mOnRefreshInterface;
    }

    /**
     * 注销广播接收器
     *
     * @param context
     * @param myBroadCast
     */
    public void unregister(Context context, BroadcastReceiver myBroadCast) {
        // A null receiver is skipped. Context.unregisterReceiver throws IllegalArgumentException
        // for a receiver that is not registered.
        if (myBroadCast != null) {
            context.unregisterReceiver(myBroadCast);
        }
    }

    /**
     * 实现数据刷新接口
     */
    public interface OnRefreshInterfaceListener {
        void OnRefreshInterface(Intent intent);
    }


}
