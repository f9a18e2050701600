// Stand-in for the AMap search SDK's com.amap.api.services.geocoder.GeocodeResult (forward geocoding,
// which this stand-in never runs).
package com.amap.api.services.geocoder;

public class GeocodeResult {

    private GeocodeResult() {
    }
}
