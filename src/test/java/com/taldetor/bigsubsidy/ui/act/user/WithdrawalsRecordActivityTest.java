/*
 * Checks the withdrawal history list: the empty tip for a new user, then ten-row pages with their
 * text, and paging that stops after the last page. The withdrawals are made by posting straight to
 * the server as that user rather than through the app's screens, so a second activity is started
 * to load them.
 */
package com.taldetor.bigsubsidy.ui.act.user;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.taldetor.bigsubsidy.AppTestBase;
import com.taldetor.bigsubsidy.LazyguestApplication;
import com.taldetor.bigsubsidy.R;
import com.taldetor.bigsubsidy.util.Md5Utils;

import org.junit.Test;

public class WithdrawalsRecordActivityTest extends AppTestBase {

	private static ListAdapter rows(WithdrawalsRecordActivity a) {
		ListView list = ((PullToRefreshListView) a.findViewById(R.id.listView)).getRefreshableView();
		// The pull-to-refresh list wraps its adapter to add headers and footers; the wrapped
		// adapter's count is the number of records alone.
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	@Test
	public void showsWithdrawalsPageByPage() {
		newLoggedInUser("1000");
		final WithdrawalsRecordActivity empty = start(WithdrawalsRecordActivity.class, new Intent());
		waitFor(() -> empty.findViewById(R.id.list_tip).getVisibility() == View.VISIBLE);

		// eleven withdrawals, the last (newest) of 500.00 at 1% to Alipay
		String[] session = {null};
		String md5 = Md5Utils.md5("123456");
		post("LoginServlet", session, "m", "60", "username", LazyguestApplication.getInstance().getUserInfo().getMobile(),
				"password", md5, "cid", "");
		for (int i = 0; i < 11; i++) {
			// The first ten use cardtype 0 and the last cardtype 1, which the rows below show as
			// bank card and Alipay.
			post("PlugServlet", session, "m", "215", "cardtype", i < 10 ? "0" : "1", "cardno", "13912345678", "cardname", "张三",
					"cardbank", "工商银行", "id", i < 10 ? "1" : "3", "rmb", "", "password", md5);
		}

		final WithdrawalsRecordActivity a = start(WithdrawalsRecordActivity.class, new Intent());
		waitFor(() -> rows(a).getCount() == 10);
		PullToRefreshListView list = (PullToRefreshListView) a.findViewById(R.id.listView);
		assertEquals(PullToRefreshBase.Mode.BOTH, list.getMode());
		assertEquals(View.GONE, a.findViewById(R.id.list_tip).getVisibility());
		View newest = rows(a).getView(0, null, list.getRefreshableView());
		assertEquals("兑换金额：500.00", text(newest, R.id.wr_rmb));
		assertEquals("费率：1%　实到金额：495.00", text(newest, R.id.wr_realrmb));
		assertEquals("支付宝：13912345678（张三）", text(newest, R.id.wr_account));
		assertEquals("审核中", text(newest, R.id.wr_state));
		assertEquals("银行卡：工商银行 13912345678（张三）",
				text(rows(a).getView(1, null, list.getRefreshableView()), R.id.wr_account));

		// the user pulls up for the next page, which fails once and is asked again by the next pull-up
		failedPullUp(list);
		pull(list, true);
		waitFor(() -> rows(a).getCount() == 11);
		// Eleven records make one ten-row page and one short page, after which only pull-down is
		// left.
		assertEquals(PullToRefreshBase.Mode.PULL_FROM_START, list.getMode());
	}
}
