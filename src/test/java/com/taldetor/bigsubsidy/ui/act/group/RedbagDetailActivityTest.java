/*
 * A Robolectric test of the red-bag flow. The bag list is opened from the settings tab, and a
 * downline's bag is opened through startActivityForResult on RedbagDetailActivity. Its wheel spins
 * at least 5 s, shows a prize from the bag's list and stops with that prize under the pointer. The
 * test feeds the result back to the list and then checks two refusals: a bag opened a second time,
 * and a bag sent without its prizes. After each refusal the wheel can be tapped again.
 * labelUnderPointer reads the stopped wheel through a recording Canvas.
 */
package com.taldetor.bigsubsidy.ui.act.group;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.taldetor.bigsubsidy.LazyguestApplication;
import com.taldetor.bigsubsidy.R;
import com.taldetor.bigsubsidy.TeamTestBase;
import com.taldetor.bigsubsidy.bean.Redbag;
import com.taldetor.bigsubsidy.ui.act.MainActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class RedbagDetailActivityTest extends TeamTestBase {

	@Test
	public void bagsFromTheSettingsTabOpenOnTheServersPrizeOnlyOnce() {
		// A downline's purchase of goods "1" and the user's own purchase of goods "3" give the two
		// bags in the list.
		buy(newDownline(newLoggedInUser("500.00")), "1");
		buy(LazyguestApplication.getInstance().getUsername(), "3");
		final MainActivity main = start(MainActivity.class, null);
		click(main, R.id.btn_setting);
		waitFor(() -> main.findViewById(R.id.group_redbag) != null);
		click(main, R.id.group_redbag);
		final TotalProfitActivity list = start(TotalProfitActivity.class, nextStarted(main));
		// The list comes from the server, so the test waits until one list in the pager has rows.
		waitFor(() -> filledLists(list.findViewById(R.id.view_pager)).size() == 1);
		assertTrue(list.findViewById(R.id.ivTag3).isShown());
		final ListView rows = filledLists(list.findViewById(R.id.view_pager)).get(0);
		View own = row(rows, 0);
		assertEquals("VIP专享茶叶 本人 A类用户", text(own, R.id.good_name) + " " + text(own, R.id.user_level) + " " + text(row(rows, 1), R.id.user_level));
		// The deadline is seven days from now: 7 × 86400000 ms = 604800000 ms, and only the date
		// part is fixed.
		assertTrue(text(own, R.id.end_time).matches("截止时间:" + new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() + 7 * 86400000L)) + " \\d\\d:\\d\\d:\\d\\d"));
		// A bag that has not been opened keeps its amount hidden.
		assertEquals(View.GONE, own.findViewById(R.id.redbag_rmb).getVisibility());
		// Clicking the downline's bag starts the detail screen for a result, so its intent is read
		// from the result queue.
		rows.performItemClick(row(rows, 1), 2, 1);
		Intent open = shadowOf(list).getNextStartedActivityForResult().intent;

		final RedbagDetailActivity a = start(RedbagDetailActivity.class, open);
		assertEquals("VIP礼包 A类用户", text(a, R.id.good_name) + " " + text(a, R.id.user_level));
		long clicked = SystemClock.uptimeMillis();
		wheel(a).performClick();
		waitFor(() -> {
			// Each poll advances the main looper by 200 ms, which lets the spin animation run on
			// Robolectric's clock.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
			return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.rmb) != null;
		});
		// The prize dialog appears only after at least 5000 ms of spinning.
		assertTrue(SystemClock.uptimeMillis() - clicked >= 5000);
		String won = ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.rmb)).getText().toString();
		// The amount won must be one of the bag's own prizes, written as the amount followed by
		// the points suffix.
		assertTrue(won, ((Redbag) open.getSerializableExtra("redbag")).getPrizelist().stream()
				.anyMatch(p -> (p.getRmb() + "积分").equals(won)));
		assertEquals(won, labelUnderPointer(a) + "积分");
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());

		// Handing RESULT_OK back to the list makes it reload. The opened bag then shows its open
		// time and amount.
		shadowOf(list).receiveResult(open, Activity.RESULT_OK, null);
		waitFor(() -> rowCount(rows) == 2 && text(row(rows, 1), R.id.end_time).startsWith("打开时间:"));
		assertEquals(won, text(row(rows, 1), R.id.redbag_rmb) + "积分");
		rows.performItemClick(row(rows, 1), 2, 1);
		// An opened bag shows a toast instead of starting the detail screen again.
		assertEquals("该红包已经打开过了", ShadowToast.getTextOfLatestToast());

		// the same bag handed over again (as it was before opening) is refused, and the wheel can be tapped again
		final RedbagDetailActivity again = start(RedbagDetailActivity.class, open);
		wheel(again).performClick();
		waitForToast("红包不存在、已打开或已过期");
		final int toasts = ShadowToast.shownToastCount();
		wheel(again).performClick();
		// A second tap gives another toast, which shows that the wheel accepts taps after a
		// refusal.
		waitFor(() -> ShadowToast.shownToastCount() == toasts + 1);

		// the own bag handed over without its prizes: the server's prize matches none, the wheel stops and can be tapped again
		rows.performItemClick(row(rows, 0), 1, 0);
		Redbag bare = (Redbag) shadowOf(list).getNextStartedActivityForResult().intent.getSerializableExtra("redbag");
		// The bag is sent with its prizes cleared, so none of them can match the server's prize.
		bare.getPrizelist().clear();
		final RedbagDetailActivity stale = start(RedbagDetailActivity.class, new Intent().putExtra("redbag", bare));
		wheel(stale).performClick();
		waitForToast("打开红包失败，请重试！");
		final int shown = ShadowToast.shownToastCount();
		wheel(stale).performClick();
		waitFor(() -> ShadowToast.shownToastCount() == shown + 1);
	}

	/** The wheel's label that the pointer shows, read from what the wheel and the pointer draw. */
	private static String labelUnderPointer(RedbagDetailActivity a) {
		// Arcs, labels and the pointer angle are collected from the draw calls below. The i-th
		// label is paired with the i-th arc, so this relies on the pan drawing them in the same
		// order.
		final List<float[]> sectors = new ArrayList<>();
		final List<String> labels = new ArrayList<>();
		final float[] pointer = new float[1];
		Canvas canvas = new Canvas() {
			@Override
			public void rotate(float degrees) {
				pointer[0] = degrees - 90; // the pointer is drawn upwards, then rotated
			}

			@Override
			public void drawArc(RectF oval, float startAngle, float sweepAngle, boolean useCenter, Paint paint) {
				assertEquals(0xFF, paint.getColor() >>> 24); // sectors are drawn opaque
				sectors.add(new float[] {startAngle, sweepAngle});
			}

			@Override
			public void drawTextOnPath(String text, Path path, float hOffset, float vOffset, Paint paint) {
				labels.add(text);
			}
		};
		// The pan supplies the arcs and labels, and the wheel view supplies the pointer's
		// rotation.
		a.findViewById(R.id.lucky_pan_view).draw(canvas);
		wheel(a).draw(canvas);
		for (int i = 0; i < sectors.size(); i++) {
			// Java's % keeps the sign of the dividend, so adding 360 and taking % 360 again brings
			// the angle into 0–360. For example, pointer 30 and sector start 300 give (−270 + 360)
			// % 360 = 90, which lies inside a sweep of 120.
			if (((pointer[0] - sectors.get(i)[0]) % 360 + 360) % 360 < sectors.get(i)[1]) {
				return labels.get(i);
			}
		}
		// null means that no recorded sector covers the pointer angle.
		return null;
	}

	private static View wheel(RedbagDetailActivity a) {
		ViewGroup lottery = (ViewGroup) a.findViewById(R.id.Lottery);
		// The wheel is the Lottery layout's last child.
		return lottery.getChildAt(lottery.getChildCount() - 1);
	}
}
