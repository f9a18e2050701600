package com.taldetor.bigsubsidy;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.taldetor.bigsubsidy.common.ActivityStack;
import com.taldetor.bigsubsidy.common.BaseActivity;
import com.taldetor.bigsubsidy.ui.act.user.LoginActivity;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import backend.BackendServer;

/**
 * Runs the app in Robolectric against the backend replacement (stubs/backend), started once per
 * JVM on a free port of 127.0.0.1; the app reads its address from the api.* system properties.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	protected static final BackendServer server = startServer();

	private static BackendServer startServer() {
		BackendServer s = BackendServer.start(0);
		System.setProperty("api.baseUrl", s.baseUrl());
		System.setProperty("api.imageUrl", s.imageUrl());
		return s;
	}

	/** The app keeps singletons in static fields; each test starts as a fresh process would. */
	@Before
	public void freshProcess() throws Exception {
		BaseActivity.releaseHttpUtils();
		clear(com.taldetor.bigsubsidy.util.PrefsHelper.class, "instance");
		clear(com.taldetor.bigsubsidy.util.PrefsHelper.class, "prefs");
		clear(com.taldetor.bigsubsidy.common.AppUpdater.class, "instance");
		java.lang.reflect.Field f = ActivityStack.class.getDeclaredField("activities");
		f.setAccessible(true);
		((java.util.Stack<?>) f.get(null)).clear();
		com.taldetor.bigsubsidy.receiver.PushDemoReceiver.messageCenterMode = 0;
		// The new Application read its credentials through the previous test's PrefsHelper.
		((com.taldetor.bigsubsidy.LazyguestApplication) org.robolectric.RuntimeEnvironment.getApplication()).reload();
	}

	private static void clear(Class<?> cls, String field) throws Exception {
		java.lang.reflect.Field f = cls.getDeclaredField(field);
		f.setAccessible(true);
		f.set(null, null);
	}

	/** Runs the main looper until the condition holds (network replies arrive on other threads). */
	protected static void waitFor(Callable<Boolean> condition) {
		long end = System.currentTimeMillis() + 15000;
		try {
			while (true) {
				shadowOf(Looper.getMainLooper()).idle();
				if (condition.call()) {
					return;
				}
				if (System.currentTimeMillis() > end) {
					throw new AssertionError("condition not met in time");
				}
				Thread.sleep(15);
			}
		} catch (AssertionError e) {
			throw e;
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/** Waits until a toast with this text has been shown. */
	protected static void waitForToast(final String text) {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowToast.showedToast(text);
			}
		});
	}

	/** Lets the clock run until the activity finishes (the splash screen fades out over 3 s). */
	protected static void waitForEnd(final Activity a) {
		waitFor(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
			return a.isFinishing();
		});
	}

	protected static <T extends Activity> T start(Class<T> cls, Intent intent) {
		ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
		return c.get();
	}

	/** The next activity the given one started, or null. */
	protected static Intent nextStarted(Activity activity) {
		return shadowOf(activity).getNextStartedActivity();
	}

	protected static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	protected static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	protected static void setText(Activity a, int id, String value) {
		((TextView) a.findViewById(id)).setText(value);
	}

	/** Taps a view as a user does: only what its layout or code wires responds. */
	protected static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	/** The message of the latest MyAlertDialog, or "" (the progress dialog has none). */
	protected static String alertMessage() {
		android.app.Dialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		View message = dialog == null ? null : dialog.findViewById(R.id.message);
		return message instanceof TextView ? ((TextView) message).getText().toString() : "";
	}

	/** Taps the text (a MyAlertDialog button, a share-sheet item) shown in the latest AlertDialog. */
	protected static void clickDialogButton(String label) {
		Views.tap(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView(), label);
	}

	/** What a pull-to-refresh list does when the user pulls it past its end (up) or its start and lets go. */
	@SuppressWarnings("unchecked")
	protected static void pull(PullToRefreshListView list, boolean up) {
		try {
			java.lang.reflect.Field f = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
			f.setAccessible(true);
			PullToRefreshBase.OnRefreshListener2<ListView> l = (PullToRefreshBase.OnRefreshListener2<ListView>) f.get(list);
			if (up) {
				l.onPullUpToRefresh(list);
			} else {
				l.onPullDownToRefresh(list);
			}
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/** A pull-up whose request fails: the server answers a notice (state 99), whose dialog the user closes. */
	protected static void failedPullUp(PullToRefreshListView list) {
		server.setNotice("系统维护中");
		try {
			pull(list, true);
			waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
		} finally {
			server.setNotice(null);
		}
		clickDialogButton("知道了");
		shadowOf(Looper.getMainLooper()).idle(); // the dialog hands its button's click on through the looper
	}

	/**
	 * Posts the keys and values as the app's JSON body, in the session kept in session[0] (null
	 * before the login); the reply must have state 1.
	 */
	protected static JSONObject post(String servlet, String[] session, String... keysAndValues) {
		Map<String, String> map = new HashMap<>();
		for (int i = 0; i < keysAndValues.length; i += 2) {
			map.put(keysAndValues[i], keysAndValues[i + 1]);
		}
		try {
			HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + servlet).openConnection();
			c.setDoOutput(true);
			if (session[0] != null) {
				c.setRequestProperty("Cookie", session[0]);
			}
			c.getOutputStream().write(JSON.toJSONString(map).getBytes(StandardCharsets.UTF_8));
			if (c.getHeaderField("Set-Cookie") != null) {
				session[0] = c.getHeaderField("Set-Cookie").split(";")[0];
			}
			JSONObject reply = JSON.parseObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
			if (reply.getIntValue("state") != 1) {
				throw new AssertionError(reply.toJSONString());
			}
			return reply;
		} catch (IOException e) {
			throw new AssertionError(e);
		}
	}

	protected static String newMobile() {
		return "139" + String.format("%08d", System.nanoTime() % 100000000);
	}

	/** Fills in LoginActivity, started with this intent (null as a state-100 reply starts it), and presses login. */
	protected static LoginActivity logIn(Intent intent, String username, String password) {
		LoginActivity login = start(LoginActivity.class, intent);
		setText(login, R.id.username, username);
		setText(login, R.id.password, password);
		click(login, R.id.btn_login);
		return login;
	}

	private static int users;

	/** A new user on the server with this balance (password 123456), logged in through LoginActivity. */
	protected static String newLoggedInUser(String balance) {
		return newLoggedInUser(balance, "");
	}

	protected static String newLoggedInUser(String balance, String inviterId) {
		String name = "user" + System.nanoTime() % 100000000 + (users++);
		String id = server.addUser(name, com.taldetor.bigsubsidy.util.Md5Utils.md5("123456"), inviterId, balance);
		LoginActivity login = logIn(null, name, "123456");
		waitFor(login::isFinishing);
		return id;
	}
}
