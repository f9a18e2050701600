/*
 * Checks that logging out from the settings tab keeps the username, clears the stored password and
 * the shared BaseActivity.httpUtils, and sends the user to LoginActivity for a result. The login
 * screen is then run with the intent MainActivity sent, and its OK result is handed back to
 * MainActivity, which must stay open.
 */
package com.taldetor.bigsubsidy.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.taldetor.bigsubsidy.AppTestBase;
import com.taldetor.bigsubsidy.LazyguestApplication;
import com.taldetor.bigsubsidy.R;
import com.taldetor.bigsubsidy.common.BaseActivity;
import com.taldetor.bigsubsidy.ui.act.MainActivity;
import com.taldetor.bigsubsidy.ui.act.user.LoginActivity;
import com.taldetor.bigsubsidy.util.PrefsHelper;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

public class SettingFragmentLogoutTest extends AppTestBase {

	@Test
	public void logoutForgetsPasswordAndSessionAndAsksForLogin() {
		newLoggedInUser("0");
		String name = LazyguestApplication.getInstance().getUsername();
		MainActivity main = start(MainActivity.class, null);
		click(main, R.id.btn_setting);
		// Runs the queued main-looper work so the settings tab is shown before btn_exit is
		// clicked.
		shadowOf(Looper.getMainLooper()).idle();
		click(main, R.id.btn_exit);

		PrefsHelper prefs = PrefsHelper.getInstance(main);
		assertEquals(name, prefs.getString("username", ""));
		assertEquals("", prefs.getString("password", ""));
		assertNull(BaseActivity.httpUtils);
		IntentForResult next = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(101, next.requestCode);

		final LoginActivity login = start(LoginActivity.class, next.intent);
		assertEquals(name, text(login, R.id.username));
		setText(login, R.id.password, "123456");
		click(login, R.id.btn_login);
		waitFor(login::isFinishing);
		// The two activities are not linked under Robolectric, so the login's result code is
		// delivered to MainActivity by hand, as onActivityResult would receive it.
		shadowOf(main).receiveResult(next.intent, shadowOf(login).getResultCode(), null);
		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
		assertFalse(main.isFinishing());
	}
}
