/*
 * A Robolectric test of logging in the way the splash screen starts it. A fresh user is added on
 * the test server. After login the activity must finish with RESULT_OK, start MainActivity, and
 * store the name, the plain password and the user id in PrefsHelper for auto-login.
 */
package com.taldetor.bigsubsidy.ui.act.user;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.taldetor.bigsubsidy.AppTestBase;
import com.taldetor.bigsubsidy.ui.act.MainActivity;
import com.taldetor.bigsubsidy.util.Md5Utils;
import com.taldetor.bigsubsidy.util.PrefsHelper;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class LoginActivityTest extends AppTestBase {

	/** LoginActivity as the splash screen starts it. */
	private static LoginActivity login(String username, String password) {
		// The "action" extra set to "main" makes login open MainActivity afterwards, which the
		// test checks.
		return logIn(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class).putExtra("action", "main"), username, password);
	}

	@Test
	public void logInOpensMainAndKeepsCredentialsForAutoLogin() {
		// System.nanoTime gives each run a user name that is not already on the server.
		String name = "login" + System.nanoTime();
		// The server is given the MD5 of the password, while the prefs are expected to keep the
		// plain text.
		String id = server.addUser(name, Md5Utils.md5("secret1"), "", "0");
		final LoginActivity login = login(name, "secret1");
		// Login finishes only after the server replies, so the test waits for isFinishing.
		waitFor(login::isFinishing);

		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
		assertEquals(MainActivity.class.getName(), nextStarted(login).getComponent().getClassName());
		PrefsHelper prefs = PrefsHelper.getInstance(login);
		assertEquals(name, prefs.getString("username", ""));
		assertEquals("secret1", prefs.getString("password", ""));
		assertEquals(id, prefs.getString("USERID", ""));
	}
}
