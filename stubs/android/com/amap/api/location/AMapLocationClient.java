// Stand-in for the AMap SDK's AMapLocationClient (location device not available here): the device's
// position is the setting app.location ("lat,lng", read at each fix; default 22.5431,114.0579).
// After startLocation the fixes reach the listener on the main thread: the first one at once, then
// one every interval of the option unless it asks for a single fix. stopLocation and onDestroy
// stop them; startLocation starts them again. A setting that is not "lat,lng" gives failed fixes
// (error code 12), as a device that has no position would.
package com.amap.api.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class AMapLocationClient {

    private static final String DEFAULT_LOCATION = "22.5431,114.0579";
    private static final String CITY = "深圳市";
    private static final String CITY_CODE = "0755";
    private static final int ERROR_NO_POSITION = 12;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private AMapLocationListener listener;
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private boolean started;

    private final Runnable fix = new Runnable() {
        @Override
        public void run() {
            if (!started) return;
            AMapLocation location = locate();
            // The next fix is scheduled before the listener runs, so a listener that stops or
            // restarts the client has the last word.
            if (option.isOnceLocation()) started = false;
            else handler.postDelayed(this, option.getInterval());
            if (listener != null) listener.onLocationChanged(location);
        }
    };

    public AMapLocationClient(Context context) {
        // Nothing is kept from the context: the position comes from the app.location setting and
        // the fixes go through the main looper.
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option;
    }

    public void startLocation() {
        started = true;
        handler.removeCallbacks(fix);
        handler.post(fix);
    }

    public void stopLocation() {
        started = false;
        handler.removeCallbacks(fix);
    }

    public void onDestroy() {
        stopLocation();
    }

    private static AMapLocation locate() {
        String setting = System.getProperty("app.location", DEFAULT_LOCATION);
        String[] parts = setting.split(",");
        try {
            if (parts.length == 2) {
                double lat = Double.parseDouble(parts[0].trim());
                double lng = Double.parseDouble(parts[1].trim());
                return new AMapLocation(lat, lng, 0, "success", CITY, CITY_CODE);
            }
        } catch (NumberFormatException e) {
            // falls through to the failed fix
        }
        return new AMapLocation(0, 0, ERROR_NO_POSITION, "no position: app.location is \"" + setting + "\"", "", "");
    }
}
