/*
 * Lets the user pick a place on an AMap map and returns it to the caller. A marker is kept at the
 * camera target. While the map pans, the moving prompt shows and the marker follows. When panning
 * ends, centerLatLng is set and an asynchronous reverse-geocode query is sent, and its callback
 * fills the address and coordinate texts. The activity is also the map's location source and an
 * AMap location listener, so the first device fix recenters the camera and then stops updates.
 * centerLatLng is shared by the start point, the camera callbacks and the fix, and confirming
 * returns it with the shown address.
 */
package com.taldetor.bigsubsidy.ui.act.address;

import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.taldetor.bigsubsidy.R;
import com.taldetor.bigsubsidy.util.LogUtils;
import com.taldetor.bigsubsidy.common.BaseActivity;

/**
 * 使用高德地图
 *
 */
public class GetLocationByAmapActivity extends BaseActivity implements AMapLocationListener,LocationSource {
	
	private TextView addressText; //地址
	private TextView latLngText; //经纬度值
	
	/** 地图相关 */
	private AMap aMap;
	private MapView mapView;
	/**
	 * Set by activate and cleared by deactivate; onLocationChanged forwards fixes to the map only
	 * while it is non-null.
	 */
	private OnLocationChangedListener locationChangedListener;
	/**
	 * Non-null only between activate and deactivate, so activate registers for location updates at
	 * most once per cycle.
	 */
	private LocationManagerProxy locationManager;
	private Marker centerMarker; //中心Marker
	private GeocodeSearch geocodeSearch; //用于获取地址信息
	private LatLng centerLatLng; //中心点经纬度

	/**
	 * Icon for centerMarker, built when the activity instance is created.
	 */
	BitmapDescriptor markerIcon = BitmapDescriptorFactory.fromResource(R.drawable.location_orange);
	
