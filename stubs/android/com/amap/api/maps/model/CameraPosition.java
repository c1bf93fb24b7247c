// Stand-in for the AMap SDK's CameraPosition (map renderer not available here): where the map's
// camera looks: the target at the screen centre, the zoom level, the tilt and the bearing in degrees.
package com.amap.api.maps.model;

public class CameraPosition {

    public final LatLng target;
    public final float zoom;
    public final float tilt;
    public final float bearing;

    public CameraPosition(LatLng target, float zoom, float tilt, float bearing) {
        this.target = target;
        this.zoom = zoom;
        this.tilt = tilt;
        this.bearing = bearing;
    }
}
