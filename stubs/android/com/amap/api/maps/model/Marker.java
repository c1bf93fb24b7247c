// Stand-in for the AMap SDK's Marker (map renderer not available here): a point on the map, made by
// AMap.addMarker from a copy of its MarkerOptions. It keeps title, snippet and position (its look is
// for a renderer: not kept). setPositionByPixels pins it to a screen pixel: from then on its
// position is the point under that pixel for the current camera. remove/destroy take it off the map.
package com.amap.api.maps.model;

import android.graphics.Point;

import com.amap.api.maps.MapView;

import java.util.List;

public class Marker {

    private final MapView mapView;
    private final List<Marker> layer;
    private final String title;
    private final String snippet;
    private volatile LatLng position;
    private volatile Point pinnedPixel;

    /** Made by AMap.addMarker: layer is the map's list of markers, mapView the view that holds them. */
    public Marker(MapView mapView, List<Marker> layer, MarkerOptions options) {
        this.mapView = mapView;
        this.layer = layer;
        this.title = options.title;
        this.snippet = options.snippet;
        this.position = options.position;
    }

    public String getTitle() {
        return title;
    }

    public String getSnippet() {
        return snippet;
    }

    public LatLng getPosition() {
        Point pixel = pinnedPixel;
        if (pixel != null) return mapView.getMap().getProjection().fromScreenLocation(pixel);
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
        this.pinnedPixel = null;
    }

    public void setPositionByPixels(int x, int y) {
        this.pinnedPixel = new Point(x, y);
    }

    /** Turns the marker's image: nothing is drawn here. */
    public void setRotateAngle(float rotateAngle) {
    }

    /** Takes the marker off the map; a marker already removed (e.g. by AMap.clear) stays removed. */
    public void remove() {
        layer.remove(this);
    }

    public void destroy() {
        remove();
    }

}
