/*
 * Checks the order list. An empty list shows a tip. Eleven unpaid orders fill one page of 10, and
 * pulling up loads the eleventh, even after a failed pull. Tapping a row opens its detail screen
 * for a result. Pulling down empties the list until page 1 has loaded again.
 */
package com.taldetor.bigsubsidy.ui.act.good;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.taldetor.bigsubsidy.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

public class MyDistriOrderActivityTest extends OrderTestBase {

	@Test
	public void listsOrdersPageByPageAndOpensTheTappedOne() {
		newLoggedInUser("0");
		MyDistriOrderActivity empty = start(MyDistriOrderActivity.class, null);
		waitFor(() -> empty.findViewById(R.id.list_tip).getVisibility() == View.VISIBLE);

		GoodBuyActivity buy = buyScreen("3");
		// Eleven orders are one more than a page, so page 2 holds a single row.
		for (int i = 0; i < 11; i++) {
			orderUnpaid(buy, R.id.alipay);
		}
		MyDistriOrderActivity list = start(MyDistriOrderActivity.class, null);
		PullToRefreshListView ptr = (PullToRefreshListView) list.findViewById(R.id.listView);
		ListView rows = ptr.getRefreshableView();
		// 10 orders plus the list's header and footer rows give an adapter count of 12.
		waitFor(() -> rows.getAdapter().getCount() == 10 + 2);
		assertEquals(View.GONE, list.findViewById(R.id.list_tip).getVisibility());
		assertEquals(PullToRefreshBase.Mode.BOTH, ptr.getMode());
		// Position 1 is the first order after the header, the newest; good 3's name and its unpaid
		// status show there.
		View first = rows.getAdapter().getView(1, null, rows);
		assertEquals("VIP专享茶叶", ((TextView) first.findViewById(R.id.name)).getText().toString());
		assertEquals("待付款", ((TextView) first.findViewById(R.id.status)).getText().toString());

		// A next page that fails to load is asked for again on the next pull.
		failedPullUp(ptr);
		pull(ptr, true);
		waitFor(() -> rows.getAdapter().getCount() == 11 + 2);
		// A short second page turns off pulling up for more.
		assertEquals(PullToRefreshBase.Mode.PULL_FROM_START, ptr.getMode());

		rows.performItemClick(null, 11, 11);
		ShadowActivity.IntentForResult next = shadowOf(list).getNextStartedActivityForResult();
		// The detail screen is started for a result with request code 106.
		assertEquals(106, next.requestCode);
		assertEquals(MyDistriOrderDetailActivity.class.getName(), next.intent.getComponent().getClassName());
		MyDistriOrderDetailActivity detail = openDetail(next.intent);
		assertEquals("待付款", text(detail, R.id.status));

		// Pulling down clears the rows the taps read until page 1 is back.
		pull(ptr, false);
		// Only the header and footer rows are left until page 1 comes back.
		assertEquals(2, rows.getAdapter().getCount());
		waitFor(() -> rows.getAdapter().getCount() == 10 + 2);
	}
}
