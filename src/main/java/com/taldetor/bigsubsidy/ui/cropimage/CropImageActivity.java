/*
 * Loads the image at the given path downsampled to a size cap, shows it in CropView with a movable
 * fixed-ratio crop rectangle, and on confirm cuts that rectangle out of the decoded bitmap and
 * overwrites the source file with it. CropView keeps the image's on-screen rectangle and the crop
 * rectangle in view coordinates; getCropRect maps the crop back to bitmap pixels. The crop is
 * therefore taken from the decoded, possibly downsampled bitmap, not the full-size file. Both
 * rectangles are first sized in onSizeChanged, so a crop only has meaning once the view has been
 * laid out.
 */
package com.taldetor.bigsubsidy.ui.cropimage;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.taldetor.bigsubsidy.R;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 裁剪图片。Extras: "image-path" (the file is cropped in place), "aspectX"/"aspectY" (shape of
 * the crop rectangle), "scale" (a small image may be enlarged to fill the screen),
 * "is_use_big_img" (decode at up to 2048 px instead of 1024 px). The rectangle is centred and as
 * large as the image allows; dragging moves it. "确定" writes a JPEG back to image-path and
 * returns RESULT_OK with "image-path"; "取消" returns RESULT_CANCELED.
 */
public class CropImageActivity extends Activity {

