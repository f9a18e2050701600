/*
 * Shows nearby sites on an AMap map and returns the one the user picks. This activity is the map's
 * location source, so the map calls activate, which starts AMap location updates. The first usable
 * fix goes to the map, updates stop, the coordinates are cached in prefs, and request 1630 fetches
 * sites around them. Without a fix, the coordinates cached in prefs are used, or else a fixed
 * default that is then stored. Each site becomes a marker carrying its SiteInfo. The info window's
 * button returns that site as "siteinfo", and tapping the window opens SiteDetailActivity.
 */
package com.taldetor.bigsubsidy.ui.act.address;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.taldetor.bigsubsidy.LazyguestApplication;
import com.taldetor.bigsubsidy.R;
import com.taldetor.bigsubsidy.bean.RespListData;
import com.taldetor.bigsubsidy.bean.SiteInfo;
import com.taldetor.bigsubsidy.common.ApiUrls;
import com.taldetor.bigsubsidy.common.BaseActivity;
import com.taldetor.bigsubsidy.util.PrefsHelper;

import java.util.HashMap;
import java.util.Map;

public class ChoseSiteActivity extends BaseActivity implements LocationSource, AMapLocationListener, AMap.OnMarkerClickListener, AMap.OnInfoWindowClickListener, AMap.InfoWindowAdapter, AMap.OnMapClickListener, AMap.OnMapLoadedListener {

    @ViewInject(R.id.map)
    private MapView mapView;
    /**
     * Non-null only between activate and deactivate.
     */
    private LocationManagerProxy locationManager;
    /**
     * The map's callback for drawing the user's position; cleared by deactivate.
     */
    private LocationSource.OnLocationChangedListener locationListener;

    private AMap aMap;


