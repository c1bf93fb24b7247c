// Stand-in for the AMap SDK's MapView (map renderer not available here): a plain View that holds
// one AMap and draws it flat: a land-coloured ground, each marker's image (or a dot) at its point
// around the camera centre, animated markers stepping through their frames while the view is
// resumed, and the my-location point with its accuracy circle. A tap on a marker's image clicks
// that marker; every touch goes to the map's OnMapTouchListener. The host activity or fragment
// forwards onCreate/onResume/onPause/onDestroy/onSaveInstanceState; the camera is kept across
// onSaveInstanceState and onCreate.
package com.amap.api.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MyLocationStyle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MapView extends View {

    private static final long FRAME_MS = 50;
    private static final int DOT_RADIUS = 12;
    private static final int GROUND_COLOUR = Color.rgb(0xEE, 0xEB, 0xE3);
    private static final int MARKER_COLOUR = Color.rgb(0xE5, 0x39, 0x35);
    private static final int MY_LOCATION_COLOUR = Color.rgb(0x1E, 0x88, 0xE5);

    private static final Comparator<Marker> BY_Z_INDEX = new Comparator<Marker>() {
        @Override
        public int compare(Marker a, Marker b) {
            return Float.compare(a.getZIndex(), b.getZIndex());
        }
    };

    private final AMap map = new AMap(this);
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Map<Integer, Drawable> resourceImages = new HashMap<>();
    private final int touchSlop;
    private boolean resumed;
    private float downX;
    private float downY;

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public AMap getMap() {
        return map;
    }

    public void onCreate(Bundle savedInstanceState) {
        if (savedInstanceState != null) map.restoreCamera(savedInstanceState);
    }

    public void onResume() {
        resumed = true;
        invalidate();
    }

    public void onPause() {
        resumed = false;
    }

    public void onDestroy() {
        resumed = false;
        map.destroy();
        resourceImages.clear();
    }

    public void onSaveInstanceState(Bundle outState) {
        map.saveCamera(outState);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(GROUND_COLOUR);
        Projection projection = map.getProjection();
        List<Marker> markers = map.getMapScreenMarkers();
        Collections.sort(markers, BY_Z_INDEX);
        boolean animated = false;
        for (Marker marker : markers) {
            Point point = pixelOf(marker, projection);
            if (point == null) continue;
            List<BitmapDescriptor> icons = marker.getIcons();
            if (icons.isEmpty()) {
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(MARKER_COLOUR);
                canvas.drawCircle(point.x, point.y, DOT_RADIUS, paint);
                continue;
            }
            int frame = 0;
            if (icons.size() > 1) {
                animated = true;
                frame = (int) ((SystemClock.uptimeMillis() / (marker.getPeriod() * FRAME_MS)) % icons.size());
            }
            drawImage(canvas, icons.get(frame), point, marker.getAnchorU(), marker.getAnchorV(), marker.getRotateAngle());
        }
        drawMyLocation(canvas, projection);
        if (animated && resumed) postInvalidateDelayed(FRAME_MS);
    }

    private void drawMyLocation(Canvas canvas, Projection projection) {
        Location location = map.getMyLocation();
        if (location == null) return;
        MyLocationStyle style = map.myLocationStyle();
        Point point = projection.toScreenLocation(new LatLng(location.getLatitude(), location.getLongitude()));
        if (location.hasAccuracy()) {
            float radius = projection.metresToPixels(location.getAccuracy(), location.getLatitude());
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(style.getRadiusFillColor());
            canvas.drawCircle(point.x, point.y, radius, paint);
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(style.getStrokeColor());
            canvas.drawCircle(point.x, point.y, radius, paint);
        }
        if (style.getMyLocationIcon() != null) {
            drawImage(canvas, style.getMyLocationIcon(), point, style.getAnchorU(), style.getAnchorV(), map.myLocationRotateAngle());
        } else {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(MY_LOCATION_COLOUR);
            canvas.drawCircle(point.x, point.y, DOT_RADIUS, paint);
        }
    }

    /** Rotation angles turn the image anticlockwise about its point. */
    private void drawImage(Canvas canvas, BitmapDescriptor image, Point point, float anchorU, float anchorV, float rotateAngle) {
        Rect bounds = imageBounds(image, point, anchorU, anchorV);
        canvas.save();
        canvas.rotate(-rotateAngle, point.x, point.y);
        Bitmap bitmap = image.getBitmap();
        if (bitmap != null) {
            canvas.drawBitmap(bitmap, bounds.left, bounds.top, null);
        } else {
            Drawable drawable = resourceImage(image.getResourceId());
            drawable.setBounds(bounds);
            drawable.draw(canvas);
        }
        canvas.restore();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        map.touched(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
                if (Math.abs(event.getX() - downX) <= touchSlop && Math.abs(event.getY() - downY) <= touchSlop) {
                    Marker marker = markerAt((int) event.getX(), (int) event.getY());
                    if (marker != null) map.clickMarker(marker);
                }
                break;
            default:
                break;
        }
        return true;
    }

    /** The topmost marker whose image (or dot) covers the pixel, or null. */
    private Marker markerAt(int x, int y) {
        Projection projection = map.getProjection();
        List<Marker> markers = map.getMapScreenMarkers();
        Collections.sort(markers, BY_Z_INDEX);
        for (int i = markers.size() - 1; i >= 0; i--) {
            Marker marker = markers.get(i);
            Point point = pixelOf(marker, projection);
            if (point == null) continue;
            Rect bounds;
            if (marker.getIcons().isEmpty()) {
                bounds = new Rect(point.x - DOT_RADIUS, point.y - DOT_RADIUS, point.x + DOT_RADIUS, point.y + DOT_RADIUS);
            } else {
                bounds = imageBounds(marker.getIcons().get(0), point, marker.getAnchorU(), marker.getAnchorV());
            }
            if (bounds.contains(x, y)) return marker;
        }
        return null;
    }

    private static Point pixelOf(Marker marker, Projection projection) {
        Point pinned = marker.getPinnedPixel();
        if (pinned != null) return pinned;
        LatLng position = marker.getPosition();
        return position == null ? null : projection.toScreenLocation(position);
    }

    /** Where the image lies when its anchor is on the point; an image with no size is a dot. */
    private Rect imageBounds(BitmapDescriptor image, Point point, float anchorU, float anchorV) {
        int width;
        int height;
        if (image.getBitmap() != null) {
            width = image.getBitmap().getWidth();
            height = image.getBitmap().getHeight();
        } else {
            Drawable drawable = resourceImage(image.getResourceId());
            width = drawable.getIntrinsicWidth();
            height = drawable.getIntrinsicHeight();
        }
        if (width <= 0 || height <= 0) {
            width = 2 * DOT_RADIUS;
            height = 2 * DOT_RADIUS;
        }
        int left = Math.round(point.x - anchorU * width);
        int top = Math.round(point.y - anchorV * height);
        return new Rect(left, top, left + width, top + height);
    }

    private Drawable resourceImage(int resourceId) {
        Drawable drawable = resourceImages.get(resourceId);
        if (drawable == null) {
            drawable = getContext().getResources().getDrawable(resourceId, getContext().getTheme());
            resourceImages.put(resourceId, drawable);
        }
        return drawable;
    }
}
