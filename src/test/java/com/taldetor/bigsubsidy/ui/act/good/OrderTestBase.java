package com.taldetor.bigsubsidy.ui.act.good;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RadioGroup;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.taldetor.bigsubsidy.AppTestBase;
import com.taldetor.bigsubsidy.R;

import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Orders made through the app's own buy path, and the order screens opened as the app opens them. */
public abstract class OrderTestBase extends AppTestBase {

	/** GoodBuyActivity for this good, opened by GoodDetailActivity's buy button. */
	protected static GoodBuyActivity buyScreen(String goodId) {
		final GoodDetailActivity detail = start(GoodDetailActivity.class, new Intent().putExtra("goodid", goodId));
		waitFor(() -> text(detail, R.id.good_name).startsWith("名称："));
		click(detail, R.id.btn_buy);
		return start(GoodBuyActivity.class, nextStarted(detail));
	}

	/** Orders one piece with Alipay (R.id.alipay) or WeChat (R.id.weixin); both stand-ins leave it unpaid. */
	protected static void orderUnpaid(GoodBuyActivity buy, int payRadio) {
		final int toasts = ShadowToast.shownToastCount();
		((RadioGroup) buy.findViewById(R.id.paytype)).check(payRadio);
		click(buy, R.id.btn_next);
		waitFor(() -> ShadowToast.shownToastCount() > toasts);
	}

	/** Orders one piece paid from the balance; returns the AddAddressActivity intent the buy screen starts. */
	protected static Intent orderFromBalance(String goodId) {
		final GoodBuyActivity buy = buyScreen(goodId);
		((RadioGroup) buy.findViewById(R.id.paytype)).check(R.id.balance);
		click(buy, R.id.btn_next);
		clickDialogButton("确定");
		final Intent[] next = new Intent[1];
		waitFor(() -> (next[0] = nextStarted(buy)) != null);
		return next[0];
	}

	/** The detail screen of the newest order, opened by tapping the first row of MyDistriOrderActivity. */
	protected static MyDistriOrderDetailActivity openNewestOrder() {
		final MyDistriOrderActivity list = start(MyDistriOrderActivity.class, null);
		final ListView rows = ((PullToRefreshListView) list.findViewById(R.id.listView)).getRefreshableView();
		waitFor(() -> rows.getAdapter().getCount() > rows.getHeaderViewsCount() + rows.getFooterViewsCount());
		rows.performItemClick(null, 1, 1);
		return openDetail(org.robolectric.Shadows.shadowOf(list).getNextStartedActivityForResult().intent);
	}

	/** Opens the detail screen with this intent and waits until the order is shown. */
	protected static MyDistriOrderDetailActivity openDetail(Intent intent) {
		final MyDistriOrderDetailActivity detail = start(MyDistriOrderDetailActivity.class, intent);
		waitFor(() -> text(detail, R.id.order_no).startsWith("订单编号："));
		return detail;
	}

	protected static String orderId(MyDistriOrderDetailActivity detail) {
		return detail.getIntent().getStringExtra("orderid");
	}

	/** Clicks the button with this text in the latest MyAlertDialog. */
	protected static void clickDialogButton(String label) {
		Dialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		ViewGroup buttons = (ViewGroup) dialog.findViewById(R.id.buttonLayout);
		for (int i = 0; i < buttons.getChildCount(); i++) {
			View b = buttons.getChildAt(i);
			if (b instanceof Button && label.equals(((Button) b).getText().toString())) {
				b.performClick();
				return;
			}
		}
		throw new AssertionError("no button " + label);
	}
}
