/*
 * Drives the QR scanner screen through its album button instead of the camera. Each image is
 * written to a temporary PNG, offered by RowsProvider as a gallery row holding the file path, and
 * returned as the picker's result. paidOrder places an order over HTTP as a separate buyer and
 * returns the "id,order_sn" text used as a pickup code. shopUser then logs in a user the backend
 * marks as a shop, who may verify that code. The tests cover a successful verification, a reused
 * code, unreadable images, foreign QR text, rows without a path, and a delivery order.
 */
package com.taldetor.bigsubsidy.ui.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.MatrixCursor;
import android.net.Uri;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;
import com.taldetor.bigsubsidy.AppTestBase;
import com.taldetor.bigsubsidy.LazyguestApplication;
import com.taldetor.bigsubsidy.R;
import com.taldetor.bigsubsidy.RowsProvider;
import com.taldetor.bigsubsidy.util.Md5Utils;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;

import javax.imageio.ImageIO;

public class MipcaActivityCaptureTest extends AppTestBase {

	@Before
	public void galleryAndBeep() {
		Robolectric.setupContentProvider(RowsProvider.class, "media");
		// Gives every media source an empty MediaInfo, so preparing the scan beep finds media info
		// whatever data source it is given.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
	}

	@Test
	public void shopVerifiesSelfPickupCodeFromPickedImage() throws Exception {
		String code = paidOrder(true);
		shopUser();
		MipcaActivityCapture capture = startScanner();
		pick(capture, qrImage(code));
		// The order dialog is filled only after the backend replies; the confirm button appearing
		// shows it has content.
		waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm) != null);
		Dialog order = ShadowDialog.getLatestDialog();
		assertEquals("VIP礼包", ((TextView) order.findViewById(R.id.good_name)).getText().toString());
		assertEquals("待自取货", ((TextView) order.findViewById(R.id.status)).getText().toString());
		order.findViewById(R.id.btn_confirm).performClick();
		waitFor(() -> alertMessage().equals("验证成功，请把商品交给客户！"));

		// The order is done now, so its code is refused.
		MipcaActivityCapture again = startScanner();
		pick(again, qrImage(code));
		waitForToast("订单不支持自取货！");
		assertTrue(again.isFinishing());
	}

	@Test
	public void imagesThatHoldNoPickupCodeShowTheAppsMessages() throws Exception {
		String deliveryOrder = paidOrder(false);
		shopUser();
		MipcaActivityCapture capture = startScanner();
		// A plain black image holds no QR code and gives "Scan failed!". A QR holding a URL
		// decodes, but it is not an "id,order_sn" pickup code.
		pick(capture, new BufferedImage(300, 300, BufferedImage.TYPE_INT_RGB));
		waitForToast("Scan failed!");
		pick(capture, qrImage("http://example.com/invite"));
		waitForToast("无法识别的二维码");
		// A picker whose rows carry no file path.
		RowsProvider.rows = new MatrixCursor(new String[] {"_display_name"});
		RowsProvider.rows.addRow(new Object[] {"qr.png"});
		capture.findViewById(R.id.ib_right).performClick();
		shadowOf(capture).receiveResult(shadowOf(capture).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media/external/images/media/2")));
		waitFor(() -> "Scan failed!".equals(ShadowToast.getTextOfLatestToast()));
		// A valid code for an order that is not self-pickup gets the same refusal as an order that
		// is already done.
		pick(capture, qrImage(deliveryOrder));
		waitForToast("订单不支持自取货！");
	}

	/** The scan screen as SettingFragment's scan_code opens it, with its camera preview surface up. */
	private static MipcaActivityCapture startScanner() {
		MipcaActivityCapture capture = start(MipcaActivityCapture.class, null);
		// Robolectric never creates the preview surface, so surfaceCreated is called by hand on
		// each registered callback. A copy of the callback list is iterated, so callbacks that add
		// or remove themselves do not break the loop.
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) capture.findViewById(R.id.preview_view)).getFakeSurfaceHolder();
		for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
			callback.surfaceCreated(holder);
		}
		return capture;
	}

	/** Taps the album button and picks this image from the gallery. */
	private static void pick(MipcaActivityCapture capture, BufferedImage image) throws Exception {
		// The temporary file's path is what the gallery row reports in its _data column.
		File file = File.createTempFile("pick", ".png");
		ImageIO.write(image, "png", file);
		RowsProvider.rows = new MatrixCursor(new String[] {"_data"});
		RowsProvider.rows.addRow(new Object[] {file.getPath()});
		capture.findViewById(R.id.ib_right).performClick();
		ShadowActivity.IntentForResult request = shadowOf(capture).getNextStartedActivityForResult();
		// The album button starts a chooser, and the GET_CONTENT request is wrapped in its
		// EXTRA_INTENT.
		assertEquals(Intent.ACTION_GET_CONTENT, ((Intent) request.intent.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
		// The scanner resolves this URI through RowsProvider to the temporary file and decodes it.
		shadowOf(capture).receiveResult(request.intent, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media/external/images/media/1")));
	}

	private static BufferedImage qrImage(String text) throws Exception {
		// A 300×300 QR matrix, painted black for set modules and white elsewhere, so the scanner's
		// decoder can read it from the PNG.
		BitMatrix matrix = new MultiFormatWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
		BufferedImage image = new BufferedImage(300, 300, BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < 300; y++) {
			for (int x = 0; x < 300; x++) {
				image.setRGB(x, y, matrix.get(x, y) ? 0 : 0xffffff);
			}
		}
		return image;
	}

	/** A new logged-in user whom the backend makes a shop user. */
	private static void shopUser() {
		newLoggedInUser("0");
		// The shop flag is set on the username of the user just logged in.
		server.setShopUser(LazyguestApplication.getInstance().getUsername(), true);
	}

	/** A new customer's order of good 1 paid with balance, placed by HTTP as the app sends it; its pickup code. */
	private static String paidOrder(boolean selfPickup) throws Exception {
		// Taking nanoTime modulo 100000000 keeps the name to at most eight digits after "buyer"
		// and differs between calls.
		String name = "buyer" + System.nanoTime() % 100000000;
		// The stored password is the MD5 of "123456", the same hash that the login below sends.
		server.addUser(name, Md5Utils.md5("123456"), "", "200");
		// One-element holder for the session, null before the login call.
		String[] session = {null};
		post("LoginServlet", session, "m", "60", "username", name, "password", Md5Utils.md5("123456"));
		// m=1720 orders one unit of good 1 with paytype 3; the reply's "obj" holds the order id
		// and order_sn.
		JSONObject order = post("PlugServlet", session, "m", "1720", "goods_id", "1", "num", "1", "paytype", "3").getJSONObject("obj");
		if (selfPickup) {
			// m=1723 with selftake=1 turns the order into a self-pickup order; without it the
			// order stays a delivery order.
			post("PlugServlet", session, "m", "1723", "orderid", order.getString("id"), "selftake", "1");
		}
		// For example, id 12 with order_sn S1 gives "12,S1", the text put into the QR image.
		return order.getString("id") + "," + order.getString("order_sn");
	}
}
