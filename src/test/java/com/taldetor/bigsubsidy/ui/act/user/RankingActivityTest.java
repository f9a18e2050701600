package com.taldetor.bigsubsidy.ui.act.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.taldetor.bigsubsidy.R;
import com.taldetor.bigsubsidy.TeamTestBase;
import com.taldetor.bigsubsidy.bean.Ranking;

import org.junit.Test;

public class RankingActivityTest extends TeamTestBase {

	@Test
	public void signedOutRankingShowsNoOwnRanksAndEachBoard() {
		buy(newDownline(""), "1");
		final RankingActivity a = start(RankingActivity.class, null);
		waitFor(() -> filledLists(a.findViewById(R.id.view_pager)).size() == 1);
		assertEquals("排行榜", text(a, R.id.title));
		for (int id : new int[] {R.id.my_profit_ranking, R.id.my_group_ranking, R.id.my_vip_ranking, R.id.my_influence_ranking}) {
			assertEquals("", text(a, id));
		}
		assertTrue(text(row(filledLists(a.findViewById(R.id.view_pager)).get(0), 0), R.id.profit).matches("\\d+\\.\\d\\d"));

		// the VIP board (third tag) is opened while the pulled-down profit board waits for its reply; each reply fills its own board
		final PullToRefreshListView profit = (PullToRefreshListView) a.findViewById(R.id.listView);
		profit.setRefreshing(false);
		pull(profit, false);
		click(a, R.id.rankingTag3);
		waitFor(() -> filledLists(a.findViewById(R.id.view_pager)).size() == 2 && !profit.isRefreshing());
		ListView vip = filledLists(a.findViewById(R.id.view_pager)).get(1);
		assertTrue(text(row(vip, 0), R.id.profit).matches("影响力值：\\d+\\.\\d\\d"));

		// the second and fourth tags show and load the team and level boards
		final View pager = a.findViewById(R.id.view_pager);
		click(a, R.id.rankingTag2);
		waitFor(() -> filledLists(pager).size() == 3);
		assertTrue(text(row(filledLists(pager).get(1), 0), R.id.profit).matches("\\d+人"));
		click(a, R.id.rankingTag4);
		waitFor(() -> filledLists(pager).stream().anyMatch(board -> text(row(board, 0), R.id.profit).startsWith("等级：")));
	}

	@Test
	public void aFailedBoardPageIsAskedAgainByTheNextPullUp() {
		for (int i = 0; i < 11; i++) {
			newDownline("");
		}
		final RankingActivity a = start(RankingActivity.class, null);
		final PullToRefreshListView profit = (PullToRefreshListView) a.findViewById(R.id.listView);
		final ListView board = profit.getRefreshableView();
		waitFor(() -> rowCount(board) == 10);
		failedPullUp(profit);
		pull(profit, true);
		waitFor(() -> rowCount(board) > 10);
		// the row after the first page is the first of page 2, not of a later page
		String second = post("LoginServlet", new String[] {null}, "m", "210", "type", "0", "curpage", "2").getJSONArray("list").getJSONObject(0).getString("name");
		assertEquals(second, ((Ranking) board.getItemAtPosition(board.getHeaderViewsCount() + 10)).getName());
	}
}
