/*
 * Checks the system settings screen. It is opened from the Me tab using the intent MainActivity
 * starts, and its switches are saved and read back by a new instance. With sound off, a pushed
 * notification is silent, and clearing the cache deletes files in both the app's image cache and
 * the xutils bitmap disk cache.
 */
package com.taldetor.bigsubsidy.ui.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.os.Looper;
import android.widget.CheckBox;

import com.lidroid.xutils.util.OtherUtils;
import com.taldetor.bigsubsidy.AppTestBase;
import com.taldetor.bigsubsidy.R;
import com.taldetor.bigsubsidy.receiver.PushDemoReceiverTest;
import com.taldetor.bigsubsidy.util.ImageCacheUtils;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;

public class SystemSettingActivityTest extends AppTestBase {

	private static CheckBox box(SystemSettingActivity a, int id) {
		return (CheckBox) a.findViewById(id);
	}

	@Test
	public void choicesAreSavedShownAgainAndCacheIsCleared() throws Exception {
		newLoggedInUser("0");
		MainActivity main = start(MainActivity.class, null);
		click(main, R.id.btn_setting);
		shadowOf(Looper.getMainLooper()).idle();
		click(main, R.id.system_setting);
		SystemSettingActivity settings = start(SystemSettingActivity.class, nextStarted(main));
		assertEquals("系统设置", text(settings, R.id.title));
		// Sound starts checked; the two clicks below turn sound and auto-login off.
		assertTrue(box(settings, R.id.sound_tip).isChecked());
		box(settings, R.id.sound_tip).performClick();
		box(settings, R.id.auto_login).performClick();

		// A second instance only has the saved values, so this shows the clicks were stored and
		// not just held in the first screen's views.
		SystemSettingActivity again = start(SystemSettingActivity.class, null);
		assertFalse(box(again, R.id.sound_tip).isChecked());
		assertFalse(box(again, R.id.auto_login).isChecked());
		assertTrue(box(again, R.id.auto_update).isChecked());
		// Messages now come without sound.
		PushDemoReceiverTest.push(server.pushPayload("0", 0, "", "静音消息", ""));
		Notification n = PushDemoReceiverTest.notifications().get(0);
		// The sound bit is now clear, the opposite of the check in PushDemoReceiverTest.
		assertEquals(0, n.defaults & Notification.DEFAULT_SOUND);

		// One file goes into each cache directory. Only the bitmap cache's directory is created
		// here before writing.
		File image = new File(ImageCacheUtils.getImageCacheDir(again), "a.png");
		File bitmap = new File(OtherUtils.getDiskCacheDir(again, "xBitmapCache"), "b");
		bitmap.getParentFile().mkdirs();
		Files.write(image.toPath(), new byte[] {1});
		Files.write(bitmap.toPath(), new byte[] {1});
		click(again, R.id.clear_cache);
		waitForToast("清除缓存成功");
		assertFalse(image.exists());
		assertFalse(bitmap.exists());
	}
}
