/*
 * Tests MainActivity's unread badge and its back-button handling. The badge test pushes its
 * messages before the screen starts, so the count comes from the profile reply rather than from
 * live pushes. The back test uses ShadowAlertDialog's latest dialog to tell whether a confirmation
 * appeared.
 */
package com.taldetor.bigsubsidy.ui.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;

import com.taldetor.bigsubsidy.AppTestBase;
import com.taldetor.bigsubsidy.R;
import com.taldetor.bigsubsidy.receiver.PushDemoReceiverTest;
import com.taldetor.bigsubsidy.ui.act.chat.SysMsgActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class MainActivityTest extends AppTestBase {

	@Test
	public void unreadBadgeCountsMineAndBroadcastMessages() {
		String me = newLoggedInUser("0");
		// Of the three pushes, the one for this user and the one for "0" are counted; the one for
		// another id is not, which gives 2.
		PushDemoReceiverTest.push(server.pushPayload(me, 0, "", "给我的", ""));
		PushDemoReceiverTest.push(server.pushPayload("0", 0, "", "给所有人的", ""));
		PushDemoReceiverTest.push(server.pushPayload("99999999", 0, "", "别人的", ""));

		final MainActivity main = start(MainActivity.class, null);
		// The profile reply (m=200) counts the unread messages.
		waitFor(() -> main.findViewById(R.id.iv_message_num).getVisibility() == View.VISIBLE);
		click(main, R.id.btn_setting);
		// Lets the tab switch finish before the badge text is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("2", text(main, R.id.message_num));
	}

	@Test
	public void backGoesHomeThenAsksBeforeClosingAll() {
		newLoggedInUser("0");
		MainActivity main = start(MainActivity.class, null);
		// A second screen is opened so the test can show that confirming exit closes screens other
		// than MainActivity.
		SysMsgActivity other = start(SysMsgActivity.class, null);
		click(main, R.id.btn_profit);
		assertTrue(main.findViewById(R.id.btn_profit).isSelected());

		// Kept so the next step can prove the first back press opened no dialog.
		android.app.Dialog before = ShadowAlertDialog.getLatestDialog();
		// On a tab other than home, back only switches to the home tab.
		main.onBackPressed();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(main.findViewById(R.id.btn_index).isSelected());
		assertFalse(main.findViewById(R.id.btn_profit).isSelected());
		assertEquals(before, ShadowAlertDialog.getLatestDialog());

		// On the home tab, back asks for confirmation before closing.
		main.onBackPressed();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("您确定要退出程序吗？", shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(main.isFinishing());
		// Confirming closes every open screen, including the SysMsgActivity started above.
		assertTrue(other.isFinishing());
	}
}
