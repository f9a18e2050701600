/*
 * Drives the profit tab of MainActivity against accounts set up through TeamTestBase and checks
 * what its header figures and paged lists show. Each test creates a logged-in user, sometimes with
 * downlines and purchases, starts MainActivity, taps btn_profit and waits for the asynchronous
 * replies before asserting. The first test checks the tier A totals and rows, the detail link, and
 * that a re-created tab view goes back to one filled page. The other two check own shopping on the
 * last tags, and that a late reply lands on the page of its own tier.
 */
package com.taldetor.bigsubsidy.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.taldetor.bigsubsidy.LazyguestApplication;
import com.taldetor.bigsubsidy.R;
import com.taldetor.bigsubsidy.TeamTestBase;
import com.taldetor.bigsubsidy.ui.act.MainActivity;
import com.taldetor.bigsubsidy.ui.act.group.TotalProfitActivity;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Date;

public class ProfitStatisticsFragmentTest extends TeamTestBase {

	@Test
	public void pointsTabShowsTotalsAndTierACommissions() {
		buy(newDownline(newLoggedInUser("0")), "1");
		final MainActivity main = start(MainActivity.class, null);
		click(main, R.id.btn_profit);
		// Both figures are waited for because the header fills from a reply; 11.90 is the sum of
		// the two rows checked below, 9.90 for the downline's VIP gift and 2.00 for the invite.
		waitFor(() -> text(main, R.id.tvTag11).equals("￥11.90") && text(main, R.id.my_total_profit).equals("11.90"));
		assertEquals("￥0.00 ￥0.00 11.90", text(main, R.id.tvTag22) + " " + text(main, R.id.tvTag44) + " " + text(main, R.id.my_cur_profit));

		ListView list = filledLists(main.findViewById(R.id.view_pager)).get(0);
		assertEquals(2, rowCount(list));
		View bought = row(list, 0);
		assertEquals("VIP礼包 ￥9.90 A类用户", text(bought, R.id.from) + " " + text(bought, R.id.profit) + " " + text(bought, R.id.user_type));
		// The downline's name is shown masked: the regex wants "dow", four asterisks and four
		// digits.
		assertTrue(text(bought, R.id.name).matches("dow\\*\\*\\*\\*\\d{4}"));
		// The time must be today's date in yyyy-MM-dd followed by a clock time, so only the date
		// part is fixed.
		assertTrue(text(bought, R.id.time).matches(new SimpleDateFormat("yyyy-MM-dd").format(new Date()) + " \\d\\d:\\d\\d:\\d\\d"));
		assertEquals("邀请注册 ￥2.00", text(row(list, 1), R.id.from) + " " + text(row(list, 1), R.id.profit));

		click(main, R.id.rl_profit_detail);
		assertEquals(TotalProfitActivity.class.getName(), nextStarted(main).getComponent().getClassName());

		// the tab's view made anew for the same fragment shows its first page again
		final android.support.v4.app.Fragment tab = main.getSupportFragmentManager().getFragments().get(1);
		// Pending transactions are executed between detach and attach so the detach takes effect
		// and the old view is torn down before attach builds a new one.
		main.getSupportFragmentManager().beginTransaction().detach(tab).commit();
		main.getSupportFragmentManager().executePendingTransactions();
		main.getSupportFragmentManager().beginTransaction().attach(tab).commit();
		waitFor(() -> filledLists(tab.getView().findViewById(R.id.view_pager)).size() == 1);
	}

	@Test
	public void ownShoppingShowsOnTheThirdPageForBothLastTags() {
		newLoggedInUser("500.00");
		buy(LazyguestApplication.getInstance().getUsername(), "3");
		final MainActivity main = start(MainActivity.class, null);
		click(main, R.id.btn_profit);
		// 442.00 is the starting 500.00 less the 58.00 spent, while the total profit checked below
		// stays 0.00, so own shopping is not counted as earnings.
		waitFor(() -> text(main, R.id.tvTag44).equals("￥58.00") && text(main, R.id.my_cur_profit).equals("442.00"));
		assertEquals("￥0.00 0.00", text(main, R.id.tvTag11) + " " + text(main, R.id.my_total_profit));
		click(main, R.id.rlTag3);
		waitFor(() -> filledLists(main.findViewById(R.id.view_pager)).size() == 1 && main.findViewById(R.id.ivTag4).isShown());
		View shopping = row(filledLists(main.findViewById(R.id.view_pager)).get(0), 0);
		assertEquals("购物消费 ￥58.00", text(shopping, R.id.name) + " " + text(shopping, R.id.profit));
		// Own shopping rows hide the user-type label that downline rows show.
		assertEquals(View.GONE, shopping.findViewById(R.id.user_type).getVisibility());
	}

	@Test
	public void aReplyFillsThePageOfItsOwnTier() {
		newDownline(newDownline(newLoggedInUser("500.00")));
		buy(LazyguestApplication.getInstance().getUsername(), "3");
		final MainActivity main = start(MainActivity.class, null);
		click(main, R.id.btn_profit);
		final ViewGroup pager = (ViewGroup) main.findViewById(R.id.view_pager);
		waitFor(() -> filledLists(pager).size() == 1);
		// the last tag is tapped before tier B's reply arrives
		click(main, R.id.rlTag2);
		click(main, R.id.rlTag3);
		// Three filled lists means each tapped page got its own reply, with tier B's rows in the
		// second list rather than on the page tapped last.
		waitFor(() -> filledLists(pager).size() == 3);
		View tierB = row(filledLists(pager).get(1), 0), shopping = row(filledLists(pager).get(2), 0);
		assertEquals("邀请注册 ￥1.00 B类用户", text(tierB, R.id.from) + " " + text(tierB, R.id.profit) + " " + text(tierB, R.id.user_type));
		assertEquals("购物消费 ￥58.00", text(shopping, R.id.name) + " " + text(shopping, R.id.profit));
	}
}
