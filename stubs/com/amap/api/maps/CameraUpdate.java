// Stand-in for the AMap SDK's com.amap.api.maps.CameraUpdate: where to move the camera.
package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;

public class CameraUpdate {

    final CameraPosition position;

    CameraUpdate(LatLng target) {
        position = new CameraPosition(target);
    }
}
