// Stand-in for the AMap SDK's AMapLocationListener (location device not available here): the
// callback through which AMapLocationClient hands each fix to the app, on the main thread.
package com.amap.api.location;

public interface AMapLocationListener {
    void onLocationChanged(AMapLocation location);
}
