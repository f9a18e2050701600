package com.taldetor.bigsubsidy;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.taldetor.bigsubsidy.common.ActivityStack;
import com.taldetor.bigsubsidy.common.BaseActivity;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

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

	protected static void setText(Activity a, int id, String value) {
		((TextView) a.findViewById(id)).setText(value);
	}

	/** Clicks a view the way its android:onClick="viewOnClick" does. */
	protected static void click(BaseActivity a, int id) {
		View v = a.findViewById(id);
		if (v.hasOnClickListeners()) {
			v.performClick();
		} else {
			a.viewOnClick(v);
		}
	}

	private static int users;

	/** A new user on the server with this balance (password 123456), logged in through LoginActivity. */
	protected static String newLoggedInUser(String balance) {
		return newLoggedInUser(balance, "");
	}

	protected static String newLoggedInUser(String balance, String inviterId) {
		String name = "user" + System.nanoTime() % 100000000 + (users++);
		String id = server.addUser(name, com.taldetor.bigsubsidy.util.Md5Utils.md5("123456"), inviterId, balance);
		final com.taldetor.bigsubsidy.ui.act.user.LoginActivity login = start(com.taldetor.bigsubsidy.ui.act.user.LoginActivity.class, null);
		setText(login, R.id.username, name);
		setText(login, R.id.password, "123456");
		click(login, R.id.btn_login);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return login.isFinishing();
			}
		});
		return id;
	}
}
