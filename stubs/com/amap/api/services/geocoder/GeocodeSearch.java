// Stand-in for the AMap search SDK's com.amap.api.services.geocoder.GeocodeSearch. No AMap server
// is reached: a reverse geocode answers, on a later turn of the main looper, with an address made
// from the coordinates themselves, e.g. "北纬25.278141°, 东经110.297894°"; while the test hook
// failWith is set, it answers that error code with no result instead.
package com.amap.api.services.geocoder;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;

import java.util.Locale;

public class GeocodeSearch {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnGeocodeSearchListener listener;

    /** Test hook: while not 0, every reverse geocode answers this error code and no result. */
    public static int failWith;

    public GeocodeSearch(Context context) {
    }

    public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
        this.listener = listener;
    }

    public void getFromLocationAsyn(RegeocodeQuery query) {
        LatLonPoint point = query.getPoint();
        final String address = String.format(Locale.US, "%s%.6f°, %s%.6f°",
                point.getLatitude() < 0 ? "南纬" : "北纬", Math.abs(point.getLatitude()),
                point.getLongitude() < 0 ? "西经" : "东经", Math.abs(point.getLongitude()));
        final int code = failWith;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onRegeocodeSearched(code == 0 ? new RegeocodeResult(new RegeocodeAddress(address)) : null, code);
                }
            }
        });
    }

    public interface OnGeocodeSearchListener {
        /** rCode 0 = success. */
        void onRegeocodeSearched(RegeocodeResult result, int rCode);

        void onGeocodeSearched(GeocodeResult result, int rCode);
    }
}
