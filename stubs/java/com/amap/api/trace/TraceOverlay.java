// Stand-in for AMap 3D map SDK trace package (com.amap.api.trace.TraceOverlay): a track drawn on a map
// (nothing is drawn here; it keeps its map and points).
package com.amap.api.trace;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class TraceOverlay {
    private final AMap map;
    private final List<LatLng> points = new ArrayList<LatLng>();

    public TraceOverlay(AMap map) {
        this.map = map;
    }

    public TraceOverlay(AMap map, List<LatLng> points) {
        this.map = map;
        if (points != null) {
            this.points.addAll(points);
        }
    }

    public void add(List<LatLng> newPoints) {
        if (newPoints != null) {
            points.addAll(newPoints);
        }
    }

    public List<LatLng> getPoints() {
        return points;
    }

    public void remove() {
        points.clear();
    }
}
