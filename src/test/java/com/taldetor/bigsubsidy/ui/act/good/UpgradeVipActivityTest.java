/*
 * Robolectric tests of the VIP goods screen. The first reaches it from the main screen's settings
 * tab and checks the two goods, a row's texts, the detail screen a row opens, and the rule link
 * that two different controls open. The second pages the list through a failed pull-up and then a
 * pull-down refresh. Each intent an activity starts is read with nextStarted and passed to start,
 * so the test follows the app's navigation.
 */
package com.taldetor.bigsubsidy.ui.act.good;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.taldetor.bigsubsidy.AppTestBase;
import com.taldetor.bigsubsidy.R;
import com.taldetor.bigsubsidy.Views;
import com.taldetor.bigsubsidy.ui.act.MainActivity;

import org.junit.Test;

public class UpgradeVipActivityTest extends AppTestBase {

	@Test
	public void vipZoneFromMeTabListsVipGoodsWithItsBanner() {
		newLoggedInUser("0");
		MainActivity main = start(MainActivity.class, null);
		click(main, R.id.btn_setting);
		// Runs the main thread's queued work from the tab switch before group_vip is clicked.
		shadowOf(Looper.getMainLooper()).idle();
		click(main, R.id.group_vip);
		final UpgradeVipActivity vip = start(UpgradeVipActivity.class, nextStarted(main));
		assertEquals("VIP专区", text(vip, R.id.title));

		final ListView list = ((PullToRefreshListView) vip.findViewById(R.id.listView)).getRefreshableView();
		// The adapter counts header and footer views as well as goods, so every count below
		// subtracts them. For example, one header, one footer and two goods give a count of 4.
		final int extra = list.getHeaderViewsCount() + list.getFooterViewsCount();
		waitFor(() -> list.getAdapter().getCount() - extra == 2 && Views.withText(list, "VIP专区规则") != null);
		// The first goods row sits after the header views, so its adapter position is the header
		// count.
		View row = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
		assertEquals("VIP专享茶叶", ((TextView) row.findViewById(R.id.name)).getText().toString());
		assertEquals("每天到账积分：0.50", ((TextView) row.findViewById(R.id.unice_rmbToByauto)).getText().toString());

		// Position header count + 1 is the second goods row, and its detail intent must carry
		// goodid "4".
		list.performItemClick(null, list.getHeaderViewsCount() + 1, 0);
		Intent detail = nextStarted(vip);
		assertEquals(GoodDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("4", detail.getStringExtra("goodid"));

		Views.tap(list, "VIP专区规则");
		assertEquals(server.baseUrl() + "mb/rule.jsp", nextStarted(vip).getStringExtra("link"));
		click(vip, R.id.btn_desc);
		Intent rules = nextStarted(vip);
		assertEquals(server.baseUrl() + "mb/rule.jsp", rules.getStringExtra("link"));
		assertEquals("规则", rules.getStringExtra("title"));
	}

	@Test
	public void upgradeGoodsAskForAFailedPageAgainAndClearOnPullDown() {
		UpgradeVipActivity vip = start(UpgradeVipActivity.class, null);
		PullToRefreshListView ptr = (PullToRefreshListView) vip.findViewById(R.id.listView);
		ListView list = ptr.getRefreshableView();
		int extra = list.getHeaderViewsCount() + list.getFooterViewsCount();
		// The first page holds 10 goods. After the failed pull-up, the next pull-up asks for that
		// page again and brings the 11th.
		waitFor(() -> list.getAdapter().getCount() - extra == 10);
		failedPullUp(ptr);
		pull(ptr, true);
		waitFor(() -> list.getAdapter().getCount() - extra == 11);

		// A pull-down empties the list at once, leaving only headers and footers, and then reloads
		// the first page of 10.
		pull(ptr, false);
		assertEquals(extra, list.getAdapter().getCount());
		waitFor(() -> list.getAdapter().getCount() - extra == 10);
	}
}
