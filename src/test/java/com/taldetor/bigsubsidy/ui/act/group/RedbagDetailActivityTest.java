package com.taldetor.bigsubsidy.ui.act.group;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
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
import com.taldetor.bigsubsidy.ui.view.Circleview;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.stream.Collectors;

public class RedbagDetailActivityTest extends TeamTestBase {

	@Test
	public void bagsFromTheSettingsTabOpenOnTheServersPrizeOnlyOnce() throws Exception {
		buy(newDownline(newLoggedInUser("500.00")), "1");
		buy(LazyguestApplication.getInstance().getUsername(), "3");
		final MainActivity main = start(MainActivity.class, null);
		click(main, R.id.btn_setting);
		waitFor(() -> main.findViewById(R.id.group_redbag) != null);
		click(main, R.id.group_redbag);
		final TotalProfitActivity list = start(TotalProfitActivity.class, nextStarted(main));
		waitFor(() -> filledLists(list.findViewById(R.id.view_pager)).size() == 1);
		assertTrue(list.findViewById(R.id.ivTag3).isShown());
		final ListView rows = filledLists(list.findViewById(R.id.view_pager)).get(0);
		View own = row(rows, 0);
		assertEquals("VIP专享茶叶 本人 A类用户", text(own, R.id.good_name) + " " + text(own, R.id.user_level) + " " + text(row(rows, 1), R.id.user_level));
		assertTrue(text(own, R.id.end_time).matches("截止时间:" + new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() + 7 * 86400000L)) + " \\d\\d:\\d\\d:\\d\\d"));
		assertEquals(View.GONE, own.findViewById(R.id.redbag_rmb).getVisibility());
		rows.performItemClick(row(rows, 1), 2, 1);
		Intent open = shadowOf(list).getNextStartedActivityForResult().intent;

		final RedbagDetailActivity a = start(RedbagDetailActivity.class, open);
		assertEquals("VIP礼包 A类用户", text(a, R.id.good_name) + " " + text(a, R.id.user_level));
		long clicked = SystemClock.uptimeMillis();
		wheel(a).performClick();
		waitFor(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
			return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.rmb) != null;
		});
		assertTrue(SystemClock.uptimeMillis() - clicked >= 5000);
		String won = ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.rmb)).getText().toString();
		int prize = ((Redbag) open.getSerializableExtra("redbag")).getPrizelist().stream().map(p -> p.getRmb() + "积分")
				.collect(Collectors.toList()).indexOf(won);
		assertTrue(won, prize >= 0);
		java.lang.reflect.Field angle = Circleview.class.getDeclaredField("angle");
		angle.setAccessible(true);
		assertEquals((-90 + 45 * prize + 720) % 360, ((Float) angle.get(wheel(a)) + 720) % 360, 0.01);
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());

		shadowOf(list).receiveResult(open, Activity.RESULT_OK, null);
		waitFor(() -> rowCount(rows) == 2 && text(row(rows, 1), R.id.end_time).startsWith("打开时间:"));
		assertEquals(won, text(row(rows, 1), R.id.redbag_rmb) + "积分");
		rows.performItemClick(row(rows, 1), 2, 1);
		assertEquals("该红包已经打开过了", ShadowToast.getTextOfLatestToast());

		// the same bag handed over again (as it was before opening) is refused, and the wheel can be tapped again
		final RedbagDetailActivity again = start(RedbagDetailActivity.class, open);
		wheel(again).performClick();
		waitForToast("红包不存在、已打开或已过期");
		final int toasts = ShadowToast.shownToastCount();
		wheel(again).performClick();
		waitFor(() -> ShadowToast.shownToastCount() == toasts + 1);
	}

	private static View wheel(RedbagDetailActivity a) {
		ViewGroup lottery = (ViewGroup) a.findViewById(R.id.Lottery);
		return lottery.getChildAt(lottery.getChildCount() - 1);
	}
}
