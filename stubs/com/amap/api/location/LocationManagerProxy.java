// Stand-in for the AMap location SDK 1.x's com.amap.api.location.LocationManagerProxy. Fixes come
// from Android's LocationManager: first the last known GPS or network fix (null when there is
// none), then the updates of the enabled GPS and network providers. No AMap server is reached.
package com.amap.api.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public class LocationManagerProxy {

    private final LocationManager manager;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<AMapLocationListener, Request> requests = new HashMap<AMapLocationListener, Request>();

    private LocationManagerProxy(Context context) {
        manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public static LocationManagerProxy getInstance(Context context) {
        return new LocationManagerProxy(context);
    }

    /** Whatever the provider named, both Android providers serve the request. */
    public void requestLocationData(String provider, long minTime, float minDistance, AMapLocationListener listener) {
        removeUpdates(listener);
        Request request = new Request(listener);
        requests.put(listener, request);
        handler.post(request);
        for (String name : new String[] {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            if (manager.isProviderEnabled(name)) {
                manager.requestLocationUpdates(name, minTime, minDistance, request, Looper.getMainLooper());
            }
        }
    }

    public void removeUpdates(AMapLocationListener listener) {
        Request request = requests.remove(listener);
        if (request != null) {
            handler.removeCallbacks(request);
            manager.removeUpdates(request);
        }
    }

    public void destory() {
        for (AMapLocationListener listener : requests.keySet().toArray(new AMapLocationListener[0])) {
            removeUpdates(listener);
        }
    }

    /** Hands the first fix (run once) and the providers' updates to one listener. */
    private class Request implements Runnable, LocationListener {
        private final AMapLocationListener listener;

        Request(AMapLocationListener listener) {
            this.listener = listener;
        }

        @Override
        public void run() {
            Location fix = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (fix == null) {
                fix = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            }
            listener.onLocationChanged(fix == null ? null : new AMapLocation(fix));
        }

        @Override
        public void onLocationChanged(Location location) {
            listener.onLocationChanged(new AMapLocation(location));
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
            listener.onStatusChanged(provider, status, extras);
        }

        @Override
        public void onProviderEnabled(String provider) {
            listener.onProviderEnabled(provider);
        }

        @Override
        public void onProviderDisabled(String provider) {
            listener.onProviderDisabled(provider);
        }
    }
}
