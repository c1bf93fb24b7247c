// Stand-in for the AMap SDK's MarkerOptions (map renderer not available here): the fluent
// description of a marker. AMap.addMarker copies it into the Marker, so one MarkerOptions can be
// changed and added again. Anchor (0.5, 1) puts the bottom centre of the image on the point.
package com.amap.api.maps.model;

import java.util.ArrayList;

public class MarkerOptions {

    LatLng position;
    String title;
    String snippet;
    float anchorU = 0.5f;
    float anchorV = 1.0f;
    boolean draggable;
    int period = 1;
    float zIndex;
    BitmapDescriptor icon;
    ArrayList<BitmapDescriptor> icons;
    boolean flat;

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
        this.anchorU = u;
        this.anchorV = v;
        return this;
    }

    public MarkerOptions draggable(boolean draggable) {
        this.draggable = draggable;
        return this;
    }

    /** Each frame of an icons list shows for period × 50 ms. */
    public MarkerOptions period(int period) {
        this.period = period;
        return this;
    }

    public MarkerOptions zIndex(float zIndex) {
        this.zIndex = zIndex;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        this.icon = icon;
        return this;
    }

    /** Animation frames; null or empty leaves the single icon in use. */
    public MarkerOptions icons(ArrayList<BitmapDescriptor> icons) {
        this.icons = icons;
        return this;
    }

    public MarkerOptions setFlat(boolean flat) {
        this.flat = flat;
        return this;
    }
}
