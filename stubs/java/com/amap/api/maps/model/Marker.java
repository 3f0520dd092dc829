// Stand-in for AMap 3D map SDK (com.amap.api.maps.model.Marker): a marker on the map. Nothing is drawn; its
// info window is the view the map's InfoWindowAdapter gives, shown inside the MapView.
package com.amap.api.maps.model;

public class Marker {
    /** Stand-in plumbing: the map that shows this marker's info window. */
    public interface Host {
        void showInfoWindow(Marker marker);

        void hideInfoWindow(Marker marker);

        boolean isInfoWindowShown(Marker marker);

        void removeMarker(Marker marker);
    }

    private final Host host;
    private LatLng position;
    private String title;
    private String snippet;
    private Object object;
    private boolean visible = true;

    public Marker(Host host, MarkerOptions options) {
        this.host = host;
        this.position = options.getPosition();
        this.title = options.getTitle();
        this.snippet = options.getSnippet();
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSnippet() {
        return snippet;
    }

    public void setSnippet(String snippet) {
        this.snippet = snippet;
    }

    public Object getObject() {
        return object;
    }

    public void setObject(Object object) {
        this.object = object;
    }

    public boolean isVisible() {
        return visible;
    }

    /**
     * Only stores the flag in this stub; in AMap a marker set invisible is no longer drawn on the
     * map.
     */
    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void showInfoWindow() {
        host.showInfoWindow(this);
    }

    public void hideInfoWindow() {
        host.hideInfoWindow(this);
    }

    public boolean isInfoWindowShown() {
        return host.isInfoWindowShown(this);
    }

    public void remove() {
        host.removeMarker(this);
    }
}
