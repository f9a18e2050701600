/*
 * Checks the Me tab (SettingFragment) of MainActivity and the pages it opens. meTab switches to
 * the tab, lets the main looper run the fragment change and returns the tab's view, failing when
 * no SettingFragment is attached. The first test checks the profile figures for an ordinary user.
 * It then makes that user a shop user on the test server and checks that a pause and resume brings
 * in the scan entry. The second checks the About screen, and that the rules button opens
 * WebActivity on the server's rule page.
 */
package com.taldetor.bigsubsidy.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;

import com.taldetor.bigsubsidy.AppTestBase;
import com.taldetor.bigsubsidy.LazyguestApplication;
import com.taldetor.bigsubsidy.R;
import com.taldetor.bigsubsidy.ui.act.AboutLazzyActivity;
import com.taldetor.bigsubsidy.ui.act.MainActivity;
import com.taldetor.bigsubsidy.ui.act.WebActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.Calendar;

public class SettingFragmentTest extends AppTestBase {

	private static View meTab(MainActivity main) {
		click(main, R.id.btn_setting);
		shadowOf(Looper.getMainLooper()).idle();
		for (Fragment f : main.getSupportFragmentManager().getFragments()) {
			if (f instanceof SettingFragment) {
				return f.getView();
			}
		}
		throw new AssertionError("no Me tab");
	}

	@Test
	public void meTabShowsProfileAndScanEntryOnlyForShopUsers() {
		newLoggedInUser("12.50");
		String name = LazyguestApplication.getInstance().getUsername();
		// An ActivityController is kept instead of using start, so the test can later pause and
		// resume the same activity.
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		final View me = meTab(c.get());
		waitFor(() -> text(me, R.id.name).equals(name));
		assertEquals("我", text(me, R.id.title));
		assertEquals("经验值：0.00/1000", text(me, R.id.phone));
		assertEquals("账户积分：12.50", text(me, R.id.add_time));
		assertEquals("当前版本号V1.0", text(me, R.id.version));
		// The end year is the current year, read at run time.
		assertEquals("Copyright © 2015-" + Calendar.getInstance().get(Calendar.YEAR), text(me, R.id.copyright));
		assertEquals(View.GONE, me.findViewById(R.id.tv_vip).getVisibility());
		// Both the VIP label and the scan entry are hidden for this new user before any change.
		assertEquals(View.GONE, me.findViewById(R.id.scan_code).getVisibility());

		// Back on the screen after the user became a shop user: the profile is asked for again.
		server.setShopUser(name, true);
		c.pause().resume();
		waitFor(() -> me.findViewById(R.id.scan_code).getVisibility() == View.VISIBLE);
		// The cached profile (read when none is in memory) holds the newer reply.
		LazyguestApplication.getInstance().setUserInfo(null);
		assertEquals(1, LazyguestApplication.getInstance().getUserInfo().getIsshopuser());
	}

	@Test
	public void aboutShowsVersionAndRulesOpenTheRulePage() {
		newLoggedInUser("0");
		MainActivity main = start(MainActivity.class, null);
		meTab(main);
		click(main, R.id.about_us);
		// The About activity is started from the intent MainActivity sent, since started
		// activities are only recorded here, not run.
		AboutLazzyActivity about = start(AboutLazzyActivity.class, nextStarted(main));
		assertEquals("关于我们", text(about, R.id.title));
		assertEquals("版本V1.0", text(about, R.id.version));

		click(main, R.id.btn_rule_setting);
		Intent intent = nextStarted(main);
		assertEquals(server.baseUrl() + "mb/rule.jsp", intent.getStringExtra("link"));
		WebActivity web = start(WebActivity.class, intent);
		assertEquals("规则", text(web, R.id.title));
		// The web view must have been told to load the link that was passed in the intent.
		assertEquals(server.baseUrl() + "mb/rule.jsp", shadowOf((android.webkit.WebView) web.findViewById(R.id.webview)).getLastLoadedUrl());
	}
}
