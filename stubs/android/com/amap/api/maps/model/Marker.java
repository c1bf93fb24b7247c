// Stand-in for the AMap SDK's Marker (map renderer not available here): a point on the map, made by
// AMap.addMarker from a copy of its MarkerOptions. It keeps title, snippet, position, image frames,
// anchor, z-index and rotation. setPositionByPixels pins it to a screen pixel: from then on its
// position is the point under that pixel for the current camera. remove/destroy take it off the map.
package com.amap.api.maps.model;

import android.graphics.Point;

import com.amap.api.maps.MapView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Marker {

    private final MapView mapView;
    private final List<Marker> layer;
    private final String title;
    private final String snippet;
    private final float anchorU;
    private final float anchorV;
    private final float zIndex;
    private final int period;
    private final List<BitmapDescriptor> icons;
    private volatile LatLng position;
    private volatile Point pinnedPixel;
    private volatile float rotateAngle;

    /** Made by AMap.addMarker: layer is the map's list of markers, mapView the view that shows them. */
    public Marker(MapView mapView, List<Marker> layer, MarkerOptions options) {
        this.mapView = mapView;
        this.layer = layer;
        this.title = options.title;
        this.snippet = options.snippet;
        this.position = options.position;
        this.anchorU = options.anchorU;
        this.anchorV = options.anchorV;
        this.zIndex = options.zIndex;
        this.period = Math.max(1, options.period);
        List<BitmapDescriptor> frames = new ArrayList<>();
        if (options.icons != null && !options.icons.isEmpty()) frames.addAll(options.icons);
        else if (options.icon != null) frames.add(options.icon);
        this.icons = Collections.unmodifiableList(frames);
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
        mapView.postInvalidate();
    }

    public void setPositionByPixels(int x, int y) {
        this.pinnedPixel = new Point(x, y);
        mapView.postInvalidate();
    }

    public void setRotateAngle(float rotateAngle) {
        this.rotateAngle = rotateAngle;
        mapView.postInvalidate();
    }

    /** Takes the marker off the map; a marker already removed (e.g. by AMap.clear) stays removed. */
    public void remove() {
        if (layer.remove(this)) mapView.postInvalidate();
    }

    public void destroy() {
        remove();
    }

    /** The image frames: one for a still image, several for an animation, none for a plain dot. */
    public List<BitmapDescriptor> getIcons() {
        return icons;
    }

    /** How many 50 ms steps each frame of an animation shows. */
    public int getPeriod() {
        return period;
    }

    public float getAnchorU() {
        return anchorU;
    }

    public float getAnchorV() {
        return anchorV;
    }

    public float getZIndex() {
        return zIndex;
    }

    public float getRotateAngle() {
        return rotateAngle;
    }

    /** The pinned screen pixel, or null while the marker follows its position. */
    public Point getPinnedPixel() {
        Point pixel = pinnedPixel;
        return pixel == null ? null : new Point(pixel);
    }
}
