/*
 * Checks the address form's map picker from both ends. The form's map button starts the picker for
 * a result. The picker centres on the device's last GPS location, or on a default point when there
 * is none, and fills in an address for that centre. Confirming returns "latlng" and "address"
 * extras, which the form copies into its own address field. A failed address lookup still ends the
 * loading tip and returns an empty address.
 */
package com.taldetor.bigsubsidy.ui.act.address;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;

import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.services.geocoder.GeocodeSearch;

import com.taldetor.bigsubsidy.R;
import com.taldetor.bigsubsidy.ui.act.good.OrderTestBase;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

public class GetLocationByAmapActivityTest extends OrderTestBase {

	@Test
	public void pickingThePointOnTheMapFillsTheAddress() {
		newLoggedInUser("500");
		AddAddressActivity form = start(AddAddressActivity.class, orderFromBalance("4"));
		// Set before the picker starts, so it centres on 25.29,110.31 rather than the default
		// point the second test sees.
		knownLocation(25.29, 110.31);
		click(form, R.id.btn_chose_map);
		ShadowActivity.IntentForResult map = shadowOf(form).getNextStartedActivityForResult();
		assertEquals(1702, map.requestCode);
		GetLocationByAmapActivity picker = start(GetLocationByAmapActivity.class, map.intent);
		// The address text gives both coordinates with six decimals, so 25.29 shows as 25.290000.
		waitFor(() -> text(picker, R.id.address).equals("北纬25.290000°, 东经110.310000°附近"));
		assertEquals("(25.29,110.31)", text(picker, R.id.lat_lng));

		click(picker, R.id.btn_confirm);
		assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
		assertEquals("25.29,110.31", shadowOf(picker).getResultIntent().getStringExtra("latlng"));
		// Delivers the picker's result to the form as if the picker had just finished, which is
		// what makes the form fill its address.
		shadowOf(form).receiveResult(map.intent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
		assertEquals("北纬25.290000°, 东经110.310000°附近", text(form, R.id.address));
	}

	@Test
	public void withoutALocationTheMapStaysOnTheDefaultPoint() {
		GetLocationByAmapActivity picker = start(GetLocationByAmapActivity.class, null);
		// With no intent and no GPS location, the picker stays on 25.278141,110.297894.
		waitFor(() -> text(picker, R.id.address).equals("北纬25.278141°, 东经110.297894°附近"));
		click(picker, R.id.btn_confirm);
		assertEquals("25.278141,110.297894", shadowOf(picker).getResultIntent().getStringExtra("latlng"));
	}

	@Test
	public void aFailedLookupEndsTheTipAndDropsTheOldAddress() {
		GetLocationByAmapActivity picker = start(GetLocationByAmapActivity.class, null);
		waitFor(() -> text(picker, R.id.address).endsWith("附近"));
		// The flag is static, so the finally block clears it; otherwise every later lookup in the
		// run would fail.
		GeocodeSearch.failWith = 1;
		try {
			((MapView) picker.findViewById(R.id.bmapView)).getMap().moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(25.3, 110.3), 16));
			// The loading view going GONE is the only sign that the failed lookup has been
			// handled.
			waitFor(() -> picker.findViewById(R.id.loading).getVisibility() == View.GONE);
		} finally {
			GeocodeSearch.failWith = 0;
		}
		click(picker, R.id.btn_confirm);
		assertEquals("25.3,110.3", shadowOf(picker).getResultIntent().getStringExtra("latlng"));
		// The address from the first lookup is not kept once the lookup for the new point fails.
		assertEquals("", shadowOf(picker).getResultIntent().getStringExtra("address"));
	}
}