	//提示框
	private LinearLayout loadingLayout; //获取地址信息中显示
	private LinearLayout movingLayout; //移动地图中显示
	private LinearLayout finishedLayout; //获取结束显示
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_get_location_amap);
		setTitleText("选择位置");
		showRightButton();

		addressText = (TextView) findViewById(R.id.address);
		latLngText = (TextView) findViewById(R.id.lat_lng);

		loadingLayout = (LinearLayout) findViewById(R.id.loading);
		movingLayout = (LinearLayout) findViewById(R.id.moving);
		finishedLayout = (LinearLayout) findViewById(R.id.load_finished);

		mapView = (MapView) findViewById(R.id.bmapView);
		// mapView.onCreate runs before initMap, which reads the map from this view; the later
		// lifecycle methods keep forwarding to it too.
		mapView.onCreate(savedInstanceState);
		initMap();
	}

	/**
	 * 初始化地图，默认显示桂林市
	 */
	private void initMap() {
		// The null check means the listeners, location layer and start marker are set up only
		// once, even if initMap runs again.
		if (aMap == null) {
			aMap = mapView.getMap();
			setupMapListeners();
		}
	}

	/**
	 * 设置地图监听
	 */
	private void setupMapListeners(){
		geocodeSearch = new GeocodeSearch(this);
		// One search object serves every camera stop: each finished pan sends one
		// getFromLocationAsyn, and its result arrives here.
		geocodeSearch.setOnGeocodeSearchListener(new GeocodeSearch.OnGeocodeSearchListener() {
			
			@Override
			public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
				// The lookup is over either way, and the previous address does not belong to
				// centerLatLng, so a failed lookup leaves no address to confirm.
				loadingLayout.setVisibility(View.GONE);
				addressText.setText("");
				//返回 0 表示成功, 其他 表示错误
				if(rCode == 0){
					if(result != null && result.getRegeocodeAddress() != null 
							&& result.getRegeocodeAddress().getFormatAddress() != null) {
						
						finishedLayout.setVisibility(View.VISIBLE);
						movingLayout.setVisibility(View.GONE);
						loadingLayout.setVisibility(View.GONE);
						
						// A formatted address X becomes "X附近", and the coordinate line reads from
						// centerLatLng, e.g. (25.278141,110.297894).
						String addressName = result.getRegeocodeAddress().getFormatAddress() + "附近";
						LogUtils.info("GetLocationByAmapActivity" ,addressName);
						addressText.setText(addressName);
						latLngText.setText("(" + centerLatLng.latitude +","+ centerLatLng.longitude + ")");
					} else {
						LogUtils.info("GetLocationByAmapActivity" , "未查询到结果");
					}
				} else if (rCode == 27) {
					LogUtils.info("GetLocationByAmapActivity" , "网络错误");
				} else if (rCode == 32) {
					LogUtils.info("GetLocationByAmapActivity" , "key不正确");
				} else {
					LogUtils.info("GetLocationByAmapActivity" , "其他错误："+rCode);
				}
			}
			
			// No forward geocoding is requested here, because only getFromLocationAsyn is called,
			// so this callback is left empty.
			@Override
			public void onGeocodeSearched(GeocodeResult geocodeResult, int rCode) {
				
			}
		});
		
		aMap.setOnCameraChangeListener(new AMap.OnCameraChangeListener() {
			
			@Override
			public void onCameraChangeFinish(CameraPosition cameraPosition) {
				// 移动后触发
				centerMarker.setPosition(cameraPosition.target); //移动marker
				
				// The prompt switches to loading before the query goes out, and the
				// reverse-geocode callback hides it again.
				finishedLayout.setVisibility(View.GONE);
				movingLayout.setVisibility(View.GONE);
				loadingLayout.setVisibility(View.VISIBLE);
				
				// centerLatLng changes before the lookup, so a confirm during the lookup returns
				// the new point with whatever address is still shown.
				centerLatLng = new LatLng(cameraPosition.target.latitude, cameraPosition.target.longitude);
				RegeocodeQuery query = new RegeocodeQuery(new LatLonPoint(cameraPosition.target.latitude, 
						cameraPosition.target.longitude), 200, "autonavi");
				geocodeSearch.getFromLocationAsyn(query);
			}
			
			@Override
			public void onCameraChange(CameraPosition cameraPosition) {
				// 移动过程中触发事件
				finishedLayout.setVisibility(View.GONE);
				// This runs repeatedly during a pan, moving the marker each time so it stays on
				// the camera target; no lookup runs until the pan ends.
				movingLayout.setVisibility(View.VISIBLE);
				loadingLayout.setVisibility(View.GONE);
				
				centerMarker.setPosition(cameraPosition.target);
			}
		});
		// 当前位置
		MyLocationStyle myLocationStyle = new MyLocationStyle();//初始化定位蓝点样式类
		myLocationStyle.myLocationIcon(BitmapDescriptorFactory.fromResource(R.drawable.location_marker));
		myLocationStyle.strokeColor(Color.BLACK);
		myLocationStyle.radiusFillColor(Color.argb(100, 0, 0, 180));
		myLocationStyle.strokeWidth(1.0f);
		aMap.setMyLocationStyle(myLocationStyle);
		// Making this activity the location source means the map calls activate and deactivate
		// here once setMyLocationEnabled(true) turns the layer on.
		aMap.setLocationSource(this);// 设置定位监听
		aMap.getUiSettings().setMyLocationButtonEnabled(true);// 设置默认定位按钮是否显示
		aMap.setMyLocationEnabled(true);// 设置为true表示显示定位层并可触发定位，false表示隐藏定位层并不可触发定位

		// The start marker is added after the camera listener is set, so its camera animation ends
		// in onCameraChangeFinish and the start address gets looked up.
		addCenterMarker();
	}

	/**
	 * Places the draggable marker at a fixed start point named by its own title and animates the
	 * camera there at zoom 16. centerMarker must exist before any camera callback, since both
	 * callbacks move it.
	 */
	private void addCenterMarker() {
		// 设置地图当前位置
		centerLatLng = new LatLng(25.278141, 110.297894);

		MarkerOptions markerOption = new MarkerOptions();
		markerOption.position(centerLatLng);
		markerOption.title("桂林市").snippet("桂林：25.278141, 110.297894");
		markerOption.draggable(true);
		markerOption.icon(markerIcon);

		centerMarker = aMap.addMarker(markerOption);

		aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(centerLatLng, 16));

	}

	/**
	 * Each lifecycle callback is forwarded to mapView so the map view follows the activity's
	 * state.
	 */
	@Override
	public void onResume() {
		super.onResume();
		mapView.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		mapView.onPause();
		// Location updates stop while the activity is paused, through the same deactivate the map
		// uses.
		deactivate();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mapView.onDestroy();
	}

	/**
	 * The plain Android location callbacks are left empty; fixes are handled by the AMapLocation
	 * overload below.
	 */
	@Override
	public void onLocationChanged(Location location) {  }
	
	@Override
	public void onProviderDisabled(String provider) {  }

	@Override
	public void onProviderEnabled(String provider) {  }
	
	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {  }

	@Override
	public void onLocationChanged(AMapLocation aLocation) {
		// A fix that arrives after deactivate has cleared the listener is dropped.
		if (locationChangedListener != null && aLocation != null) {
			locationChangedListener.onLocationChanged(aLocation);

			centerLatLng = new LatLng(aLocation.getLatitude(), aLocation.getLongitude());
			// The camera move ends in onCameraChangeFinish, which resets centerLatLng to the
			// camera target and looks up its address.
			aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(centerLatLng, 16));

			// Stopping after the first accepted fix makes it a one-shot recenter, so later fixes
			// do not pull the camera away from where the user panned.
			deactivate();
		}
	}
	

	/**
	 * 激活定位
	 */
	@Override
	public void activate(OnLocationChangedListener listener){
		locationChangedListener = listener;

		// This guard keeps a second activate without a deactivate from registering another
		// manager.
		if (locationManager == null) {
			locationManager = LocationManagerProxy.getInstance(this);
			// 参数依次为定位provider、时间间隔（毫秒）、距离间隔（米）、定位监听者
			locationManager.requestLocationData("lbs", 10000, 100, this);
		}

	}
	
	/**
	 * 停止定位
	 */
	@Override
	public void deactivate() {
		locationChangedListener = null;
		if (locationManager != null) {
			locationManager.removeUpdates(this);
			locationManager.destory();
		}
		// Clearing the field lets the next activate create and register a fresh manager.
		locationManager = null;
	}

	@Override
	public void viewOnClick(View v) {
		super.viewOnClick(v);
		switch (v.getId()){
			// The confirm button and the title's right button both return the same result and
			// close the screen.
			case R.id.btn_confirm:
			case R.id.ib_right:
				Intent intent = new Intent();
				// The result extras are "latlng" as "lat,lng" text and "address" as currently
				// shown, even if no lookup has finished yet; after a failed lookup it is empty.
				intent.putExtra("latlng", centerLatLng.latitude + "," + centerLatLng.longitude);
				intent.putExtra("address", addressText.getText().toString());
				setResult(RESULT_OK, intent);
				finish();
				break;
		}
	}

}
