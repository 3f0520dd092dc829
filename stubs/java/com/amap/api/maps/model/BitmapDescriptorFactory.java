// Stand-in for AMap 3D map SDK (com.amap.api.maps.model.BitmapDescriptorFactory): marker images by resource id.
package com.amap.api.maps.model;

public final class BitmapDescriptorFactory {
    private BitmapDescriptorFactory() {
    }

    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor(resourceId);
    }
}
