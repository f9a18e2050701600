// Stand-in for the AMap location SDK's com.amap.api.location.AMapLocationListener.
package com.amap.api.location;

import android.location.LocationListener;

public interface AMapLocationListener extends LocationListener {

    /** Called with each fix, or with null when no fix is known. */
    void onLocationChanged(AMapLocation location);
}
