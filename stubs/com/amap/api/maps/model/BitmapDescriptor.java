// Stand-in for the AMap SDK's com.amap.api.maps.model.BitmapDescriptor. The placeholder map draws
// no icons, so a descriptor carries nothing.
package com.amap.api.maps.model;

public class BitmapDescriptor {

    BitmapDescriptor() {
    }
}
