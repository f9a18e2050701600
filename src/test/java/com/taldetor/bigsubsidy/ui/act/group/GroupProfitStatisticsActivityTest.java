/*
 * Robolectric tests of the team points statistics screen. The first builds two tiers of downlines
 * with one purchase. It checks the default ten-day range, the four tier totals and the per-tier
 * lists, including replies that arrive after another tab is chosen. It then checks that the date
 * pickers refuse a reversed range and that a search over an older range empties everything. The
 * second checks paging after a failed request and that a search starts again from page one.
 */
package com.taldetor.bigsubsidy.ui.act.group;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.taldetor.bigsubsidy.R;
import com.taldetor.bigsubsidy.TeamTestBase;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class GroupProfitStatisticsActivityTest extends TeamTestBase {

	@Test
	public void lastTenDaysByTierAndAnOlderRangeIsEmpty() {
		buy(newDownline(newDownline(newLoggedInUser("0"))), "1");
		final GroupProfitStatisticsActivity a = start(GroupProfitStatisticsActivity.class, null);
		// The totals come from the server, so the test waits for the account figure before
		// checking dates or tags.
		waitFor(() -> text(a, R.id.my_account).equals("7.95"));
		SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
		Calendar c = Calendar.getInstance();
		assertEquals(day.format(c.getTime()), text(a, R.id.et_end));
		// By default the start date is ten days before the end date, which is today.
		c.add(Calendar.DAY_OF_MONTH, -10);
		assertEquals(day.format(c.getTime()), text(a, R.id.et_start));
		assertEquals("￥2.00 ￥5.95 ￥0.00 ￥0.00", tags(a));

		// tier C is chosen before tier B's reply arrives; each reply still fills its own tab
		click(a, R.id.rlTag2);
		click(a, R.id.rlTag3);
		final ViewGroup pager = (ViewGroup) a.findViewById(R.id.view_pager);
		// Pager child 1 is tier B's page. The test waits until its reply has filled one list
		// there.
		waitFor(() -> filledLists(pager.getChildAt(1)).size() == 1);
		ListView tierB = filledLists(pager.getChildAt(1)).get(0);
		assertEquals(2, rowCount(tierB));
		// Tier A's list is the first filled list found in the whole pager, and it holds one row.
		assertEquals(1, rowCount(filledLists(pager).get(0)));
		click(a, R.id.rlTag2);
		View row = row(tierB, 0);
		assertEquals("B类用户 ￥4.95 VIP礼包", text(row, R.id.user_type) + " " + text(row, R.id.profit) + " " + text(row, R.id.from));

		click(a, R.id.et_start);
		// A start date in next year would fall after today's end date, so it is refused with a
		// toast.
		pickYear(Calendar.getInstance().get(Calendar.YEAR) + 1);
		assertEquals("开始时间不得小于结束时间", ShadowToast.getTextOfLatestToast());
		click(a, R.id.et_start);
		pickYear(2011);
		// an end before the start is refused and keeps the old end
		String end = text(a, R.id.et_end);
		click(a, R.id.et_end);
		// Year 2010 as the end would come before the 2011 start, so the picker keeps the old end.
		pickYear(2010);
		assertEquals(end, text(a, R.id.et_end));
		click(a, R.id.et_end);
		pickYear(2011);
		click(a, R.id.btn_search);
		// A search over a 2011 range finds nothing: every total reads 0.00 and tier B's list is
		// emptied.
		waitFor(() -> text(a, R.id.my_account).equals("0.00"));
		assertEquals("￥0.00 ￥0.00 ￥0.00 ￥0.00", tags(a));
		assertEquals(0, rowCount(tierB));
	}

	@Test
	public void aFailedPageIsAskedAgainAndASearchStartsFromPageOne() {
		String me = newLoggedInUser("0");
		for (int i = 0; i < 11; i++) {
			newDownline(me);
		}
		final GroupProfitStatisticsActivity a = start(GroupProfitStatisticsActivity.class, null);
		final PullToRefreshListView list = (PullToRefreshListView) a.findViewById(R.id.listView);
		// Eleven downlines need a second page. The shared helper makes that page fail once, and
		// the next pull-up fetches it.
		failedPageComesWithTheNextPullUp(list);
		click(a, R.id.btn_search);
		// A search reloads from page one, so the list holds the first page's 10 rows and not all
		// 11.
		waitFor(() -> rowCount(list.getRefreshableView()) == 10);
	}

	/**
	 * Joins the four tier tag texts with spaces so that one assertion covers them all.
	 */
	private static String tags(GroupProfitStatisticsActivity a) {
		return text(a, R.id.tvTag11) + " " + text(a, R.id.tvTag22) + " " + text(a, R.id.tvTag33) + " " + text(a, R.id.tvTag44);
	}
}
