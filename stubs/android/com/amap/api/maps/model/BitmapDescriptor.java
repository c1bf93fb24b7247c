// Stand-in for the AMap SDK's BitmapDescriptor (map renderer not available here): a marker or
// my-location image, made by BitmapDescriptorFactory. Nothing draws it here.
package com.amap.api.maps.model;

public final class BitmapDescriptor {
    BitmapDescriptor() {
    }
}
