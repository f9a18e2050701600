// Stand-in for the AMap SDK 2.x's com.amap.api.maps.AMap, the map of a MapView. It draws no map
// tiles, markers or location dot; it keeps the markers, calls the app's listeners as the camera
// moves, and shows the view the app's InfoWindowAdapter makes for a marker inside the MapView. Taps
// on the map and on markers come only from the test hooks clickMap and clickMarker.
package com.amap.api.maps;

import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;

import java.util.ArrayList;
import java.util.List;

public class AMap {

    private final MapView mapView;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<Marker>();
    private LocationSource locationSource;
    private boolean myLocationEnabled;
    private Marker infoWindowMarker;
    private View infoWindow;
    /** The end of a running camera animation; a new camera move cuts it off. */
    private Runnable cameraFinish;

    private OnCameraChangeListener cameraChangeListener;
    private OnMapLoadedListener mapLoadedListener;
    private OnMarkerClickListener markerClickListener;
    private OnInfoWindowClickListener infoWindowClickListener;
    private InfoWindowAdapter infoWindowAdapter;
    private OnMapClickListener mapClickListener;

    /** Takes the location source's fixes; the placeholder draws no location dot. */
    private final LocationSource.OnLocationChangedListener myLocationListener = new LocationSource.OnLocationChangedListener() {
        @Override
        public void onLocationChanged(Location location) {
        }
    };

    AMap(MapView mapView) {
        this.mapView = mapView;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setMyLocationStyle(MyLocationStyle style) {
    }

    public void setLocationSource(LocationSource source) {
        locationSource = source;
    }

    /** Turning the location layer on activates the location source; turning it off deactivates it. */
    public void setMyLocationEnabled(boolean enabled) {
        if (locationSource != null && enabled != myLocationEnabled) {
            if (enabled) {
                locationSource.activate(myLocationListener);
            } else {
                locationSource.deactivate();
            }
        }
        myLocationEnabled = enabled;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(this);
        markers.add(marker);
        return marker;
    }

    public List<Marker> getMapScreenMarkers() {
        return new ArrayList<Marker>(markers);
    }

    /** Moves at once: both camera callbacks run before this returns. */
    public void moveCamera(CameraUpdate update) {
        handler.removeCallbacks(cameraFinish);
        if (cameraChangeListener != null) {
            cameraChangeListener.onCameraChange(update.position);
            cameraChangeListener.onCameraChangeFinish(update.position);
        }
    }

    /** Starts the move now and finishes it on a later turn of the main looper. */
    public void animateCamera(CameraUpdate update) {
        handler.removeCallbacks(cameraFinish);
        final CameraPosition position = update.position;
        if (cameraChangeListener != null) {
            cameraChangeListener.onCameraChange(position);
        }
        cameraFinish = new Runnable() {
            @Override
            public void run() {
                if (cameraChangeListener != null) {
                    cameraChangeListener.onCameraChangeFinish(position);
                }
            }
        };
        handler.post(cameraFinish);
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        cameraChangeListener = listener;
    }

    public void setOnMapLoadedListener(OnMapLoadedListener listener) {
        mapLoadedListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        infoWindowClickListener = listener;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mapClickListener = listener;
    }

    /** Test hook: a tap on the marker. Unless the listener takes it, the marker's info window opens. */
    public void clickMarker(Marker marker) {
        if (markerClickListener == null || !markerClickListener.onMarkerClick(marker)) {
            showInfoWindow(marker);
        }
    }

    /** Test hook: a tap on the map at this point. */
    public void clickMap(LatLng point) {
        if (mapClickListener != null) {
            mapClickListener.onMapClick(point);
        }
    }

    /**
     * For clickMarker and Marker: shows the marker's info window in the MapView, in place of any
     * other, or none for null. The window is the adapter's view; with none, no window opens. A tap
     * on the window goes to the OnInfoWindowClickListener.
     */
    public void showInfoWindow(final Marker marker) {
        if (infoWindow != null) {
            mapView.removeView(infoWindow);
            infoWindow = null;
        }
        infoWindowMarker = null;
        if (marker == null || infoWindowAdapter == null) {
            return;
        }
        View view = infoWindowAdapter.getInfoWindow(marker);
        if (view == null) {
            view = infoWindowAdapter.getInfoContents(marker);
        }
        if (view == null) {
            return;
        }
        infoWindowMarker = marker;
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (infoWindowClickListener != null) {
                    infoWindowClickListener.onInfoWindowClick(marker);
                }
            }
        });
        mapView.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        infoWindow = view;
    }

    /** For Marker: the marker whose info window is shown, or null. */
    public Marker getInfoWindowMarker() {
        return infoWindowMarker;
    }

    void loaded() {
        if (mapLoadedListener != null) {
            mapLoadedListener.onMapLoaded();
        }
    }

    /** The map stops its location layer and drops pending callbacks. */
    void destroy() {
        if (myLocationEnabled && locationSource != null) {
            locationSource.deactivate();
        }
        myLocationEnabled = false;
        handler.removeCallbacksAndMessages(null);
    }

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);

        void onCameraChangeFinish(CameraPosition position);
    }

    public interface OnMapLoadedListener {
        void onMapLoaded();
    }

    public interface OnMarkerClickListener {
        /** Returns true when it handled the click, so the info window stays shut. */
        boolean onMarkerClick(Marker marker);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }
}
