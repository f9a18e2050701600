/*
 * Crops the centred square of a bitmap and masks it to a rounded shape; the two public methods
 * differ only in the corner radius ratio they pass to clip.
 */
package com.taldetor.bigsubsidy.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

public class BitmapUtil {

	/**
	 * 居中裁成正方形后切成圆形
	 */
	public static Bitmap toRoundBitmap(Bitmap bitmap) {
		return clip(bitmap, 0.5f);
	}

	/**
	 * 居中裁成正方形后切成圆角（边长的1/8）
	 */
	public static Bitmap toAvatarBitmap(Bitmap bitmap) {
		return clip(bitmap, 0.125f);
	}

	private static Bitmap clip(Bitmap bitmap, float radiusRatio) {
		int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
		// For a 300x200 bitmap, size is 200 and left is 50, so equal margins are cut from both
		// sides.
		int left = (bitmap.getWidth() - size) / 2;
		int top = (bitmap.getHeight() - size) / 2;
		Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		// The rounded rectangle is drawn first as an opaque mask, and SRC_IN then keeps bitmap
		// pixels only where the mask is; a radius of half the side gives a circle.
		canvas.drawRoundRect(new RectF(0, 0, size, size), size * radiusRatio, size * radiusRatio, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, new Rect(left, top, left + size, top + size), new Rect(0, 0, size, size), paint);
		return output;
	}
}
