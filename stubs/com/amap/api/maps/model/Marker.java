// Stand-in for the AMap SDK's com.amap.api.maps.model.Marker. Its info window is shown by the map
// (AMap) inside the MapView.
package com.amap.api.maps.model;

import com.amap.api.maps.AMap;

public class Marker {

    private final AMap map;
    private Object object;

    public Marker(AMap map) {
        this.map = map;
    }

    /** The placeholder map draws no markers, so the position is only taken. */
    public void setPosition(LatLng position) {
    }

    public Object getObject() {
        return object;
    }

    public void setObject(Object object) {
        this.object = object;
    }

    public void hideInfoWindow() {
        if (isInfoWindowShown()) {
            map.showInfoWindow(null);
        }
    }

    public boolean isInfoWindowShown() {
        return map.getInfoWindowMarker() == this;
    }
}