    /**
     * Last fix. It stays null when the fallback coordinates were used, and the camera then fits
     * only the sites.
     */
    private AMapLocation currentLocation;
    private RespListData<SiteInfo> siteList;
    /**
     * The marker whose info window was built last, so that a map tap can hide it.
     */
    private Marker selectedMarker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chose_site);
        setTitleText("物流网点");
        ViewUtils.inject(this);
        // MapView must receive onCreate with the saved state before getMap is used; the lifecycle
        // overrides below forward the rest.
        mapView.onCreate(savedInstanceState);
        initMap();

    }


    private void initMap() {
        // The guard keeps the map listeners from being set up twice.
        if (aMap == null) {
            aMap = mapView.getMap();
            setupMyLocation();
        }
    }


    private void setupMyLocation() {
        MyLocationStyle myLocationStyle = new MyLocationStyle();
        myLocationStyle.myLocationIcon(BitmapDescriptorFactory
                .fromResource(R.drawable.location_orange));
        myLocationStyle.strokeColor(Color.BLACK);
        myLocationStyle.radiusFillColor(Color.argb(100, 0, 0, 180));
        myLocationStyle.strokeWidth(1f);
        aMap.setMyLocationStyle(myLocationStyle);
        aMap.setLocationSource(this);
        aMap.getUiSettings().setMyLocationButtonEnabled(true);
        // Enabling my-location with this activity as the source is what makes the map call
        // activate.
        aMap.setMyLocationEnabled(true);
        aMap.setOnMapLoadedListener(this);
        aMap.setOnMarkerClickListener(this);
        aMap.setOnInfoWindowClickListener(this);
        aMap.setInfoWindowAdapter(this);
        aMap.setOnMapClickListener(this);
    }

    /**
     * Called only when at least one site came back. It adds one marker per site while growing the
     * bounds, also includes the current fix when there is one, then frames them all with 150
     * pixels of padding.
     */
    private void fitMapToSites() {
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        for (SiteInfo siteInfo : siteList.getList()) {
            // Site coordinates arrive as strings and are parsed to doubles.
            LatLng latLng = new LatLng(Double.valueOf(siteInfo.getLat()), Double.valueOf(siteInfo.getLon()));
            builder.include(latLng);
            addSiteMarker(latLng, siteInfo);
        }
        if (currentLocation != null) {
            LatLng currentLatlng = new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude());
            builder.include(currentLatlng);
        }
        LatLngBounds bounds = builder.build();
        aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 150));
    }

    private void addSiteMarker(LatLng latLng, SiteInfo site) {
        MarkerOptions markerOption = new MarkerOptions();
        markerOption.position(latLng);
        // Centres the icon on the site's point.
        markerOption.anchor(0.5f, 0.5f);
        markerOption.draggable(false);
        markerOption.title("").snippet("");
        markerOption.icon(BitmapDescriptorFactory
                .fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.shop_site)));
        Marker marker = aMap.addMarker(markerOption);
        // The info window and the window tap read the SiteInfo back from the marker.
        marker.setObject(site);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
    }

    /**
     * The plain android.location callbacks are left empty; fixes arrive through the AMapLocation
     * overload.
     */
    @Override
    public void onLocationChanged(Location location) {

    }

    @Override
    public void onProviderDisabled(String provider) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }


    /**
     * The first branch needs both the map callback and a fix. After the fix is passed to the map,
     * updates stop at once, so sites are fetched for that single position. Otherwise the stored
     * coordinates are used; if none exist, the default coordinate is saved, so later visits reuse
     * it.
     */
    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        if (locationListener != null && aMapLocation != null) {
            locationListener.onLocationChanged(aMapLocation);
            deactivate();
            currentLocation = aMapLocation;

            // Stored as strings built by concatenation, the same form the fallback branch reads
            // back.
            PrefsHelper.getInstance(LazyguestApplication.getInstance()).putString("latitude", "" + currentLocation.getLatitude());
            PrefsHelper.getInstance(LazyguestApplication.getInstance()).putString("longitude", "" + currentLocation.getLongitude());

            loadSites("" + currentLocation.getLatitude(), "" + currentLocation.getLongitude());
        } else {
            String lat = PrefsHelper.getInstance(LazyguestApplication.getInstance()).getString("latitude");
            String lon = PrefsHelper.getInstance(LazyguestApplication.getInstance()).getString("longitude");
            if (!TextUtils.isEmpty(lat) && !TextUtils.isEmpty(lon)) {
                loadSites(lat, lon);
            } else {
                LatLng defaultLatLng = new LatLng(25.278141, 110.297894);
                PrefsHelper.getInstance(LazyguestApplication.getInstance()).putString("latitude", "" + defaultLatLng.latitude);
                PrefsHelper.getInstance(LazyguestApplication.getInstance()).putString("longitude", "" + defaultLatLng.longitude);
                loadSites("25.278141", "110.297894");
            }
        }
    }

    @Override
    public void activate(OnLocationChangedListener listener) {
        locationListener = listener;
        if (locationManager == null) {
            locationManager = LocationManagerProxy.getInstance(this);
            // Requests updates from the "lbs" provider every 5000 ms or every 100 m of movement.
            // activate creates the manager only when none is running.
            locationManager.requestLocationData("lbs", 5000, 100, this);
        }
    }

    @Override
    public void deactivate() {
        locationListener = null;
        if (locationManager != null) {
            locationManager.removeUpdates(this);
            // The manager is destroyed and then cleared, so the next activate builds a new one.
            locationManager.destory();
        }
        locationManager = null;
    }

    @Override
    public View getInfoWindow(Marker marker) {
        // Stored so that onMapClick can close this window.
        selectedMarker = marker;
        View view = getLayoutInflater().inflate(R.layout.custom_info_window, null);
        fillInfoWindow(marker, view);
        return view;
    }

    private void fillInfoWindow(Marker marker, View view) {
        TextView distance = (TextView) view.findViewById(R.id.distance);
        TextView name = (TextView) view.findViewById(R.id.site_name);
        TextView address = (TextView) view.findViewById(R.id.site_address);
        final SiteInfo siteInfo = (SiteInfo) marker.getObject();


        distance.setText(siteInfo.getDistance());
        name.setText(siteInfo.getName());
        // Only the text before the first underscore is shown: "Road 5_Kim_12345" shows "Road 5",
        // and text without an underscore shows in full.
        address.setText(siteInfo.getAddress().split("_")[0]);
        Button btnChose = (Button) view.findViewById(R.id.btn_chose);
        // The button returns this site to the caller and closes the map.
        btnChose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent data = new Intent();
                data.putExtra("siteinfo", siteInfo);
                setResult(Activity.RESULT_OK, data);
                finish();
            }
        });

    }

    @Override
    public View getInfoContents(Marker marker) {
        // getInfoWindow always supplies the whole window, so no content view is built here.
        return null;
    }

    @Override
    public void onInfoWindowClick(Marker marker) {
        Intent intent = new Intent(this, SiteDetailActivity.class);
        intent.putExtra("siteinfo", (SiteInfo) marker.getObject());
        startActivity(intent);
    }

    @Override
    public void onMapLoaded() {

    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // Returning false keeps the map's default marker handling, which opens the info window
        // built by getInfoWindow.
        return false;
    }

    @Override
    public void onMapClick(LatLng latLng) {
        // A tap anywhere on the map closes the open info window.
        if (selectedMarker != null && selectedMarker.isInfoWindowShown()) {
            selectedMarker.hideInfoWindow();
        }
    }

    private void loadSites(String latitude, String longitude) {
        Map<String, String> param = new HashMap<>();
        param.put("m", "1630");
        param.put("lat", latitude);
        param.put("lon", longitude);
        postData(ApiUrls.plugUrl, param, 1630);
    }

    @Override
    protected void onRequestFinished(int requestId, String response) {
        super.onRequestFinished(requestId, response);
        if (requestId == 1630) {
            // A null response or an empty site list leaves the map unchanged.
            siteList = JSON.parseObject(response, new TypeReference<RespListData<SiteInfo>>() {
            });
            if (siteList != null && siteList.getList() != null && siteList.getList().size() > 0) {
                fitMapToSites();
            }
        }
    }

    @Override
    protected void handleRequestError(int requestId, String errorInfo) {
        super.handleRequestError(requestId, errorInfo);
    }
}
