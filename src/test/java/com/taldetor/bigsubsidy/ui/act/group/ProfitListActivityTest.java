/*
 * Robolectric tests of a single points list. Each opens ProfitListActivity with a type code and a
 * title in the intent. The tests cover the goods-purchase list with its date range and refused
 * start date, the day view that hides the date bar, and paging after a failed request followed by
 * a search from page one.
 */
package com.taldetor.bigsubsidy.ui.act.group;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.taldetor.bigsubsidy.R;
import com.taldetor.bigsubsidy.TeamTestBase;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class ProfitListActivityTest extends TeamTestBase {

	@Test
	public void goodsPointsListedFrom2010AndNarrowedByTheDateWheels() {
		String buyer = newDownline(newLoggedInUser("0"));
		buy(buyer, "1");
		// Type "1001" with its title opens the goods-purchase points list.
		final ProfitListActivity a = start(ProfitListActivity.class, list("1001", "商品购买积分"));
		// The total of 9.90 is the points from the downline's purchase of goods "1".
		waitFor(() -> text(a, R.id.total_profit).equals("9.90"));
		String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		// Without the day flag, the range runs from 2010-01-01 to today.
		assertEquals("商品购买积分 2010-01-01 " + today, text(a, R.id.title) + " " + text(a, R.id.et_start) + " " + text(a, R.id.et_end));
		ListView rows = filledLists(a.findViewById(R.id.listView)).get(0);
		View row = row(rows, 0);
		assertEquals(nameOf(buyer) + " ￥9.90 商品购买积分", text(row, R.id.name) + " " + text(row, R.id.rmb) + " " + text(row, R.id.type));
		assertTrue(text(row, R.id.time).matches(today + " \\d\\d:\\d\\d:\\d\\d"));

		// a start after the end is refused and keeps the old start
		click(a, R.id.et_start);
		pickYear(Calendar.getInstance().get(Calendar.YEAR) + 1);
		assertEquals("开始时间不得小于结束时间", ShadowToast.getTextOfLatestToast());
		assertEquals("2010-01-01", text(a, R.id.et_start));

		click(a, R.id.et_end);
		pickYear(2011);
		// Picking only the year keeps today's month and day. substring(4) of "yyyy-MM-dd" is
		// "-MM-dd", so the end becomes that date in 2011.
		assertEquals("2011" + today.substring(4), text(a, R.id.et_end));
		click(a, R.id.btn_search);
		// A range ending in 2011 holds none of today's points, so the total is 0.00, the tip shows
		// and the rows are cleared.
		waitFor(() -> text(a, R.id.total_profit).equals("0.00"));
		assertEquals(View.VISIBLE, a.findViewById(R.id.list_tip).getVisibility());
		assertEquals(0, rowCount(rows));
	}

	@Test
	public void todaysListHidesTheDateBarButShowsTheTotal() {
		newDownline(newLoggedInUser("0"));
		// The isday flag hides the date controls but keeps the total visible.
		final ProfitListActivity a = start(ProfitListActivity.class, list("1000", "当日邀请注册积分").putExtra("isday", true));
		assertFalse(a.findViewById(R.id.et_start).isShown());
		assertTrue(a.findViewById(R.id.total_profit).isShown());
		waitFor(() -> text(a, R.id.total_profit).equals("2.00"));
		// The row's type text is not the title that was passed in.
		assertEquals("邀请注册积分", text(row(filledLists(a.findViewById(R.id.listView)).get(0), 0), R.id.type));
	}

	@Test
	public void aFailedPageIsAskedAgainAndASearchStartsFromPageOne() {
		String me = newLoggedInUser("0");
		for (int i = 0; i < 11; i++) {
			newDownline(me);
		}
		final ProfitListActivity a = start(ProfitListActivity.class, list("1000", "邀请注册积分"));
		final PullToRefreshListView list = (PullToRefreshListView) a.findViewById(R.id.listView);
		failedPageComesWithTheNextPullUp(list);
		click(a, R.id.btn_search);
		// With eleven downlines, a search restarts at page one and shows 10 rows.
		waitFor(() -> rowCount(list.getRefreshableView()) == 10);
	}

	/**
	 * Builds the intent that opens ProfitListActivity with the type and title extras the screen
	 * reads.
	 */
	private static Intent list(String type, String title) {
		return new Intent(RuntimeEnvironment.getApplication(), ProfitListActivity.class).putExtra("type", type).putExtra("title", title);
	}
}
