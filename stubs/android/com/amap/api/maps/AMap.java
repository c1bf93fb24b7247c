// Stand-in for the AMap SDK's AMap (map renderer not available here): the map behind a MapView. It
// keeps the markers (addMarker may be called from any thread), the camera, the listeners, the
// UiSettings and the my-location layer: setMyLocationEnabled(true) calls activate of the set
// LocationSource, and the listener given there moves the my-location point. Nothing is drawn.
// Host side (tests): getMapScreenMarkers() lists the markers on the map and clickMarker(marker)
// taps one; isBuildingsShown() tells whether buildings are shown.
package com.amap.api.maps;

import android.location.Location;
import android.os.Bundle;
import android.view.MotionEvent;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class AMap {

    /** Centres the camera on the first my-location point; other types only show the point. */
    public static final int LOCATION_TYPE_LOCATE = 1;

    private static final String STATE_LAT = "com.amap.api.maps.camera.lat";
    private static final String STATE_LNG = "com.amap.api.maps.camera.lng";
    private static final String STATE_ZOOM = "com.amap.api.maps.camera.zoom";
    private static final String STATE_TILT = "com.amap.api.maps.camera.tilt";
    private static final String STATE_BEARING = "com.amap.api.maps.camera.bearing";

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);

        void onCameraChangeFinish(CameraPosition position);
    }

    public interface OnMapTouchListener {
        void onTouch(MotionEvent event);
    }

    /** Marker dragging; this stand-in has no dragging, so it never calls one. */
    public interface OnMarkerDragListener {
        void onMarkerDragStart(Marker marker);

        void onMarkerDrag(Marker marker);

        void onMarkerDragEnd(Marker marker);
    }

    private final MapView mapView;
    private final List<Marker> markers = new CopyOnWriteArrayList<>();
    private final UiSettings uiSettings = new UiSettings();
    private volatile CameraPosition cameraPosition = new CameraPosition(new LatLng(0, 0), 10, 0, 0);
    private OnMarkerClickListener onMarkerClickListener;
    private OnCameraChangeListener onCameraChangeListener;
    private OnMapTouchListener onMapTouchListener;
    private LocationSource locationSource;
    private boolean myLocationEnabled;
    private int myLocationType = LOCATION_TYPE_LOCATE;
    private volatile Location myLocation;
    private boolean myLocationCentred;
    private boolean buildingsShown = true;

    private final LocationSource.OnLocationChangedListener myLocationListener = new LocationSource.OnLocationChangedListener() {
        @Override
        public void onLocationChanged(Location location) {
            myLocation = location;
            if (location != null && myLocationType == LOCATION_TYPE_LOCATE && !myLocationCentred) {
                myLocationCentred = true;
                moveCamera(CameraUpdateFactory.changeLatLng(new LatLng(location.getLatitude(), location.getLongitude())));
            }
        }
    };

    AMap(MapView mapView) {
        this.mapView = mapView;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(mapView, markers, options);
        markers.add(marker);
        return marker;
    }

    /** Host side: the markers now on the map, in the order they were added. */
    public List<Marker> getMapScreenMarkers() {
        return new ArrayList<>(markers);
    }

    /**
     * Host side: taps a marker that is on the map. Returns what the OnMarkerClickListener
     * returns, or false when there is none or the marker is no longer on the map.
     */
    public boolean clickMarker(Marker marker) {
        OnMarkerClickListener listener = onMarkerClickListener;
        if (listener == null || !markers.contains(marker)) return false;
        return listener.onMarkerClick(marker);
    }

    /** Removes every marker; the my-location point stays when keepMyLocation is true. */
    public void clear(boolean keepMyLocation) {
        markers.clear();
        if (!keepMyLocation) myLocation = null;
    }

    public void clear() {
        clear(false);
    }

    public void moveCamera(CameraUpdate update) {
        cameraPosition = update.applyTo(cameraPosition);
        OnCameraChangeListener listener = onCameraChangeListener;
        if (listener != null) {
            listener.onCameraChange(cameraPosition);
            listener.onCameraChangeFinish(cameraPosition);
        }
    }

    /** There is no animation to wait for here: the camera gets there at once. */
    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public CameraPosition getCameraPosition() {
        return cameraPosition;
    }

    public Projection getProjection() {
        return new Projection(cameraPosition, mapView.getWidth(), mapView.getHeight());
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setLocationSource(LocationSource locationSource) {
        this.locationSource = locationSource;
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
        if (locationSource == null) return;
        if (enabled) locationSource.activate(myLocationListener);
        else locationSource.deactivate();
    }

    public void setMyLocationType(int type) {
        this.myLocationType = type;
    }

    /** The look of the my-location point: nothing is drawn here. */
    public void setMyLocationStyle(MyLocationStyle style) {
    }

    /** Turns the my-location image: nothing is drawn here. */
    public void setMyLocationRotateAngle(float angle) {
    }

    /** The my-location point last given to the LocationSource's listener, or null. */
    public Location getMyLocation() {
        return myLocation;
    }

    /** The map's custom style file: for a renderer, nothing is drawn here. */
    public void setCustomMapStylePath(String path) {
    }

    /** Turns the custom style on: for a renderer, nothing is drawn here. */
    public void setMapCustomEnable(boolean enable) {
    }

    public void showBuildings(boolean show) {
        this.buildingsShown = show;
    }

    /** Host side: whether the map now shows buildings (showBuildings). */
    public boolean isBuildingsShown() {
        return buildingsShown;
    }

    /** Shows the map's labels: for a renderer, nothing is drawn here. */
    public void showMapText(boolean show) {
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        this.onMarkerClickListener = listener;
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        this.onCameraChangeListener = listener;
    }

    public void setOnMapTouchListener(OnMapTouchListener listener) {
        this.onMapTouchListener = listener;
    }

    // ---- used by MapView ----

    void touched(MotionEvent event) {
        OnMapTouchListener listener = onMapTouchListener;
        if (listener != null) listener.onTouch(event);
    }

    void saveCamera(Bundle outState) {
        CameraPosition camera = cameraPosition;
        outState.putDouble(STATE_LAT, camera.target.latitude);
        outState.putDouble(STATE_LNG, camera.target.longitude);
        outState.putFloat(STATE_ZOOM, camera.zoom);
        outState.putFloat(STATE_TILT, camera.tilt);
        outState.putFloat(STATE_BEARING, camera.bearing);
    }

    void restoreCamera(Bundle savedState) {
        if (!savedState.containsKey(STATE_LAT)) return;
        cameraPosition = new CameraPosition(
                new LatLng(savedState.getDouble(STATE_LAT), savedState.getDouble(STATE_LNG)),
                savedState.getFloat(STATE_ZOOM), savedState.getFloat(STATE_TILT), savedState.getFloat(STATE_BEARING));
    }

    /** The map goes away: my-location is switched off, markers and listeners are dropped. */
    void destroy() {
        if (myLocationEnabled && locationSource != null) locationSource.deactivate();
        myLocationEnabled = false;
        locationSource = null;
        markers.clear();
        myLocation = null;
        onMarkerClickListener = null;
        onCameraChangeListener = null;
        onMapTouchListener = null;
    }
}
