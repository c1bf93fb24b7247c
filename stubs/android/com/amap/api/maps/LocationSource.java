// Stand-in for the AMap SDK's LocationSource (location device not available here): what the app
// gives the map to feed its my-location point. AMap calls activate when my-location is switched on
// and deactivate when it is switched off or the map is destroyed; the listener handed to activate
// moves the map's my-location point.
package com.amap.api.maps;

import android.location.Location;

public interface LocationSource {

    void activate(OnLocationChangedListener listener);

    void deactivate();

    interface OnLocationChangedListener {
        void onLocationChanged(Location location);
    }
}
