/*
 * A walk-through test that launches the splash screen, follows each activity it starts and prints
 * every screen's visible texts. It taps through the guide screen and logs in when the login screen
 * appears, stopping at the main screen, after six hops, or when a screen finishes without starting
 * another. On the main screen it taps each of the four tabs and prints what they show. Replies
 * from the backend are awaited by running the main looper in real time through settle.
 */
package com.taldetor.bigsubsidy;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.taldetor.bigsubsidy.ui.act.MainActivity;
import com.taldetor.bigsubsidy.ui.act.SplashActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

/**
 * Starts the app in Robolectric from its launcher against the backend replacement and prints each
 * screen that opens with the texts it shows. Run it with
 * {@code mvn -B test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false}; log in with
 * -Dstart.user / -Dstart.password (the seeded demo / 123456 by default).
 */
public class StartApp extends AppTestBase {

	@Test
	public void start() {
		Activity screen = Robolectric.buildActivity(SplashActivity.class).setup().get();
		print(screen);
		// Follows the screens until the main one has shown its tabs.
		for (int step = 0; step < 6 && !(screen instanceof MainActivity); step++) {
			final Activity current = screen;
			// Each pass advances the virtual clock 200ms so timed transitions such as the splash
			// delay fire; the wait ends once the screen finishes or has started another.
			waitFor(() -> {
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
				return current.isFinishing() || shadowOf(current).peekNextStartedActivity() != null;
			});
			Intent next = shadowOf(current).getNextStartedActivity();
			// A screen that finished without starting another ends the walk.
			if (next == null) {
				break;
			}
			screen = open(next);
			print(screen);
			if (screen instanceof com.taldetor.bigsubsidy.ui.act.GuideActivity) {
				click(screen, R.id.btn_start);
			} else if (screen instanceof com.taldetor.bigsubsidy.ui.act.user.LoginActivity) {
				setText(screen, R.id.username, System.getProperty("start.user", "demo"));
				setText(screen, R.id.password, System.getProperty("start.password", "123456"));
				System.out.println("-- logging in as " + text(screen, R.id.username));
				click(screen, R.id.btn_login);
			}
		}
		if (screen instanceof MainActivity) {
			int[] tabs = {R.id.btn_index, R.id.btn_profit, R.id.btn_message, R.id.btn_setting};
			for (int tab : tabs) {
				click(screen, tab);
				// Two seconds of virtual time, then real-time settling, so tab content loaded from
				// the server is in place before printing.
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
				settle();
				System.out.println("-- tab " + text(screen, tab));
				print(screen);
			}
		}
	}

	private static Activity open(Intent intent) {
		@SuppressWarnings("unchecked")
		Class<? extends Activity> cls = (Class<? extends Activity>) classOf(intent);
		Activity a = Robolectric.buildActivity(cls, intent).setup().get();
		settle();
		return a;
	}

	private static Class<?> classOf(Intent intent) {
		try {
			// The class name comes from the intent's explicit component.
			return Class.forName(intent.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** Lets the replies of the screen's requests arrive. */
	private static void settle() {
		// Runs 1.5 s of real time, idling the main looper every 50ms so replies posted by network
		// threads get handled.
		long end = System.currentTimeMillis() + 1500;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				// An interrupt ends the wait early.
				return;
			}
		}
	}

	private static void print(Activity a) {
		StringBuilder sb = new StringBuilder();
		collect(a.getWindow().getDecorView(), sb);
		System.out.println("== " + a.getClass().getSimpleName() + ":" + sb);
	}

	private static void collect(View v, StringBuilder sb) {
		// A hidden or gone view is skipped together with its whole subtree.
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		// Empty texts are left out; the others are added in brackets in depth-first order.
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			sb.append(" [").append(((TextView) v).getText()).append(']');
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), sb);
			}
		}
	}
}
