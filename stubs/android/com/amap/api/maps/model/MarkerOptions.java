// Stand-in for the AMap SDK's MarkerOptions (map renderer not available here): the fluent
// description of a marker. AMap.addMarker copies it into the Marker, so one MarkerOptions can be
// changed and added again. Its look (image, anchor, z-index, ...) is for a renderer: not kept.
package com.amap.api.maps.model;

import java.util.ArrayList;

public class MarkerOptions {

    LatLng position;
    String title;
    String snippet;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions title(String title) {
        this.title = title;
        return this;
    }

    public MarkerOptions snippet(String snippet) {
        this.snippet = snippet;
        return this;
    }

    public MarkerOptions anchor(float u, float v) {
        return this;
    }

    public MarkerOptions draggable(boolean draggable) {
        return this;
    }

    public MarkerOptions period(int period) {
        return this;
    }

    public MarkerOptions zIndex(float zIndex) {
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        return this;
    }

    public MarkerOptions icons(ArrayList<BitmapDescriptor> icons) {
        return this;
    }

    public MarkerOptions setFlat(boolean flat) {
        return this;
    }
}
