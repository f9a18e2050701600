/*
 * Tests the points withdrawal screen: a fixed grid amount paid to Alipay, filling the form from a
 * payout account chosen in the card manager, and the checks on name, password, bank, account
 * format and typed amounts. open() waits until the balance, the fee tip and the amount grid are
 * all filled, since they arrive from three separate requests. fill() and pickAmount() then act on
 * the form the way a user would.
 */
package com.taldetor.bigsubsidy.ui.act.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.RadioButton;

import com.taldetor.bigsubsidy.AppTestBase;
import com.taldetor.bigsubsidy.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

public class WithdrawalsActivityTest extends AppTestBase {

	/** Started as SettingFragment does; waits for m=200, m=91 and m=90. */
	private static WithdrawalsActivity open() {
		final WithdrawalsActivity a = start(WithdrawalsActivity.class, new Intent());
		waitFor(() -> !text(a, R.id.my_profit).isEmpty() && !text(a, R.id.profit_tip).isEmpty()
				&& ((GridView) a.findViewById(R.id.gv_money)).getAdapter() != null);
		return a;
	}

	private static void fill(WithdrawalsActivity a, int type, String name, String account, String password) {
		a.findViewById(type).performClick();
		setText(a, R.id.name, name);
		setText(a, R.id.account, account);
		setText(a, R.id.password, password);
	}

	private static void pickAmount(WithdrawalsActivity a, int position) {
		GridView grid = (GridView) a.findViewById(R.id.gv_money);
		// A row view is built from the grid's adapter and its amount clicked, so no layout pass of
		// the grid is needed.
		grid.getAdapter().getView(position, null, grid).findViewById(R.id.rmb).performClick();
	}

	@Test
	public void withdrawsAGridAmountToAlipay() {
		newLoggedInUser("300");
		final WithdrawalsActivity a = open();
		assertEquals("300.00", text(a, R.id.my_profit));
		assertEquals("当前积分：(兑换申请工作人员在1－3工作日内处理，固定金额免手续费，其他金额收取2%手续费)", text(a, R.id.profit_tip));
		fill(a, R.id.alipay, "张三", "zs@example.com", "123456");
		pickAmount(a, 1); // 100.00
		click(a, R.id.btn_confirm);
		assertEquals("请仔细确认！账号输错将会兑换不成功或者兑换至别人的账户！", alertMessage());
		clickDialogButton("确定");
		// 300.00 less the 100.00 picked leaves 200.00, so this wait ends once the balance is
		// reloaded after the withdrawal.
		waitFor(() -> "200.00".equals(text(a, R.id.my_profit)));
		assertEquals("兑换成功，请检查您所绑定的[兑换账户]！", alertMessage());
		clickDialogButton("确定");
		// Dismissing the success dialog also closes the screen.
		assertTrue(a.isFinishing());
	}

	@Test
	public void chosenPayoutAccountFillsTheForm() {
		newLoggedInUser("0");
		WithdrawalsActivity a = open();
		assertEquals(View.VISIBLE, a.findViewById(R.id.tip_layout).getVisibility());
		click(a, R.id.ib_right);
		ShadowActivity.IntentForResult manage = shadowOf(a).getNextStartedActivityForResult();
		// 107 is the request code for the card manager; the result is passed back by hand below,
		// as Robolectric does not deliver it.
		assertEquals(107, manage.requestCode);
		CardManagerActivity card = start(CardManagerActivity.class, manage.intent);
		card.findViewById(R.id.rb_card).performClick();
		setText(card, R.id.card_no, "13912345678");
		setText(card, R.id.card_name, "李四");
		setText(card, R.id.card_bank, "工商银行");
		click(card, R.id.btn_confirm);
		waitFor(card::isFinishing);

		shadowOf(a).receiveResult(manage.intent, shadowOf(card).getResultCode(), shadowOf(card).getResultIntent());
		waitFor(() -> "13912345678".equals(text(a, R.id.account)));
		assertTrue(((RadioButton) a.findViewById(R.id.card)).isChecked());
		assertEquals("李四", text(a, R.id.name));
		assertEquals("工商银行", text(a, R.id.bank_name));
		// Once an account has been filled in from the card manager, the tip layout is hidden.
		assertEquals(View.GONE, a.findViewById(R.id.tip_layout).getVisibility());
	}

	@Test
	public void mistakesShowTheAppsOrServersMessage() {
		newLoggedInUser("6000");
		WithdrawalsActivity a = open();
		String[][] cases = {
				{"", "13912345678", "123456", "", "请输入真实姓名"},
				{"张三", "13912345678", "", "", "请输入密码"},
				{"张三", "6222020200112233", "123456", "", "请输入开户行"},
		};
		for (String[] c : cases) {
			fill(a, R.id.card, c[0], c[1], c[2]);
			setText(a, R.id.bank_name, c[3]);
			click(a, R.id.btn_confirm);
			// The bank field is empty in every case, yet the first case gets the name message and
			// the second the password message, so both are checked before the bank.
			assertEquals(c[4], ShadowToast.getTextOfLatestToast());
		}
		fill(a, R.id.alipay, "张三", "6222020200112233", "123456");
		click(a, R.id.btn_confirm);
		// For Alipay the account must look like a phone number or an e-mail address; a bank-card
		// number fails.
		assertEquals("账户格式不正确,一般为手机号或邮箱", ShadowToast.getTextOfLatestToast());
		fill(a, R.id.alipay, "张三", "13912345678", "123456");
		pickAmount(a, 2);
		// Grid position 2 is 500.00 at a 1% fee: 500.00 - 5.00 = 495.00 arrives.
		assertEquals("费率：1%　实到金额：495.00", text(a, R.id.tv_taxrate));
		click(a, R.id.btn_other_amt);
		// 6000.01 is over both the 6000.00 balance and the 5000.00 maximum but gets the balance
		// message, so the balance is checked first; 9.99 and 5000.01 fall just outside the 10.00
		// to 5000.00 range.
		String[][] amounts = {{".", "请输入金额"}, {"6000.01", "金额不足"}, {"9.99", "输入金额不能小于10.00"}, {"5000.01", "输入金额不能大于5000.00"}};
		for (String[] c : amounts) {
			setText(a, R.id.other_amt, c[0]);
			click(a, R.id.btn_confirm);
			assertEquals(c[1], ShadowToast.getTextOfLatestToast());
		}
		setText(a, R.id.other_amt, "20");
		// A typed amount pays a 2% fee: 20 - 0.40 = 19.60 arrives.
		assertEquals("费率：2%　实到金额：19.60", text(a, R.id.tv_taxrate));
		setText(a, R.id.password, "654321");
		click(a, R.id.btn_confirm);
		clickDialogButton("确定");
		waitForToast("登录密码错误");
		// The wrong password is refused by the server only after the confirmation dialog, and the
		// balance stays 6000.00.
		assertEquals("6000.00", text(a, R.id.my_profit));
	}
}
