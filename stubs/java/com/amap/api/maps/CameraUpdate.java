// Stand-in for AMap 3D map SDK (com.amap.api.maps.CameraUpdate): a change of the camera, applied by AMap.
package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;

public final class CameraUpdate {
    final LatLng target;      // null: keep the target
    final Float zoom;         // null: keep the zoom
    final CameraPosition position;
    final LatLngBounds bounds;

    CameraUpdate(LatLng target, Float zoom, CameraPosition position, LatLngBounds bounds) {
        this.target = target;
        this.zoom = zoom;
        this.position = position;
        this.bounds = bounds;
    }

    /** The camera after this change, from the camera before it. */
    CameraPosition applyTo(CameraPosition current) {
        if (position != null) {
            return position;
        }
        if (bounds != null) {
            if (bounds.southwest == null || bounds.northeast == null) {
                throw new IllegalArgumentException("no points in the bounds");
            }
            LatLng center = new LatLng((bounds.southwest.latitude + bounds.northeast.latitude) / 2,
                    (bounds.southwest.longitude + bounds.northeast.longitude) / 2);
            // Centres on the box and keeps the zoom; AMap also zooms to fit the box.
            return new CameraPosition(center, current.zoom, current.tilt, current.bearing);
        }
        return new CameraPosition(target != null ? target : current.target,
                zoom != null ? zoom : current.zoom, current.tilt, current.bearing);
    }
}
