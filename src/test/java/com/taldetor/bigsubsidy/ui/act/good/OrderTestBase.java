package com.taldetor.bigsubsidy.ui.act.good;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.widget.ListView;
import android.widget.RadioGroup;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.taldetor.bigsubsidy.AppTestBase;
import com.taldetor.bigsubsidy.R;
import com.taldetor.bigsubsidy.common.BaseActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;

/** Orders bought through the app's own screens, the order screens opened as the app opens them, a device location. */
public abstract class OrderTestBase extends AppTestBase {

	/** GoodBuyActivity for this good, opened by GoodDetailActivity's buy button. */
	protected static GoodBuyActivity buyScreen(String goodId) {
		return buyController(goodId).get();
	}

	protected static ActivityController<GoodBuyActivity> buyController(String goodId) {
		final GoodDetailActivity detail = start(GoodDetailActivity.class, new Intent().putExtra("goodid", goodId));
		waitFor(() -> text(detail, R.id.good_name).startsWith("名称："));
		click(detail, R.id.btn_buy);
		ActivityController<GoodBuyActivity> buy = Robolectric.buildActivity(GoodBuyActivity.class, nextStarted(detail)).setup();
		// The default address (m=146) arrives before the user can press on, as on a device.
		waitFor(() -> !org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
		return buy;
	}

	/** Clicks the view and waits for the next toast (the reply to the request the click sends); returns its text. */
	protected static String clickForToast(BaseActivity a, int id) {
		final int toasts = ShadowToast.shownToastCount();
		click(a, id);
		waitFor(() -> ShadowToast.shownToastCount() > toasts);
		return ShadowToast.getTextOfLatestToast();
	}

	/** Orders one piece with R.id.alipay or R.id.weixin; both stand-ins leave it unpaid. */
	protected static void orderUnpaid(GoodBuyActivity buy, int payRadio) {
		((RadioGroup) buy.findViewById(R.id.paytype)).check(payRadio);
		clickForToast(buy, R.id.btn_next);
	}

	/** Orders one piece paid from the balance; returns the AddAddressActivity intent the buy screen starts. */
	protected static Intent orderFromBalance(String goodId) {
		final GoodBuyActivity buy = buyScreen(goodId);
		((RadioGroup) buy.findViewById(R.id.paytype)).check(R.id.balance);
		click(buy, R.id.btn_next);
		clickDialogButton("确定");
		return next(buy);
	}

	/** Waits for the next screen the buy screen opens. */
	protected static Intent next(final GoodBuyActivity buy) {
		final Intent[] next = new Intent[1];
		waitFor(() -> (next[0] = nextStarted(buy)) != null);
		return next[0];
	}

	/** The detail screen of the newest order, opened from the first row of MyDistriOrderActivity. */
	protected static MyDistriOrderDetailActivity openNewestOrder() {
		final MyDistriOrderActivity list = start(MyDistriOrderActivity.class, null);
		final ListView rows = ((PullToRefreshListView) list.findViewById(R.id.listView)).getRefreshableView();
		waitFor(() -> rows.getAdapter().getCount() > rows.getHeaderViewsCount() + rows.getFooterViewsCount());
		rows.performItemClick(null, 1, 1);
		return openDetail(Shadows.shadowOf(list).getNextStartedActivityForResult().intent);
	}

	protected static MyDistriOrderDetailActivity openDetail(Intent intent) {
		final MyDistriOrderDetailActivity detail = start(MyDistriOrderDetailActivity.class, intent);
		waitFor(() -> text(detail, R.id.order_no).startsWith("订单编号："));
		return detail;
	}

	protected static String orderId(MyDistriOrderDetailActivity detail) {
		return detail.getIntent().getStringExtra("orderid");
	}

	/** Android's last known GPS fix, which the AMap location stand-in hands on first. */
	protected static void knownLocation(double latitude, double longitude) {
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(latitude);
		fix.setLongitude(longitude);
		ShadowLocationManager manager = Shadows.shadowOf((LocationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.LOCATION_SERVICE));
		manager.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		manager.setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
	}

	/** Picks a province and city on the address form's wheel dialog and confirms. */
	protected static void chooseCity(com.taldetor.bigsubsidy.common.BaseActivity form, int province, int city) {
		click(form, R.id.province_city);
		android.app.Dialog wheels = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		((com.taldetor.bigsubsidy.ui.view.wheel.WheelView) wheels.findViewById(R.id.province)).setCurrentItem(province);
		((com.taldetor.bigsubsidy.ui.view.wheel.WheelView) wheels.findViewById(R.id.city)).setCurrentItem(city);
		wheels.findViewById(R.id.btn_confirm).performClick();
	}

	/** An address on 127.0.0.1 where nothing listens: requests to it fail as with no network. */
	protected static String unreachable() throws java.io.IOException {
		java.net.ServerSocket closed = new java.net.ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"));
		closed.close();
		return "http://127.0.0.1:" + closed.getLocalPort() + "/";
	}
}
