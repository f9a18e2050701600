/*
 * Robolectric tests of the team member list. The first builds a chain of two downlines, checks
 * their A and B tier rows, and then runs the keyword search: an empty keyword, a matching name and
 * a name that matches nobody. The second pages eleven direct downlines through a failed request.
 */
package com.taldetor.bigsubsidy.ui.act.group;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.taldetor.bigsubsidy.R;
import com.taldetor.bigsubsidy.TeamTestBase;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class MyGroupActivityTest extends TeamTestBase {

	@Test
	public void teamOfTwoTiersAndKeywordSearch() {
		final String me = newLoggedInUser("0");
		String first = newDownline(me);
		final String second = newDownline(first);
		final MyGroupActivity a = start(MyGroupActivity.class, null);
		// The team has two members: first, a direct downline shown as tier A, and second, first's
		// downline shown as tier B.
		waitFor(() -> text(a, R.id.my_group_num).equals("2"));
		final ListView list = filledLists(a.findViewById(R.id.listView)).get(0);
		assertEquals(2, rowCount(list));
		View tierA = row(list, 0);
		assertEquals(nameOf(first), text(tierA, R.id.name));
		assertEquals(nameOf(first), text(tierA, R.id.mobile));
		assertEquals("A类用户", text(tierA, R.id.level));
		assertEquals("B类用户", text(row(list, 1), R.id.level));

		// The search box is still empty, so the search is refused with a toast.
		click(a, R.id.btn_search);
		assertEquals("请输入关键字", ShadowToast.getTextOfLatestToast());

		setText(a, R.id.et_search, nameOf(second));
		click(a, R.id.btn_search);
		// Searching for second's name narrows the same list to that single member.
		waitFor(() -> rowCount(list) == 1);
		assertEquals(nameOf(second), text(row(list, 0), R.id.name));

		setText(a, R.id.et_search, "nobody");
		click(a, R.id.btn_search);
		// When no member matches, the tip is shown and the list is emptied, but the team count
		// stays at 2.
		waitFor(() -> a.findViewById(R.id.list_tip).getVisibility() == View.VISIBLE);
		assertEquals(0, rowCount(list));
		assertEquals("2", text(a, R.id.my_group_num));
	}

	@Test
	public void aFailedPageIsAskedAgainByTheNextPullUp() {
		String me = newLoggedInUser("0");
		for (int i = 0; i < 11; i++) {
			newDownline(me);
		}
		final MyGroupActivity a = start(MyGroupActivity.class, null);
		final PullToRefreshListView list = (PullToRefreshListView) a.findViewById(R.id.listView);
		failedPageComesWithTheNextPullUp(list);
	}
}
