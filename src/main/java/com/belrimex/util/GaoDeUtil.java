package com.belrimex.util;

import android.content.Context;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;

public class GaoDeUtil implements AMapLocationListener{
    private AMapLocationClient mlocationClient;
    private AMapLocationClientOption mLocationOption;
    private ICallBack callBack;
    private static GaoDeUtil gaoDeUtil;
    /**
     * Lazily creates one shared instance. The null check is unsynchronized, so first access should
     * come from a single thread.
     */
    public static GaoDeUtil getInstance(){
        if(gaoDeUtil==null)
        {
            gaoDeUtil=new GaoDeUtil();
        }
        return gaoDeUtil;
    }
    /**
     * The client and options are built on the first call (or the first call after onDestroy), with
     * that call's context. Other calls just restart location on the existing client.
     */
    public void initLoc(Context context) {
        if (mlocationClient == null) {
            mlocationClient = new AMapLocationClient(context);
            mLocationOption = new AMapLocationClientOption();
            //设置定位监听
            mlocationClient.setLocationListener(this);
            //设置为高精度定位模式
            mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            //设置定位参数
            mLocationOption.setInterval(2000);
            mlocationClient.setLocationOption(mLocationOption);
            // 此方法为每隔固定时间会发起一次定位请求，为了减少电量消耗或网络流量消耗，
            // 注意设置合适的定位时间的间隔（最小间隔支持为2000ms），并且在合适时间调用stopLocation()方法来取消定位请求
            // 在定位结束后，在合适的生命周期调用onDestroy()方法
            // 在单次定位情况下，定位无论成功与否，都无需调用stopLocation()方法移除请求，定位sdk内部会移除
            mlocationClient.startLocation();
        }
        else
        {
            mlocationClient.startLocation();
        }
    }

    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        // Fixes arriving before setCallback are dropped. Only the most recently set callback
        // receives them.
        if(callBack!=null)
        {
            callBack.handle(aMapLocation);
        }
    }
    public void setCallback(ICallBack callback) {
        this.callBack=callback;
    }
    public void onDestroy()
    {
        // mlocationClient is cleared here, so a later initLoc builds a new client rather than
        // restarting the destroyed one.
        if(mlocationClient!=null)
        {
            mlocationClient.onDestroy();
            mlocationClient=null;
        }
    }
    public interface ICallBack
    {
        void handle(AMapLocation aMapLocation);
    }
}
