// Stand-in for the AMap SDK's CameraUpdate (map renderer not available here): a change of the
// camera made by CameraUpdateFactory. Each part it leaves null (or a null target) keeps the
// camera's current value.
package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;

public final class CameraUpdate {

    private final LatLng target;
    private final Float zoom;
    private final Float tilt;
    private final Float bearing;

    CameraUpdate(LatLng target, Float zoom, Float tilt, Float bearing) {
        this.target = target;
        this.zoom = zoom;
        this.tilt = tilt;
        this.bearing = bearing;
    }

    CameraPosition applyTo(CameraPosition from) {
        return new CameraPosition(
                target != null ? target : from.target,
                zoom != null ? zoom : from.zoom,
                tilt != null ? tilt : from.tilt,
                bearing != null ? bearing : from.bearing);
    }
}
