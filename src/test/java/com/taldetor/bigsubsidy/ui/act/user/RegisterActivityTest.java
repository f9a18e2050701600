/*
 * Drives the registration screens end to end against the test server: the mobile path through
 * captcha, SMS code and the password screen, the user-name path on the second tag, the app's and
 * server's error toasts, and the agreement page. Each test enters through the login screen's
 * register button. The two successful paths end by logging in with the new credentials, so a
 * registration only passes if the server really accepted it.
 */
package com.taldetor.bigsubsidy.ui.act.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.webkit.WebView;

import com.taldetor.bigsubsidy.AppTestBase;
import com.taldetor.bigsubsidy.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

public class RegisterActivityTest extends AppTestBase {

	/** The register screen as LoginActivity's "register" button opens it. */
	private static RegisterActivity openFromLogin() {
		LoginActivity login = start(LoginActivity.class, null);
		click(login, R.id.btn_register);
		Intent intent = nextStarted(login);
		shadowOf(login).clearNextStartedActivities();
		// The register screen is built from the exact intent the button sent, so whatever extras
		// it carries reach the screen as in the app.
		return start(RegisterActivity.class, intent);
	}

	/** Logs in through LoginActivity, which must succeed. */
	private static void assertLogsIn(String username, String password) {
		LoginActivity login = logIn(null, username, password);
		// Both the finish and RESULT_OK are required; a login screen that closes with any other
		// result code fails here.
		waitFor(login::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
	}

	@Test
	public void registerByMobileWithCaptchaAndSmsCode() {
		final RegisterActivity register = openFromLogin();
		final ImageView captcha = (ImageView) register.findViewById(R.id.reg_img_code_image);
		// The 100 px wide captcha picture replaces the 48 px placeholder once loaded.
		waitFor(() -> ((BitmapDrawable) captcha.getDrawable()).getBitmap().getWidth() == 100);

		String mobile = newMobile();
		setText(register, R.id.reg_mobile, mobile);
		// The wait above makes sure the picture was fetched before its code is read back from the
		// test server.
		setText(register, R.id.reg_img_code, server.lastImgCode());
		click(register, R.id.reg_get_code);
		waitForToast("验证码发送成功");
		// The button stays disabled after a successful send, so a second request cannot go out
		// while it is off.
		assertFalse(register.findViewById(R.id.reg_get_code).isEnabled());

		setText(register, R.id.reg_sms_code, server.lastSmsCode(mobile));
		click(register, R.id.reg_next);
		waitFor(() -> shadowOf(register).peekNextStartedActivityForResult() != null);
		IntentForResult second = shadowOf(register).getNextStartedActivityForResult();
		// 104 is the request code the register screen uses for the password step; its result is
		// fed back by hand below.
		assertEquals(104, second.requestCode);

		RegisterSecActivity sec = start(RegisterSecActivity.class, second.intent);
		setText(sec, R.id.password, "secret1");
		setText(sec, R.id.repassword, "secret1");
		click(sec, R.id.btn_register);
		waitFor(sec::isFinishing);
		assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
		// Robolectric does not pass results between activities, so the password screen's result
		// code is handed to the register screen here, and the register screen must finish on it.
		shadowOf(register).receiveResult(second.intent, shadowOf(sec).getResultCode(), null);
		assertTrue(register.isFinishing());

		assertLogsIn(mobile, "secret1");
	}

	@Test
	public void registerByUserNameOnTheSecondTag() {
		RegisterActivity register = openFromLogin();
		click(register, R.id.rlTag2);
		assertEquals(View.VISIBLE, register.findViewById(R.id.ivTag2).getVisibility());

		// A nanoTime suffix gives each run a user name the server has not seen before.
		String name = "reg" + System.nanoTime();
		setText(register, R.id.reg_name_account, name);
		setText(register, R.id.reg_name_pwd, "secret1");
		setText(register, R.id.reg_name_repwd, "secret1");
		click(register, R.id.reg_name_submit);
		waitForToast("注册成功，请登陆");
		assertTrue(register.isFinishing());

		assertLogsIn(name, "secret1");
	}

	@Test
	public void mistakesShowTheAppsMessages() {
		RegisterActivity register = openFromLogin();
		setText(register, R.id.reg_mobile, "12345");
		setText(register, R.id.reg_img_code, "1234");
		click(register, R.id.reg_get_code);
		// No wait is needed: the format check runs in the app before any request, so the toast is
		// already the latest one.
		assertEquals("您输入的手机号格式不正确", ShadowToast.getTextOfLatestToast());

		setText(register, R.id.reg_mobile, newMobile());
		setText(register, R.id.reg_sms_code, "000000");
		click(register, R.id.reg_next);
		// A wrong SMS code needs the server's answer, so this toast is awaited, and no password
		// screen may be started after it.
		waitForToast("验证码错误或已过期");
		assertNull(shadowOf(register).getNextStartedActivityForResult());

		click(register, R.id.rlTag2);
		setText(register, R.id.reg_name_account, "reg" + System.nanoTime());
		setText(register, R.id.reg_name_pwd, "secret1");
		setText(register, R.id.reg_name_repwd, "secret2");
		click(register, R.id.reg_name_submit);
		assertEquals("两次密码不一致", ShadowToast.getTextOfLatestToast());

		// The password screen is started directly with phone and code extras, so its own checks
		// are tested apart from the first step.
		Intent extras = new Intent(register, RegisterSecActivity.class).putExtra("phone", newMobile()).putExtra("code", "123456");
		RegisterSecActivity sec = start(RegisterSecActivity.class, extras);
		setText(sec, R.id.password, "12345");
		setText(sec, R.id.repassword, "12345");
		click(sec, R.id.btn_register);
		// Five characters fail the six-character minimum; the next pair has a valid length and
		// fails only because the two entries differ.
		assertEquals("密码不能小于6位", ShadowToast.getTextOfLatestToast());
		setText(sec, R.id.password, "secret1");
		setText(sec, R.id.repassword, "secret2");
		click(sec, R.id.btn_register);
		assertEquals("两次密码不一致", ShadowToast.getTextOfLatestToast());
		// Neither rejected attempt may close the password screen.
		assertFalse(sec.isFinishing());
	}

	@Test
	public void userAgreementOpensFromTheMobilePage() {
		RegisterActivity register = openFromLogin();
		click(register, R.id.reg_agreement);
		UserAgreementActivity agreement = start(UserAgreementActivity.class, nextStarted(register));

		assertEquals("用户协议", text(agreement, R.id.title));
		WebView web = (WebView) agreement.findViewById(R.id.webview);
		// The agreement page is loaded from the server's base URL, so the expected address follows
		// whichever server the test runs against.
		assertEquals(server.baseUrl() + "mb/agreement.jsp", shadowOf(web).getLastLoadedUrl());
	}
}
