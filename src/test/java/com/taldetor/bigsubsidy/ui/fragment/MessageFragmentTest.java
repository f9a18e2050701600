/*
 * Tests the rankings tab inside the main screen for a logged-in user whose downline has bought:
 * the user's own ranks, the earnings board's rows, each of the other three boards, and the board
 * shown again after the tab's view is rebuilt. tab() finds the tab's view by fragment type, and
 * shows() scans every filled board for a first row whose figure matches a pattern.
 */
package com.taldetor.bigsubsidy.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import com.taldetor.bigsubsidy.R;
import com.taldetor.bigsubsidy.TeamTestBase;
import com.taldetor.bigsubsidy.ui.act.MainActivity;

import org.junit.Test;


public class MessageFragmentTest extends TeamTestBase {

	@Test
	public void rankingsTabShowsOwnRanksAndTheEarningsBoard() {
		buy(newDownline(newLoggedInUser("0")), "1");
		final MainActivity main = start(MainActivity.class, null);
		click(main, R.id.btn_message);
		waitFor(() -> tab(main) != null && filledLists(tab(main)).size() > 0);
		final View tab = tab(main);
		assertEquals("排行榜", text(tab, R.id.title));
		assertTrue(text(tab, R.id.my_profit_ranking).matches("[1-9]\\d*"));
		assertTrue(text(tab, R.id.my_group_ranking).matches("[1-9]\\d*"));
		// The user has a profit rank and a team rank but no VIP rank, so that field stays blank.
		assertEquals("", text(tab, R.id.my_vip_ranking));

		ListView board = filledLists(tab).get(0);
		assertTrue(rowCount(board) > 3);
		assertEquals(View.VISIBLE, row(board, 0).findViewById(R.id.iv_ranking_num).getVisibility());
		// The first places show an image instead of a number; the number text appears from the
		// fourth row, which reads 4.
		assertEquals(View.GONE, row(board, 2).findViewById(R.id.tv_ranking_num).getVisibility());
		assertEquals("4", text(row(board, 3), R.id.tv_ranking_num));
		assertTrue(text(row(board, 3), R.id.profit).matches("\\d+\\.\\d\\d"));
		// the VIP board is asked for before the team board's reply arrives; each reply fills its own board
		click(main, R.id.rankingTag2);
		click(main, R.id.rankingTag3);
		waitFor(() -> filledLists(tab).size() == 3);
		ListView teams = filledLists(tab).get(1);
		assertTrue(text(row(teams, 0), R.id.profit).matches("\\d+人"));
		assertTrue(text(row(filledLists(tab).get(2), 0), R.id.profit).matches("影响力值：\\d+\\.\\d\\d"));
		click(main, R.id.rankingTag4);
		waitFor(() -> shows(tab, "等级：\\d+　经验值：\\d+\\.\\d\\d"));

		// back on the first tag, the tab's view made anew for the same fragment shows the earnings board again
		click(main, R.id.rankingTag1);
		// Index 2 is taken to be this tab's fragment after the message button was clicked.
		final android.support.v4.app.Fragment f = main.getSupportFragmentManager().getFragments().get(2);
		main.getSupportFragmentManager().beginTransaction().detach(f).commit();
		// The detach must be applied before the attach is committed, so the fragment's view is
		// destroyed and then created anew.
		main.getSupportFragmentManager().executePendingTransactions();
		main.getSupportFragmentManager().beginTransaction().attach(f).commit();
		waitFor(() -> shows(f.getView(), "\\d+\\.\\d\\d"));
	}

	/** Whether a board on the tab has a first row whose figure matches. */
	private static boolean shows(View tab, String figure) {
		for (ListView board : filledLists(tab)) {
			if (text(row(board, 0), R.id.profit).matches(figure)) {
				return true;
			}
		}
		return false;
	}

	private static View tab(MainActivity main) {
		for (android.support.v4.app.Fragment f : main.getSupportFragmentManager().getFragments()) {
			if (f instanceof MessageFragment) {
				return f.getView();
			}
		}
		// Null until the tab's fragment has been added, which the test's wait allows for.
		return null;
	}
}
