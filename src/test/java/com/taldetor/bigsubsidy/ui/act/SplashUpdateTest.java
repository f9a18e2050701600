/*
 * Tests the update offer that the splash screen shows. offer sets the version and type reported by
 * the backend, starts a splash, and waits for a new alert dialog. With the app at version 1,
 * version "2" produces an offer, and type "1" makes it forced so that declining stops the app.
 * noUpdate resets the backend after each test so other splash tests get no dialog.
 */
package com.taldetor.bigsubsidy.ui.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;

import com.taldetor.bigsubsidy.AppTestBase;
import com.taldetor.bigsubsidy.R;
import com.taldetor.bigsubsidy.common.ActivityStack;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.time.Duration;

/** The update offered on the splash screen (m=9010); the app is version 1. */
public class SplashUpdateTest extends AppTestBase {

	@After
	public void noUpdate() {
		server.setUpdate("1", "0");
	}

	/** Starts the splash screen and waits for the update dialog. */
	private static AlertDialog offer(String verson, String type) {
		// Remembering the previous dialog keeps a leftover one from an earlier splash from
		// satisfying the wait.
		final AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		server.setUpdate(verson, type);
		Robolectric.buildActivity(SplashActivity.class).setup();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != before);
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void acceptedUpdateIsDownloadedAndHandedToInstaller() {
		// The download needs external storage reported as mounted; withoutSdCardTheAppSaysSo skips
		// this call and expects the SD card message.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		AlertDialog dialog = offer("2", "0");
		assertEquals("软件版本更新", shadowOf(dialog).getTitle().toString());
		assertEquals("1. 修复已知问题\n2. 优化体验", shadowOf(dialog).getMessage().toString());
		// The splash that offer just started is at the top of ActivityStack.
		final SplashActivity splash = (SplashActivity) ActivityStack.getInstance().top();

		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
		Intent install = nextStarted(splash);
		// The file name carries the offered version, v2.
		File apk = new File(Environment.getExternalStorageDirectory(), "Update/lank498_v2.apk");
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("file://" + apk.getAbsolutePath(), install.getDataString());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// "update package v2\n" is 18 characters, so the expected size is 18 × 2048 = 36864 bytes.
		assertEquals("update package v2\n".length() * 2048, apk.length());
		TextView progress = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.update_progress_text);
		// 36864 bytes is about 0.035 MB, shown with two decimals as 0.04 for both the downloaded
		// and the total size.
		assertEquals("0.04MB/0.04MB", progress.getText().toString());
	}

	@Test
	public void decliningGoesOnUnlessTheUpdateIsForced() {
		AlertDialog dialog = offer("2", "0");
		SplashActivity splash = (SplashActivity) ActivityStack.getInstance().top();
		// Declining an optional update lets the splash continue; with no saved credentials it goes
		// to GuideActivity.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		waitForEnd(splash);
		assertEquals(GuideActivity.class.getName(), nextStarted(splash).getComponent().getClassName());

		dialog = offer("2", "1");
		splash = (SplashActivity) ActivityStack.getInstance().top();
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		waitForEnd(splash);
		// After a forced update is declined, four more seconds on the main looper show that no
		// delayed start of another screen follows.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		assertEquals(null, nextStarted(splash));
	}

	@Test
	public void withoutSdCardTheAppSaysSo() {
		AlertDialog dialog = offer("2", "0");
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitForToast("无法下载安装文件，请检查SD卡是否挂载");
		// Without the SD card the progress dialog is closed after the toast.
		assertTrue(!ShadowDialog.getLatestDialog().isShowing());
	}
}
