/*
 * Checks what MainActivity does on setup and on resume for a logged-in user. It reloads the
 * profile, stores it in the application singleton and in NetDataDao under key "200", and shows a
 * reminder about paid orders without an address. The order that needs an address comes from
 * OrderTestBase's orderFromBalance, and a pause and resume checks that the profile reloads while
 * the reminder is not shown again.
 */
package com.taldetor.bigsubsidy.ui.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;

import com.taldetor.bigsubsidy.LazyguestApplication;
import com.taldetor.bigsubsidy.bean.UserInfo;
import com.taldetor.bigsubsidy.data.NetDataDao;
import com.taldetor.bigsubsidy.ui.act.good.OrderTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

public class MainActivityProfileTest extends OrderTestBase {

	/**
	 * Returns "" when there is no alert dialog or it has no message, so waitFor can poll this from
	 * before any dialog exists.
	 */
	private static String latestMessage() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		return dialog == null || shadowOf(dialog).getMessage() == null ? "" : shadowOf(dialog).getMessage().toString();
	}

	@Test
	public void resumeRefreshesAndCachesMyProfileAndRemindsOnceOfOrdersWithoutAddress() {
		String me = newLoggedInUser("100");
		// A balance purchase left on the address step: the order is paid but has no address.
		orderFromBalance("1");

		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		waitFor(() -> latestMessage().startsWith("您有"));
		assertEquals("您有【1】个订单未填写收货地址，无法发货。请在【我的订单】中补填收货地址。", latestMessage());
		// The balance comes from the reply stored in the application singleton after setup.
		assertEquals("1.00", LazyguestApplication.getInstance().getUserInfo().getNowtotalrmb());
		assertTrue(new NetDataDao(c.get()).getData("200").contains("\"id\":\"" + me + "\""));

		// Coming back to the screen loads the profile again, but the reminder is not repeated.
		AlertDialog reminder = ShadowAlertDialog.getLatestAlertDialog();
		// Blanking the cached user means the wait below can only pass if resume fetched the
		// profile again.
		LazyguestApplication.getInstance().setUserInfo(new UserInfo());
		c.pause().resume();
		waitFor(() -> me.equals(LazyguestApplication.getInstance().getUserInfo().getId()));
		// assertSame proves no new alert dialog was created after the first reminder.
		assertSame(reminder, ShadowAlertDialog.getLatestAlertDialog());
	}
}
