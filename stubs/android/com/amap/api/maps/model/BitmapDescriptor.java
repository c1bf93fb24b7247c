// Stand-in for the AMap SDK's BitmapDescriptor (map renderer not available here): a marker or
// my-location image, made by BitmapDescriptorFactory. It holds either its own copy of a bitmap or
// the id of a resource that the MapView looks up when it draws.
package com.amap.api.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {

    private final Bitmap bitmap;
    private final int resourceId;

    BitmapDescriptor(Bitmap bitmap, int resourceId) {
        this.bitmap = bitmap;
        this.resourceId = resourceId;
    }

    /** The image's own bitmap, or null for a resource image. */
    public Bitmap getBitmap() {
        return bitmap;
    }

    /** The resource of a resource image, or 0 for a bitmap image. */
    public int getResourceId() {
        return resourceId;
    }
}
