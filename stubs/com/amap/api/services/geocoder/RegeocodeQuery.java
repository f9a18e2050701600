// Stand-in for the AMap search SDK's com.amap.api.services.geocoder.RegeocodeQuery: the point to
// name. The radius and the coordinate system do not change the plain answer of GeocodeSearch.
package com.amap.api.services.geocoder;

import com.amap.api.services.core.LatLonPoint;

public class RegeocodeQuery {

    private final LatLonPoint point;

    public RegeocodeQuery(LatLonPoint point, float radius, String latLonType) {
        this.point = point;
    }

    public LatLonPoint getPoint() {
        return point;
    }
}
