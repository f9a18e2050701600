/*
 * Checks where SplashActivity leads: to GuideActivity without saved credentials, to MainActivity
 * when saved credentials exist, and nowhere once the server notice dialog is dismissed. Each test
 * uses waitForEnd or isFinishing before reading the next started intent, so the splash's delayed
 * decision has been made first.
 */
package com.taldetor.bigsubsidy.ui.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.taldetor.bigsubsidy.AppTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

public class SplashActivityTest extends AppTestBase {

	@Test
	public void firstStartWithoutCredentialsGoesThroughGuideToLogin() {
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		waitForEnd(splash);
		Intent next = nextStarted(splash);
		assertEquals(GuideActivity.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void savedCredentialsLogInAutomaticallyAndOpenMain() {
		newLoggedInUser("0");
		// Saves a session_version of 1 and releases BaseActivity's shared HTTP utils before the
		// splash starts.
		com.taldetor.bigsubsidy.util.PrefsHelper.getInstance(RuntimeEnvironment.getApplication()).putInt("session_version", 1);
		com.taldetor.bigsubsidy.common.BaseActivity.releaseHttpUtils();
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		waitForEnd(splash);
		assertEquals(MainActivity.class.getName(), nextStarted(splash).getComponent().getClassName());
	}

	@Test
	public void serverNoticeShowsInADialogAndItsButtonClosesTheApp() {
		String notice = "系统维护中，请稍后再来";
		// The notice is server-wide state, so the finally block clears it even when an assertion
		// fails, and later splash tests see no dialog.
		server.setNotice(notice);
		try {
			SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
			waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
					&& notice.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
			clickDialogButton("知道了");
			waitFor(splash::isFinishing);
			// Dismissing the notice ends the splash without starting any screen.
			assertNull(nextStarted(splash));
		} finally {
			server.setNotice(null);
		}
	}
}
