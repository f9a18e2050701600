/*
 * Covers the address step after a balance purchase. The order's intent has no addressid, so the
 * form starts empty and hides the self-pickup choice. A confirmed address is saved and then
 * pre-fills the form for the next order, whose detail then shows it as awaiting shipment. Leaving
 * a form with back ends it with a hint toast.
 */
package com.taldetor.bigsubsidy.ui.act.address;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.taldetor.bigsubsidy.R;
import com.taldetor.bigsubsidy.ui.act.good.MyDistriOrderDetailActivity;
import com.taldetor.bigsubsidy.ui.act.good.OrderTestBase;

import org.junit.Test;

public class AddAddressActivityTest extends OrderTestBase {

	@Test
	public void choosingDeliveryAfterBuyingAndReusingTheAddress() {
		newLoggedInUser("500");
		Intent first = orderFromBalance("4");
		assertFalse(first.hasExtra("addressid"));
		AddAddressActivity form = start(AddAddressActivity.class, first);
		assertEquals(View.GONE, form.findViewById(R.id.rb_self).getVisibility());
		// Picks the entry at index 1 in both the province and the city lists, which gives the
		// region text checked below.
		chooseCity(form, 1, 1);
		assertEquals("广东深圳", text(form, R.id.province_city));
		setText(form, R.id.address, "深南大道8号");
		setText(form, R.id.name, "李四");
		click(form, R.id.btn_confirm);
		// Saving without a phone number is refused with a toast, and the form stays open.
		waitForToast("请输入联系电话");
		setText(form, R.id.mobile, "13700000000");
		click(form, R.id.btn_confirm);
		waitForToast("增加收货地址成功");
		// A successful save closes the form.
		assertTrue(form.isFinishing());

		Intent second = orderFromBalance("4");
		AddAddressActivity prefilled = start(AddAddressActivity.class, second);
		waitFor(() -> text(prefilled, R.id.province_city).equals("广东深圳"));
		assertEquals("李四", text(prefilled, R.id.name));
		// Confirming the pre-filled form attaches the saved address to the second order.
		click(prefilled, R.id.btn_confirm);
		// The toast was shown once already: wait for this reply, which closes the screen.
		waitFor(prefilled::isFinishing);
		MyDistriOrderDetailActivity detail = openNewestOrder();
		assertEquals(second.getStringExtra("orderid"), detail.getIntent().getStringExtra("orderid"));
		assertEquals("待发货", text(detail, R.id.status));
		assertEquals("深南大道8号", text(detail, R.id.address));

		// Going back from a form without confirming still closes it, with a toast saying the
		// address can be added in the order detail.
		AddAddressActivity later = start(AddAddressActivity.class, second);
		later.onBackPressed();
		waitForToast("可在订单详情中增加收货地址成功");
		assertTrue(later.isFinishing());
	}
}
