/*
 * Checks the buy screen for goods, which is reached from the detail screen through OrderTestBase.
 * It covers how the quantity is clamped and priced, a balance order that the server confirms and
 * later refuses, and how Alipay and WeChat replies decide whether the address step opens. submit
 * waits for the reply to be handled. wechatAnswers plays WeChat's callback while the buy screen is
 * paused, so the buy screen reacts to it when resumed.
 */
package com.taldetor.bigsubsidy.ui.act.good;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.RadioGroup;

import com.alipay.sdk.app.PayTask;
import com.taldetor.bigsubsidy.R;
import com.taldetor.bigsubsidy.Views;
import com.taldetor.bigsubsidy.bean.Good;
import com.taldetor.bigsubsidy.ui.act.address.AddAddressActivity;
import com.taldetor.bigsubsidy.wxapi.WXPayEntryActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class GoodBuyActivityTest extends OrderTestBase {

	/** Clicks btn_next and waits until the order reply has been handled (a toast or a next screen). */
	private static void submit(GoodBuyActivity buy) {
		// The toast count is read before the click so that a toast shown earlier cannot end the
		// wait.
		final int toasts = ShadowToast.shownToastCount();
		click(buy, R.id.btn_next);
		// Either outcome ends the wait: a toast when the order is refused or left unpaid, or a
		// started screen when payment goes through.
		waitFor(() -> ShadowToast.shownToastCount() > toasts || org.robolectric.Shadows.shadowOf(buy).peekNextStartedActivity() != null);
	}

	@Test
	public void balancePaysOnTheServerAndOpensTheAddressStep() {
		newLoggedInUser("250");
		GoodBuyActivity buy = buyScreen("1");
		assertEquals("名称：VIP礼包", text(buy, R.id.good_name));
		click(buy, R.id.add);
		assertEquals("2", text(buy, R.id.et_num));
		// The add button raises the quantity from 1 to 2, and the total is 2 × 99 = ￥198.00.
		assertEquals("￥198.00", text(buy, R.id.total_price));
		Views.tap(buy.findViewById(R.id.layout_extra), "蓝色");
		((RadioGroup) buy.findViewById(R.id.paytype)).check(R.id.balance);
		click(buy, R.id.btn_next);
		// A balance payment asks for confirmation before any request is sent.
		assertEquals("确定购买？", alertMessage());
		clickDialogButton("确定");
		Intent address = next(buy);
		assertEquals(AddAddressActivity.class.getName(), address.getComponent().getClassName());
		// For good 1 the address step is told the good can be picked up in person.
		assertEquals(1, address.getIntExtra("goodsselftake", -1));
		String orderId = address.getStringExtra("orderid");

		MyDistriOrderDetailActivity order = openDetail(new Intent().putExtra("orderid", orderId));
		assertEquals("付款方式：余额", text(order, R.id.order_pay_type));
		assertEquals("规格：蓝色", text(order, R.id.spec));
		assertEquals("99.00*2件", text(order, R.id.price_num));

		// 250 - 2 x 99 leaves 52, too little for one more: the server refuses with its own message.
		buy = buyScreen("1");
		((RadioGroup) buy.findViewById(R.id.paytype)).check(R.id.balance);
		click(buy, R.id.btn_next);
		clickDialogButton("确定");
		waitForToast("积分不足");
		// After a refusal the buy screen opens no next step.
		assertNull(nextStarted(buy));
	}

	@Test
	public void quantityStaysBetweenOneAndTheStock() {
		newLoggedInUser("0");
		GoodBuyActivity buy = buyScreen("1");
		// The stock comes from the Good extra that the detail screen passed in.
		int stock = Integer.parseInt(((Good) buy.getIntent().getSerializableExtra("good")).getNownum());
		// A number above stock is clamped: with a stock of 10, typing 15 shows 10 and a total of
		// ￥990.00.
		setText(buy, R.id.et_num, String.valueOf(stock + 5));
		assertEquals(String.valueOf(stock), text(buy, R.id.et_num));
		assertEquals("￥" + 99 * stock + ".00", text(buy, R.id.total_price));
		// Zero is raised to 1, and the minus button does not go below 1.
		setText(buy, R.id.et_num, "0");
		assertEquals("1", text(buy, R.id.et_num));
		click(buy, R.id.minus);
		assertEquals("1", text(buy, R.id.et_num));
		// An empty field prices at ￥0.00 and blocks submitting with a toast.
		setText(buy, R.id.et_num, "");
		assertEquals("￥0.00", text(buy, R.id.total_price));
		click(buy, R.id.btn_next);
		assertEquals("请输入购买数量", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void alipayResultDecidesTheNextStep() {
		newLoggedInUser("0");
		GoodBuyActivity buy = buyScreen("3");
		// Without the Alipay app the payment is not made: the screen says so and stays.
		submit(buy);
		assertEquals("未支付", ShadowToast.getTextOfLatestToast());
		assertNull(nextStarted(buy));

		// Status 8000 means the payment is still being confirmed, so the screen stays.
		PayTask.setTestResult("resultStatus={8000};memo={};result={}");
		submit(buy);
		assertEquals("支付结果确认中", ShadowToast.getTextOfLatestToast());
		assertNull(nextStarted(buy));

		// Status 9000 with success="true" opens the address step for a real order, whose id is
		// positive.
		PayTask.setTestResult("resultStatus={9000};memo={};result={success=\"true\"}");
		submit(buy);
		Intent address = next(buy);
		assertEquals(AddAddressActivity.class.getName(), address.getComponent().getClassName());
		assertTrue(Integer.parseInt(address.getStringExtra("orderid")) > 0);
	}

	@Test
	public void wechatPayNeedsTheAppAndItsCallbackOpensTheAddressStep() {
		newLoggedInUser("0");
		// The controller is kept so the test can pause and resume the buy screen around WeChat's
		// callback.
		ActivityController<GoodBuyActivity> c = buyController("3");
		GoodBuyActivity buy = c.get();
		((RadioGroup) buy.findViewById(R.id.paytype)).check(R.id.weixin);
		submit(buy);
		assertEquals("请先安装微信客户端", ShadowToast.getTextOfLatestToast());

		// WeChat answers through WXPayEntryActivity; a cancel leaves the buyer on this screen.
		c.pause();
		// errCode -2, a cancel, closes the callback screen at once.
		assertTrue(wechatAnswers(-2).isFinishing());
		c.resume();
		assertNull(nextStarted(buy));

		c.pause();
		// errCode 0 sets the static payStatus to 1; the buy screen reads it when resumed and opens
		// the address step.
		wechatAnswers(0);
		assertEquals(1, WXPayEntryActivity.payStatus);
		c.resume();
		assertEquals(AddAddressActivity.class.getName(), next(buy).getComponent().getClassName());
	}

	/** Opens WXPayEntryActivity the way WeChat does after a payment, with this result code. */
	private static WXPayEntryActivity wechatAnswers(int errCode) {
		Intent answer = new Intent().putExtra("errCode", errCode);
		return Robolectric.buildActivity(WXPayEntryActivity.class, answer).setup().get();
	}
}
