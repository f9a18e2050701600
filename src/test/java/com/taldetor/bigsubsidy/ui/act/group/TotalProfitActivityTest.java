/*
 * Robolectric tests of the points overview. The first checks that the first two pager pages show
 * the same eight figures after two purchases. It then checks the lists that the goods row and, on
 * the second tab, the consumption row open, with their type, title and day flag, and the help
 * popup. The second opens the red-bag tab with eleven bags and pages them through a failed
 * request.
 */
package com.taldetor.bigsubsidy.ui.act.group;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import com.taldetor.bigsubsidy.LazyguestApplication;
import com.taldetor.bigsubsidy.R;
import com.taldetor.bigsubsidy.TeamTestBase;
import com.taldetor.bigsubsidy.ui.view.RedBagView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class TotalProfitActivityTest extends TeamTestBase {

	@Test
	public void overviewShowsTotalAndTodayPointsAndItsRowsOpenTheirLists() {
		buy(newDownline(newLoggedInUser("500.00")), "1");
		buy(LazyguestApplication.getInstance().getUsername(), "3");
		final TotalProfitActivity a = start(TotalProfitActivity.class, new Intent());
		// The figures come from the server, so the test waits on the total before comparing pages.
		waitFor(() -> text(a, R.id.profit).equals("11.90"));
		ViewGroup pager = (ViewGroup) a.findViewById(R.id.view_pager);
		for (int i = 0; i < 2; i++) {
			View v = pager.getChildAt(i);
			// In order, the figures are total, available, registration, goods, red bag, frozen,
			// consumed and withdrawn.
			assertEquals("11.90 453.90 2.00 9.90 0.00 0.00 58.00 0.00", text(v, R.id.profit) + " " + text(v, R.id.available) + " "
					+ text(v, R.id.profit_reg) + " " + text(v, R.id.profit_good) + " " + text(v, R.id.profit_redbag) + " "
					+ text(v, R.id.profit_freeze) + " " + text(v, R.id.profit_consume) + " " + text(v, R.id.profit_withdrawals));
		}

		click(a, R.id.rl_good_profit);
		Intent list = nextStarted(a);
		assertEquals(ProfitListActivity.class.getName(), list.getComponent().getClassName());
		// On the total page the list intent has no isday extra at all.
		assertEquals("1001 商品购买积分 false", list.getStringExtra("type") + " " + list.getStringExtra("title") + " " + list.hasExtra("isday"));

		// The second tab switches to today's figures, and all_help opens a popup whose text is
		// checked.
		click(a, R.id.rlTag2);
		click(a, R.id.all_help);
		View pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		assertTrue(text(pop, R.id.desc).startsWith("您今天的总积分"));
		click(a, R.id.rl_consume_profit);
		list = nextStarted(a);
		// Today's consumption row opens its list with isday set to true.
		assertEquals("1004 当日积分消费 true", list.getStringExtra("type") + " " + list.getStringExtra("title") + " " + list.getBooleanExtra("isday", false));
	}

	@Test
	public void aFailedRedbagPageIsAskedAgainByTheNextPullUp() {
		String me = newLoggedInUser("0.00");
		for (int i = 0; i < 11; i++) {
			buy(newDownline(me), "1");
		}
		// The "flag" extra set to "redbag" opens the overview on its red-bag page.
		TotalProfitActivity a = start(TotalProfitActivity.class, new Intent().putExtra("flag", "redbag"));
		ViewGroup pager = (ViewGroup) a.findViewById(R.id.view_pager);
		PullToRefreshListView bags = null;
		// The red-bag page is found by its view type and not by position. If more than one
		// matched, the last one would be kept.
		for (int i = 0; i < pager.getChildCount(); i++) {
			if (pager.getChildAt(i) instanceof RedBagView) {
				bags = (PullToRefreshListView) pager.getChildAt(i).findViewById(R.id.listView);
			}
		}
		failedPageComesWithTheNextPullUp(bags);
	}
}
