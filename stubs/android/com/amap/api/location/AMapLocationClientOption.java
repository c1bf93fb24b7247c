// Stand-in for the AMap SDK's AMapLocationClientOption (location device not available here): the
// settings AMapLocationClient reads at each fix: one fix per startLocation, or a fix every
// interval milliseconds (2000 unless set).
package com.amap.api.location;

public class AMapLocationClientOption {

    /** How the device locates. This stand-in has a single source, so the mode is only recorded. */
    public enum AMapLocationMode {
        Hight_Accuracy
    }

    private AMapLocationMode locationMode = AMapLocationMode.Hight_Accuracy;
    private long interval = 2000;
    private boolean onceLocation = false;

    public void setLocationMode(AMapLocationMode locationMode) {
        this.locationMode = locationMode;
    }

    public void setInterval(long interval) {
        this.interval = interval;
    }

    public void setOnceLocation(boolean onceLocation) {
        this.onceLocation = onceLocation;
    }

    long getInterval() {
        return interval;
    }

    boolean isOnceLocation() {
        return onceLocation;
    }
}
