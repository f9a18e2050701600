/*
 * Tests the map screen for choosing a pickup site. With a known location, the first marker is the
 * nearest site; clicking it shows its info window and fills the panel, and clicking the map hides
 * it. The info view opens SiteDetailActivity, and btn_chose returns the site as the "siteinfo"
 * result. Without a location, a default point is stored in prefs, and a cached point changes which
 * site comes first.
 */
package com.taldetor.bigsubsidy.ui.act.address;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.taldetor.bigsubsidy.LazyguestApplication;
import com.taldetor.bigsubsidy.R;
import com.taldetor.bigsubsidy.bean.SiteInfo;
import com.taldetor.bigsubsidy.ui.act.good.OrderTestBase;
import com.taldetor.bigsubsidy.util.PrefsHelper;

import org.junit.Test;

public class ChoseSiteActivityTest extends OrderTestBase {

	@Test
	public void findingASiteNearTheUser() {
		newLoggedInUser("0");
		// knownLocation, from OrderTestBase, places the user at this latitude and longitude before
		// the screen starts.
		knownLocation(25.2740, 110.2900);
		ChoseSiteActivity sites = start(ChoseSiteActivity.class, null);
		MapView view = (MapView) sites.findViewById(R.id.map);
		AMap map = view.getMap();
		// Markers appear only after the sites reply; three sites are expected.
		waitFor(() -> map.getMapScreenMarkers().size() == 3);
		Marker nearest = map.getMapScreenMarkers().get(0);
		map.clickMarker(nearest);
		assertTrue(nearest.isInfoWindowShown());
		assertEquals("象山自提点", text(sites, R.id.site_name));
		assertEquals("象山区民主路1号", text(sites, R.id.site_address));
		// The distance shown is between the known location and the site's point.
		assertEquals("49m", text(sites, R.id.distance));
		// Clicking the map away from the marker hides its info window.
		map.clickMap(new LatLng(25.28, 110.29));
		assertFalse(nearest.isInfoWindowShown());

		map.clickMarker(nearest);
		// The view added last to the MapView is clicked, which starts SiteDetailActivity.
		view.getChildAt(view.getChildCount() - 1).performClick();
		Intent next = nextStarted(sites);
		SiteDetailActivity detail = start(SiteDetailActivity.class, next);
		assertEquals("象山自提点", text(detail, R.id.site_name));
		assertEquals("07730000010", text(detail, R.id.site_tel));
		assertEquals("好评（25)", text(detail, R.id.good));

		// btn_chose ends the screen with RESULT_OK and the selected site's SiteInfo.
		sites.findViewById(R.id.btn_chose).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(sites).getResultCode());
		assertEquals("象山自提点", ((SiteInfo) shadowOf(sites).getResultIntent().getSerializableExtra("siteinfo")).getName());
	}

	@Test
	public void withoutALocationTheDefaultThenTheCachedPointIsUsed() {
		newLoggedInUser("0");
		AMap map = ((MapView) start(ChoseSiteActivity.class, null).findViewById(R.id.map)).getMap();
		waitFor(() -> map.getMapScreenMarkers().size() == 3);
		PrefsHelper prefs = PrefsHelper.getInstance(LazyguestApplication.getInstance());
		// Without a location, the default point is written to prefs; 25.278141 is its latitude.
		assertEquals("25.278141", prefs.getString("latitude"));

		// Cached coordinates written to prefs are used on the next start, and a different site
		// becomes the first marker.
		prefs.putString("latitude", "25.2390");
		prefs.putString("longitude", "110.2050");
		AMap cached = ((MapView) start(ChoseSiteActivity.class, null).findViewById(R.id.map)).getMap();
		waitFor(() -> cached.getMapScreenMarkers().size() == 3);
		assertEquals("临桂自提点", ((SiteInfo) cached.getMapScreenMarkers().get(0).getObject()).getName());
	}
}
