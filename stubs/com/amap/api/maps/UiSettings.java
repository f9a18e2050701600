// Stand-in for the AMap SDK's com.amap.api.maps.UiSettings. The placeholder map has no controls.
package com.amap.api.maps;

public class UiSettings {

    UiSettings() {
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
    }
}
