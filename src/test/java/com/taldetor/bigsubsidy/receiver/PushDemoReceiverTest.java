/*
 * Checks how pushed messages reach the user: a payload from the backend test server is handed to
 * the push library's delivery call, and draining the main looper lets the app's receiver run.
 * Results are read from the Me tab's unread badge and from the shadowed NotificationManager. The
 * tests cover whose messages are shown, the sound flag, and which screen a notification opens,
 * which depends on whether MainActivity is running. push, notifications and mainOnMeTab are public
 * static so that other test classes can send and inspect pushes the same way.
 */
package com.taldetor.bigsubsidy.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.igexin.sdk.PushManager;
import com.taldetor.bigsubsidy.AppTestBase;
import com.taldetor.bigsubsidy.R;
import com.taldetor.bigsubsidy.ui.act.MainActivity;
import com.taldetor.bigsubsidy.ui.act.SplashActivity;
import com.taldetor.bigsubsidy.ui.act.WebActivity;
import com.taldetor.bigsubsidy.ui.act.chat.SysMsgActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import backend.BackendServer;

public class PushDemoReceiverTest extends AppTestBase {

	/** Delivers a push as the Getui service does, then runs the broadcast (2 ms apart: rows are told apart by time). */
	public static void push(byte[] payload) {
		// Appending nanoTime gives each delivery a different message id.
		PushManager.deliver(RuntimeEnvironment.getApplication(), "task", "msg" + System.nanoTime(), payload);
		// Runs the queued broadcast and any main-thread work it posts, so the caller can assert as
		// soon as push returns.
		shadowOf(Looper.getMainLooper()).idle();
		try {
			Thread.sleep(2);
		} catch (InterruptedException e) {
			// push declares no checked exception, so an interrupt becomes a test failure instead
			// of being swallowed.
			throw new AssertionError(e);
		}
	}

	public static List<Notification> notifications() {
		Application app = RuntimeEnvironment.getApplication();
		// Returns every notification the app has posted so far through the shadowed
		// NotificationManager.
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
	}

	/**
	 * Badge checks are only meaningful once the profile reply has filled the Me tab, so this waits
	 * until the name view is no longer empty.
	 */
	public static MainActivity mainOnMeTab() {
		final MainActivity main = start(MainActivity.class, null);
		click(main, R.id.btn_setting);
		waitFor(() -> !text(main, R.id.name).isEmpty());
		return main;
	}

	@Test
	public void pushForMeRaisesBadgeAndNotifies() {
		String me = newLoggedInUser("0");
		MainActivity main = mainOnMeTab();
		// The badge must start at 0 so that the later "1" can only come from the push.
		assertEquals("0", text(main, R.id.message_num));

		push(server.pushPayload(me, 0, "系统通知", "您的订单已发货", ""));

		// The badge goes from 0 to 1 on the open screen, without restarting the activity.
		assertEquals("1", text(main, R.id.message_num));
		assertEquals(View.VISIBLE, main.findViewById(R.id.iv_message_num).getVisibility());
		List<Notification> list = notifications();
		assertEquals(1, list.size());
		Notification n = list.get(0);
		assertEquals("系统通知", shadowOf(n).getContentTitle().toString());
		assertEquals("您的订单已发货", shadowOf(n).getContentText().toString());
		// Masking keeps only the sound bit, so other default flags do not affect the check.
		// SystemSettingActivityTest checks the opposite case after sound is turned off.
		assertEquals(Notification.DEFAULT_SOUND, n.defaults & Notification.DEFAULT_SOUND);
		// With the main screen running, a plain message opens the message list.
		assertEquals(SysMsgActivity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
	}

	@Test
	public void messageForAnotherUserOrNoMessageIsNotShown() {
		newLoggedInUser("0");
		MainActivity main = mainOnMeTab();

		// Three inputs that must all be ignored: a correctly encoded message for an id that is not
		// logged in, and an encoded payload that is not a message.
		push(server.pushPayload("99999999", 0, "系统通知", "别人的消息", ""));
		push(BackendServer.encodePush("not a message"));
		// Plain text, not in the push encoding.
		push("{\"userid\":\"0\",\"txt\":\"hey\"}".getBytes());

		assertEquals("0", text(main, R.id.message_num));
		assertEquals(View.GONE, main.findViewById(R.id.iv_message_num).getVisibility());
		assertTrue(notifications().isEmpty());
	}

	@Test
	public void notificationOpensLinkOrSplashWhenMainIsNotRunning() {
		// No user is logged in and MainActivity is never started here. Both payloads go to id "0",
		// which MainActivityTest counts as a message for everyone. The second argument 1 marks a
		// link message and 0 a plain one.
		String link = server.baseUrl() + "mb/school.jsp";
		push(server.pushPayload("0", 1, "", "新手指南", link));
		push(server.pushPayload("0", 0, "", "欢迎", ""));

		List<Notification> list = notifications();
		assertEquals(2, list.size());
		// The link message opens WebActivity and carries the URL in the "link" extra.
		Intent web = shadowOf(list.get(0).contentIntent).getSavedIntent();
		assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
		assertEquals(link, web.getStringExtra("link"));
		// No title: the app name stands in.
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.app_name), shadowOf(list.get(0)).getContentTitle().toString());
		// A plain message opens SplashActivity here, not SysMsgActivity, because MainActivity is
		// not running.
		assertEquals(SplashActivity.class.getName(), shadowOf(list.get(1).contentIntent).getSavedIntent().getComponent().getClassName());
	}
}
