/*
 * Tests how BaseActivity handles server replies, using real screens against the test backend. They
 * cover a session that carries requests until the HTTP client is dropped, failed replies shown as
 * toasts while the screen stays, a notice (state 99) shown in a dialog, and state 100 opening the
 * login screen for request 101. Cancelling that login finishes both open screens.
 */
package com.taldetor.bigsubsidy.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.taldetor.bigsubsidy.AppTestBase;
import com.taldetor.bigsubsidy.LazyguestApplication;
import com.taldetor.bigsubsidy.R;
import com.taldetor.bigsubsidy.ui.act.MainActivity;
import com.taldetor.bigsubsidy.ui.act.user.LoginActivity;
import com.taldetor.bigsubsidy.ui.act.user.ModifyPwdActivity;
import com.taldetor.bigsubsidy.util.Md5Utils;
import com.taldetor.bigsubsidy.util.PrefsHelper;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;

import java.net.InetAddress;
import java.net.ServerSocket;

public class BaseActivityTest extends AppTestBase {

	@Test
	public void sessionCarriesRequestsUntilDroppedThenCancelledLoginClosesAll() {
		String id = newLoggedInUser("0");
		final LazyguestApplication app = LazyguestApplication.getInstance();
		// With the user info cleared, only MainActivity's profile request can bring it back, which
		// shows the session cookie is still sent.
		app.setUserInfo(null);
		// MainActivity asks PlugServlet for the profile (m=200), answered only within the login's session.
		MainActivity main = start(MainActivity.class, null);
		waitFor(() -> app.getUserInfo() != null);
		assertEquals(id, app.getUserInfo().getId());

		// Dropping the HTTP client loses the session, so the next request is answered as logged
		// out.
		BaseActivity.releaseHttpUtils();
		ModifyPwdActivity modify = start(ModifyPwdActivity.class, null);
		setText(modify, R.id.old_password, "123456");
		setText(modify, R.id.et_password, "secret1");
		setText(modify, R.id.et_repassword, "secret1");
		click(modify, R.id.btn_submit);
		waitForToast("登录已失效，请重新登录");
		// The login screen must be started for a result with request code 101.
		IntentForResult login = shadowOf(modify).getNextStartedActivityForResult();
		assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
		assertEquals(101, login.requestCode);

		// RESULT_CANCELED stands for the user backing out of login.
		shadowOf(modify).receiveResult(login.intent, Activity.RESULT_CANCELED, null);
		assertTrue(modify.isFinishing());
		assertTrue(main.isFinishing());
	}

	@Test
	public void failedRepliesShowTheirMessageAndTheScreenStays() throws Exception {
		String name = "login" + System.nanoTime();
		server.addUser(name, Md5Utils.md5("secret1"), "", "0");
		// A state other than 1, 99 and 100 shows its info.
		LoginActivity login = logIn(null, name, "secret2");
		waitForToast("用户名或密码错误");
		assertFalse(login.isFinishing());
		// A failed login leaves no stored password.
		assertEquals("", PrefsHelper.getInstance(login).getString("password", ""));

		// Saved so the finally block puts the static URL back for later tests.
		String loginUrl = ApiUrls.loginUrl;
		try {
			// A reply that is not JSON (a page).
			ApiUrls.loginUrl = server.baseUrl() + "mb/school.jsp";
			assertFalse(logIn(null, name, "secret1").isFinishing());
			waitForToast("非法数据");
			// No server to reach.
			ServerSocket closed = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
			closed.close();
			ApiUrls.loginUrl = "http://127.0.0.1:" + closed.getLocalPort() + "/LoginServlet";
			login = logIn(null, name, "secret1");
			waitForToast("连接服务器失败，请检查您的网络");
			assertFalse(login.isFinishing());
		} finally {
			ApiUrls.loginUrl = loginUrl;
		}
	}

	@Test
	public void repliesWithoutInfoStillShowTheNoticeAndOpenLogin() {
		BaseActivity screen = start(ModifyPwdActivity.class, null);
		// A state-0 reply with a null info must not throw; the state-99 reply after it must still
		// show its dialog.
		screen.handleResponse("{\"state\":0,\"info\":null}", 1);
		screen.handleResponse("{\"state\":99}", 1);
		// The dialog appears through the main looper, so the looper is idled before the title is
		// checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("提示", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		screen.handleResponse("{\"state\":100}", 1);
		shadowOf(Looper.getMainLooper()).idle();
		// State 100 without info still starts login for result with code 101.
		assertEquals(101, shadowOf(screen).getNextStartedActivityForResult().requestCode);
	}
}
