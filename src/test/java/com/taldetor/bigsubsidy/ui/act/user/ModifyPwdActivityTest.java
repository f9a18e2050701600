/*
 * Robolectric tests of the change-password screen. Each attempt goes through submit on a fresh
 * activity. A successful change must finish the screen and store the new password for auto-login.
 * Two input mistakes are refused with toasts. A wrong old password is reported after the server
 * replies, leaving the screen open and the stored password unchanged.
 */
package com.taldetor.bigsubsidy.ui.act.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.taldetor.bigsubsidy.AppTestBase;
import com.taldetor.bigsubsidy.R;
import com.taldetor.bigsubsidy.util.PrefsHelper;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class ModifyPwdActivityTest extends AppTestBase {

	private static ModifyPwdActivity submit(String old, String password, String repeat) {
		// Each call starts a new activity, so the toasts from one attempt do not depend on an
		// earlier one.
		ModifyPwdActivity modify = start(ModifyPwdActivity.class, null);
		setText(modify, R.id.old_password, old);
		setText(modify, R.id.et_password, password);
		setText(modify, R.id.et_repassword, repeat);
		click(modify, R.id.btn_submit);
		return modify;
	}

	@Test
	public void changedPasswordIsSavedForTheNextAutoLogin() {
		newLoggedInUser("0");
		// "123456" is the logged-in user's current password, as the last check of the next test
		// shows in prefs.
		ModifyPwdActivity modify = submit("123456", "secret1", "secret1");
		waitFor(modify::isFinishing);
		assertEquals("修改密码成功", ShadowToast.getTextOfLatestToast());
		// The next start's auto-login (SplashActivityTest) sends the stored password.
		assertEquals("secret1", PrefsHelper.getInstance(modify).getString("password", ""));
	}

	@Test
	public void mistakesShowTheAppsMessages() {
		newLoggedInUser("0");
		// A five-character new password is refused with a toast right after the click.
		submit("123456", "12345", "12345");
		assertEquals("新密码不得少于6位", ShadowToast.getTextOfLatestToast());
		submit("123456", "secret1", "secret2");
		assertEquals("两次密码不一致", ShadowToast.getTextOfLatestToast());
		ModifyPwdActivity modify = submit("654321", "secret1", "secret1");
		// The old-password check needs the server's reply, so the test waits for its toast.
		waitForToast("原密码错误");
		assertFalse(modify.isFinishing());
		assertEquals("123456", PrefsHelper.getInstance(modify).getString("password", ""));
	}
}
