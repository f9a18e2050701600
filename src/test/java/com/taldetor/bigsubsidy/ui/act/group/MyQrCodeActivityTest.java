/*
 * A Robolectric test of the invite QR screen. The QR bitmap is decoded back into text and must
 * equal the invite link. The copy button must put that link on the clipboard, and the invitation
 * button must write a share card image that is then shared to WeChat with the expected title, text
 * and link. decode turns the view's bitmap into ZXing input.
 */
package com.taldetor.bigsubsidy.ui.act.group;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.taldetor.bigsubsidy.AppTestBase;
import com.taldetor.bigsubsidy.LazyguestApplication;
import com.taldetor.bigsubsidy.R;
import com.taldetor.bigsubsidy.util.ImageCacheUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.onekeyshare.OnekeyShare;

public class MyQrCodeActivityTest extends AppTestBase {

	@Test
	public void showsInviteQrCodeCopiesItsLinkAndSharesTheCard() throws Exception {
		String id = newLoggedInUser("0");
		String name = LazyguestApplication.getInstance().getUsername();
		// The invite link is the server's school page with the user's id as introduceId.
		String link = server.baseUrl() + "mb/school.jsp?introduceId=" + id;
		MyQrCodeActivity qr = start(MyQrCodeActivity.class, null);
		assertEquals("我是" + name, text(qr, R.id.name));
		// The bitmap drawn in the qr_code view is decoded and must hold exactly the invite link.
		assertEquals(link, decode(((BitmapDrawable) ((ImageView) qr.findViewById(R.id.qr_code)).getDrawable()).getBitmap()));

		click(qr, R.id.btn_copy_link);
		assertEquals("复制成功", ShadowToast.getTextOfLatestToast());
		assertEquals(link, ((ClipboardManager) qr.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText());

		click(qr, R.id.btn_invitation);
		// The share card is written into the image cache directory and named after the user's id.
		String card = ImageCacheUtils.getImageCacheDir(qr) + "share_img_" + id + ".png";
		assertTrue(new File(card).exists());
		clickDialogButton("微信");
		Platform.ShareParams shared = OnekeyShare.lastShared;
		assertEquals(Platform.SHARE_IMAGE, shared.getShareType());
		assertEquals(card, shared.getImagePath());
		assertEquals("一起来赚积分", shared.getTitle());
		assertEquals("注册填写我的邀请码，购物得红包", shared.getText());
		assertEquals(link, shared.getUrl());
	}

	/** The text of the QR code drawn (dark on transparent) in this bitmap. */
	private static String decode(Bitmap bitmap) throws Exception {
		// decode needs the bitmap's dimensions to size the pixel array and to build the luminance
		// source.
		int width = bitmap.getWidth(), height = bitmap.getHeight();
		int[] pixels = new int[width * height];
		// The pixels are copied as ARGB ints row by row, with a stride of the bitmap's width.
		bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
		for (int i = 0; i < pixels.length; i++) {
			// RGBLuminanceSource ignores alpha, so a transparent pixel such as 0x00000000 would
			// read as black. Turning every pixel with alpha 0 into opaque white leaves dark
			// modules on a white background.
			pixels[i] = pixels[i] >>> 24 == 0 ? 0xffffffff : pixels[i];
		}
		// As a pure code: the detector's finder-pattern search misses some codes that are drawn whole.
		return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels))),
				java.util.Collections.singletonMap(com.google.zxing.DecodeHintType.PURE_BARCODE, Boolean.TRUE)).getText();
	}
}