	private String imagePath;
	private Bitmap bitmap;
	private CropView cropView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_crop_image);

		Intent intent = getIntent();
		imagePath = intent.getStringExtra("image-path");
		// The cap applies to the longer side; an unreadable file makes decodeFile return null,
		// handled just below.
		bitmap = decodeFile(imagePath, intent.getBooleanExtra("is_use_big_img", false) ? 2048 : 1024);
		if (bitmap == null) {
			Toast.makeText(this, "图片读取失败", Toast.LENGTH_SHORT).show();
			// The activity finishes before any crop view is added, and the caller receives a
			// cancel.
			setResult(RESULT_CANCELED);
			finish();
			return;
		}
		cropView = new CropView(this, bitmap, intent.getIntExtra("aspectX", 1), intent.getIntExtra("aspectY", 1),
				intent.getBooleanExtra("scale", false));
		((FrameLayout) findViewById(R.id.crop_container)).addView(cropView);
	}

	public void viewOnClick(View v) {
		switch (v.getId()) {
			case R.id.btn_cancel:
				setResult(RESULT_CANCELED);
				finish();
				break;
			case R.id.btn_confirm:
				saveCrop();
				break;
		}
	}

	private void saveCrop() {
		Rect r = cropView.getCropRect();
		// createBitmap takes x, y, width and height, so the Rect's width and height are passed,
		// not its right and bottom; getCropRect keeps them inside the bitmap.
		Bitmap cropped = Bitmap.createBitmap(bitmap, r.left, r.top, r.width(), r.height());
		try {
			// The source file is overwritten as JPEG at quality 90, whatever format it had before.
			FileOutputStream out = new FileOutputStream(imagePath);
			cropped.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.close();
		} catch (IOException e) {
			Toast.makeText(this, "图片保存失败", Toast.LENGTH_SHORT).show();
			return;
		}
		// The result carries the same path back, since the crop replaced the original file.
		setResult(RESULT_OK, new Intent().putExtra("image-path", imagePath));
		finish();
	}

	/**
	 * Decodes with the power-of-two sample size that brings the longer side to at most maxSide.
	 */
	private static Bitmap decodeFile(String path, int maxSide) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first pass reads only the dimensions and allocates no pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int sample = 1;
		// Example: a 3000x2000 image with maxSide 1024 checks 3000, then 1500, then 750, so sample
		// is 4 and the bitmap is 750x500.
		while (Math.max(options.outWidth, options.outHeight) / sample > maxSide) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, options);
	}

	/**
	 * Shows the image centred in the view with the crop rectangle over it and the rest shaded.
	 */
	private static class CropView extends View {
		private final Bitmap bitmap;
		private final int aspectX;
		private final int aspectY;
		private final boolean scale;
		private final RectF imageRect = new RectF();
		private final RectF cropRect = new RectF();
		private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
		private final Paint shadePaint = new Paint();
		private final Paint borderPaint = new Paint();
		/**
		 * Last touch position, updated on every event including the first down, so each move is
		 * measured from the event before it.
		 */
		private float lastX;
		private float lastY;

		CropView(Context context, Bitmap bitmap, int aspectX, int aspectY, boolean scale) {
			super(context);
			this.bitmap = bitmap;
			this.aspectX = aspectX;
			this.aspectY = aspectY;
			this.scale = scale;
			shadePaint.setColor(0x99000000);
			borderPaint.setColor(0xFFFFFFFF);
			borderPaint.setStyle(Paint.Style.STROKE);
			borderPaint.setStrokeWidth(2 * context.getResources().getDisplayMetrics().density);
		}

		@Override
		protected void onSizeChanged(int w, int h, int oldw, int oldh) {
			super.onSizeChanged(w, h, oldw, oldh);
			// s fits the whole bitmap in the view; without scale it is capped at 1, so small
			// images keep their own size. Example: 750x500 in 1080x1500 gives min(1.44, 3.0) =
			// 1.44, or 1 without scale.
			float s = Math.min((float) w / bitmap.getWidth(), (float) h / bitmap.getHeight());
			if (!scale) {
				s = Math.min(s, 1f);
			}
			float dw = bitmap.getWidth() * s;
			float dh = bitmap.getHeight() * s;
			imageRect.set((w - dw) / 2, (h - dh) / 2, (w + dw) / 2, (h + dh) / 2);

			// The crop first takes the full drawn width and the height the ratio needs; if that is
			// taller than the image it takes the full height instead. Example: a 1080x720 image at
			// 1:1 needs 1080 high, more than 720, so the crop is 720x720.
			float cw = dw;
			float ch = dw * aspectY / aspectX;
			if (ch > dh) {
				ch = dh;
				cw = dh * aspectX / aspectY;
			}
			cropRect.set(imageRect.centerX() - cw / 2, imageRect.centerY() - ch / 2,
					imageRect.centerX() + cw / 2, imageRect.centerY() + ch / 2);
		}

		@Override
		protected void onDraw(Canvas canvas) {
			// The shade covers the image outside the crop: full-width bands above and below, and
			// side strips only across the crop's rows, so no area is shaded twice.
			canvas.drawBitmap(bitmap, null, imageRect, bitmapPaint);
			canvas.drawRect(imageRect.left, imageRect.top, imageRect.right, cropRect.top, shadePaint);
			canvas.drawRect(imageRect.left, cropRect.bottom, imageRect.right, imageRect.bottom, shadePaint);
			canvas.drawRect(imageRect.left, cropRect.top, cropRect.left, cropRect.bottom, shadePaint);
			canvas.drawRect(cropRect.right, cropRect.top, imageRect.right, cropRect.bottom, shadePaint);
			canvas.drawRect(cropRect, borderPaint);
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_MOVE) {
				// The rectangle moves with the finger but never leaves the image.
				float dx = Math.max(imageRect.left - cropRect.left, Math.min(imageRect.right - cropRect.right, event.getX() - lastX));
				float dy = Math.max(imageRect.top - cropRect.top, Math.min(imageRect.bottom - cropRect.bottom, event.getY() - lastY));
				cropRect.offset(dx, dy);
				invalidate();
			}
			lastX = event.getX();
			lastY = event.getY();
			return true;
		}

		/**
		 * The crop rectangle in bitmap pixels.
		 */
		Rect getCropRect() {
			// One factor serves both axes because the image was drawn with the same scale on x and
			// y.
			float s = bitmap.getWidth() / imageRect.width();
			int left = (int) ((cropRect.left - imageRect.left) * s);
			int top = (int) ((cropRect.top - imageRect.top) * s);
			// Width is limited to what remains right of left and kept at least 1, so rounding
			// cannot reach past the bitmap edge or give an empty crop.
			int width = Math.max(1, Math.min(bitmap.getWidth() - left, Math.round(cropRect.width() * s)));
			int height = Math.max(1, Math.min(bitmap.getHeight() - top, Math.round(cropRect.height() * s)));
			return new Rect(left, top, left + width, top + height);
		}
	}
}
