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
	@SuppressWarnings("unchecked")
	public void listsOrdersPageByPageAndOpensTheTappedOne() throws Exception {
		newLoggedInUser("0");
		MyDistriOrderActivity empty = start(MyDistriOrderActivity.class, null);
		waitFor(() -> empty.findViewById(R.id.list_tip).getVisibility() == View.VISIBLE);

		GoodBuyActivity buy = buyScreen("3");
		for (int i = 0; i < 11; i++) {
			orderUnpaid(buy, R.id.alipay);
		}
		MyDistriOrderActivity list = start(MyDistriOrderActivity.class, null);
		PullToRefreshListView pull = (PullToRefreshListView) list.findViewById(R.id.listView);
		ListView rows = pull.getRefreshableView();
		waitFor(() -> rows.getAdapter().getCount() == 10 + 2);
		assertEquals(View.GONE, list.findViewById(R.id.list_tip).getVisibility());
		assertEquals(PullToRefreshBase.Mode.BOTH, pull.getMode());
		View first = rows.getAdapter().getView(1, null, rows);
		assertEquals("VIP专享茶叶", ((TextView) first.findViewById(R.id.name)).getText().toString());
		assertEquals("待付款", ((TextView) first.findViewById(R.id.status)).getText().toString());

		// The listener the library calls when a pull-up gesture ends.
		java.lang.reflect.Field f = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
		f.setAccessible(true);
		((PullToRefreshBase.OnRefreshListener2<ListView>) f.get(pull)).onPullUpToRefresh(pull);
		waitFor(() -> rows.getAdapter().getCount() == 11 + 2);
		assertEquals(PullToRefreshBase.Mode.PULL_FROM_START, pull.getMode());

		rows.performItemClick(null, 11, 11);
		ShadowActivity.IntentForResult next = shadowOf(list).getNextStartedActivityForResult();
		assertEquals(106, next.requestCode);
		assertEquals(MyDistriOrderDetailActivity.class.getName(), next.intent.getComponent().getClassName());
		MyDistriOrderDetailActivity detail = openDetail(next.intent);
		assertEquals("待付款", text(detail, R.id.status));
	}
}
