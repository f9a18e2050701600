package com.taldetor.bigsubsidy.ui.act.good;

import static org.junit.Assert.assertEquals;

import com.taldetor.bigsubsidy.AppTestBase;
import com.taldetor.bigsubsidy.R;

import org.junit.Test;

/** No screen of the app opens the pay-type screen; started on its own it shows only its title. */
public class ChosePayTypeActivityTest extends AppTestBase {

	@Test
	public void showsTitle() {
		ChosePayTypeActivity screen = start(ChosePayTypeActivity.class, null);
		assertEquals("选择支付方式", text(screen, R.id.title));
	}
}
