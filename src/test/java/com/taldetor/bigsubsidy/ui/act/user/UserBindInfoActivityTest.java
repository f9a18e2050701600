/*
 * Binds a WeChat payout account through the card manager, then checks that the user info screen
 * shows that binding type and that its row opens the binding info screen with the same type and
 * number. It also checks which screens the binding info screen's two modify buttons lead to.
 */
package com.taldetor.bigsubsidy.ui.act.user;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.taldetor.bigsubsidy.AppTestBase;
import com.taldetor.bigsubsidy.R;

import org.junit.Test;

public class UserBindInfoActivityTest extends AppTestBase {

	@Test
	public void boundAccountRowOpensBindingInfo() {
		newLoggedInUser("0");
		CardManagerActivity card = start(CardManagerActivity.class, new Intent());
		card.findViewById(R.id.rb_weixin).performClick();
		setText(card, R.id.card_no, "wx_zhang");
		setText(card, R.id.card_name, "张三");
		click(card, R.id.btn_confirm);
		// The binding must be saved before the user info screen loads, or that screen would show
		// no binding type.
		waitFor(card::isFinishing);

		UserInfoActivity a = UserInfoActivityTest.open();
		assertEquals("绑定类型：微信", text(a, R.id.bind_type));
		click(a, R.id.bind_info);
		Intent next = nextStarted(a);
		assertEquals(UserBindInfoActivity.class.getName(), next.getComponent().getClassName());
		UserBindInfoActivity bind = start(UserBindInfoActivity.class, next);
		assertEquals("微信", text(bind, R.id.bind_type));
		assertEquals("wx_zhang", text(bind, R.id.bind_no));
		click(bind, R.id.btn_modify_1);
		assertEquals(CardManagerActivity.class.getName(), nextStarted(bind).getComponent().getClassName());
		click(bind, R.id.btn_modify);
		assertEquals(UserInfoActivity.class.getName(), nextStarted(bind).getComponent().getClassName());
	}
}
