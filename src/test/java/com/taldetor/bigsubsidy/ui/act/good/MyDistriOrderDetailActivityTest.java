/*
 * Checks the order detail screen across an order's life. Orders are placed through the buy screen,
 * and the server changes their state behind the screen's back. Each test reopens the detail screen
 * with the same intent to see what the server now holds. The cases cover paying or cancelling a
 * pending order, adding an address or showing a pickup QR code for a paid order, confirming
 * receipt and asking for a refund, tracking a parcel, and pressing confirm before the order has
 * loaded.
 */
package com.taldetor.bigsubsidy.ui.act.good;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.taldetor.bigsubsidy.R;
import com.taldetor.bigsubsidy.common.ApiUrls;
import com.taldetor.bigsubsidy.ui.act.WebActivity;
import com.taldetor.bigsubsidy.ui.act.address.AddAddressActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class MyDistriOrderDetailActivityTest extends OrderTestBase {

	@Test
	public void payingAPendingOrder() {
		newLoggedInUser("0");
		GoodBuyActivity buy = buyScreen("3");
		orderUnpaid(buy, R.id.weixin);
		MyDistriOrderDetailActivity wechat = openNewestOrder();
		// The order screen's own reply, not the buy screen's same toast.
		assertEquals("请先安装微信客户端", clickForToast(wechat, R.id.btn_confirm));

		orderUnpaid(buy, R.id.alipay);
		MyDistriOrderDetailActivity detail = openNewestOrder();
		// The confirm button on a pending Alipay order pays again; with no payment result set, the
		// reply is 未支付.
		assertEquals("未支付", clickForToast(detail, R.id.btn_confirm));
		PayTask.setTestResult("resultStatus={9000};memo={};result={success=\"true\"}");
		click(detail, R.id.btn_confirm);
		waitFor(() -> alertMessage().equals("支付成功，请查看[我的订单]或[消息通]"));
		clickDialogButton("确定");
		// Only after the success dialog is dismissed does the screen set RESULT_OK for the list
		// that opened it.
		assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
	}

	@Test
	public void cancellingPendingOrders() {
		newLoggedInUser("0");
		GoodBuyActivity buy = buyScreen("3");
		orderUnpaid(buy, R.id.alipay);
		MyDistriOrderDetailActivity detail = openNewestOrder();
		click(detail, R.id.btn_cancel);
		assertEquals("您将取消该订单！", alertMessage());
		clickDialogButton("确定");
		waitForToast("取消订单成功");
		// The cancel is checked on a fresh detail screen for the same order.
		assertEquals("已取消", text(openDetail(detail.getIntent()), R.id.status));

		orderUnpaid(buy, R.id.alipay);
		MyDistriOrderDetailActivity paid = openNewestOrder();
		// The server marks the order paid while the screen still shows it as pending, so the
		// cancel is refused and the screen stays open.
		server.markPaid(orderId(paid));
		click(paid, R.id.btn_cancel);
		clickDialogButton("确定");
		waitForToast("订单状态已改变，请刷新");
		assertFalse(paid.isFinishing());
	}

	@Test
	public void addingTheDeliveryAddressToAPaidOrder() {
		newLoggedInUser("500");
		orderFromBalance("4");
		MyDistriOrderDetailActivity detail = openNewestOrder();
		assertEquals("VIP专享蜂蜜", text(detail, R.id.good_name));
		assertEquals("付款方式：余额", text(detail, R.id.order_pay_type));
		assertTrue(text(detail, R.id.order_pay_time).startsWith("付款时间：20"));
		// Good 4 cannot be picked up in person, so the pickup choice is hidden.
		assertEquals(View.GONE, detail.findViewById(R.id.rb_self).getVisibility());
		assertEquals("提交收货地址", text(detail, R.id.btn_confirm));
		click(detail, R.id.btn_confirm);
		// The form checks the province and city first, then the name, which is why the name error
		// appears only after the other fields are filled.
		waitForToast("请选择省市");
		// Wheel items 2 and 2 give 广西桂林.
		chooseCity(detail, 2, 2);
		assertEquals("广西桂林", text(detail, R.id.province_city));
		setText(detail, R.id.address, "中山路1号");
		setText(detail, R.id.mobile, "13912345678");
		click(detail, R.id.btn_confirm);
		waitForToast("请输入姓名");
		setText(detail, R.id.name, "张三");
		click(detail, R.id.btn_confirm);
		waitForToast("增加收货地址成功");
		MyDistriOrderDetailActivity shown = openDetail(detail.getIntent());
		assertEquals("待发货", text(shown, R.id.status));
		assertEquals("张三", text(shown, R.id.name));

		orderFromBalance("4");
		MyDistriOrderDetailActivity next = openNewestOrder();
		// The next order's form is filled in from the address saved before.
		waitFor(() -> text(next, R.id.province_city).equals("广西桂林"));
		assertEquals("中山路1号", text(next, R.id.address));
	}

	@Test
	public void showsThePickupCodeOfASelfPickupOrder() throws Exception {
		newLoggedInUser("500");
		// orderFromBalance returns the address step's intent, which the form uses for good 1 so
		// that self pickup can be chosen.
		AddAddressActivity take = start(AddAddressActivity.class, orderFromBalance("1"));
		((RadioGroup) take.findViewById(R.id.rg_take)).check(R.id.rb_self);
		click(take, R.id.btn_confirm);
		waitForToast("增加收货地址成功");
		MyDistriOrderDetailActivity detail = openNewestOrder();
		assertEquals("待自取货", text(detail, R.id.status));
		click(detail, R.id.btn_confirm);
		// Confirming a self-pickup order shows a dialog whose qr_code image holds the code.
		Bitmap code = ((BitmapDrawable) ((ImageView) ShadowDialog.getLatestDialog().findViewById(R.id.qr_code)).getDrawable()).getBitmap();
		// Read on a wider white ground than the 20 px border the code leaves.
		int w = code.getWidth(), h = code.getHeight(), m = 100;
		// The code is drawn on a canvas m = 100 px wider on each side, so a 300 px code sits at
		// (100,100) inside a 500 px square.
		int[] pixels = new int[(w + 2 * m) * (h + 2 * m)];
		java.util.Arrays.fill(pixels, Color.WHITE);
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				// Only black pixels are copied; every other pixel stays white.
				if (code.getPixel(x, y) == Color.BLACK) {
					pixels[(y + m) * (w + 2 * m) + x + m] = Color.BLACK;
				}
			}
		}
		String decoded = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w + 2 * m, h + 2 * m, pixels))),
				java.util.Collections.singletonMap(com.google.zxing.DecodeHintType.PURE_BARCODE, Boolean.TRUE)).getText();
		// The code holds the order id, a comma, and the order number without its prefix.
		assertEquals(orderId(detail) + "," + text(detail, R.id.order_no).substring("订单编号：".length()), decoded);
	}

	@Test
	public void confirmingReceiptThenAskingForARefund() {
		MyDistriOrderDetailActivity shipped = shippedOrder();
		click(shipped, R.id.btn_confirm);
		// Confirming receipt opens a dialog whose own confirm button sends the request.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
		waitForToast("收货成功");
		assertEquals(Activity.RESULT_OK, shadowOf(shipped).getResultCode());

		MyDistriOrderDetailActivity received = openDetail(shipped.getIntent());
		assertEquals("已完成", text(received, R.id.status));
		assertEquals("可退款", text(received, R.id.refunds_status));
		click(received, R.id.btn_cancel);
		Dialog reason = ShadowDialog.getLatestDialog();
		reason.findViewById(R.id.btn_confirm).performClick();
		// An empty reason is refused before any refund request is sent.
		waitForToast("请输入原因！");
		((TextView) reason.findViewById(R.id.et_reason)).setText("不喜欢");
		reason.findViewById(R.id.btn_confirm).performClick();
		waitForToast("退款成功");
		assertEquals("已退款", text(openDetail(shipped.getIntent()), R.id.refunds_status));
	}

	@Test
	public void trackingTheParcelAndCallingTheSupplier() {
		MyDistriOrderDetailActivity detail = shippedOrder();
		click(detail, R.id.btn_logistics);
		String sn = text(detail, R.id.order_no).substring("订单编号：".length());
		// The tracking number is SF followed by the order number.
		assertEquals("快递公司：顺丰\n快递单号：SF" + sn, alertMessage());
		clickDialogButton("查看物流");
		Intent web = nextStarted(detail);
		assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
		// The tracking link passes that number as the sn query parameter of courier.jsp.
		assertEquals(server.baseUrl() + "mb/courier.jsp?sn=SF" + sn, web.getStringExtra("link"));

		click(detail, R.id.suppliertel);
		// The supplier's phone opens as a tel: URI.
		assertEquals("tel:07730000000", nextStarted(detail).getDataString());
		click(detail, R.id.btn_delay);
		waitForToast("功能未上线");
	}

	@Test
	public void confirmBeforeTheOrderHasLoadedDoesNothing() throws Exception {
		newLoggedInUser("0");
		String url = ApiUrls.plugUrl;
		// plugUrl is static, so it is pointed at a closed port and restored in finally for the
		// tests that follow.
		ApiUrls.plugUrl = unreachable() + "PlugServlet";
		try {
			MyDistriOrderDetailActivity detail = start(MyDistriOrderDetailActivity.class, new Intent().putExtra("orderid", "1"));
			waitForToast("连接服务器失败，请检查您的网络");
			click(detail, R.id.btn_confirm);
			// With no order loaded, pressing confirm leaves the screen open.
			assertFalse(detail.isFinishing());
		} finally {
			ApiUrls.plugUrl = url;
		}
	}

	/** A balance order of the good with a refund promise, shipped, on its detail screen. */
	private static MyDistriOrderDetailActivity shippedOrder() {
		// Good 1 is used here because its order carries a refund promise.
		newLoggedInUser("500");
		orderFromBalance("1");
		MyDistriOrderDetailActivity paid = openNewestOrder();
		server.markShipped(orderId(paid));
		MyDistriOrderDetailActivity shipped = openDetail(paid.getIntent());
		assertEquals("待收货", text(shipped, R.id.status));
		return shipped;
	}
}
