/*
 * Draws a square wheel of eight sectors over a background bitmap, each filled from sectorColors
 * and labelled with its itemTexts entry along the outer arc. onMeasure fixes the size and diameter
 * that onDraw and its helpers read. onDraw rebuilds its paints and sector rectangle on every pass,
 * then draws the background and the sectors in order from startAngle.
 */
package com.taldetor.bigsubsidy.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.taldetor.bigsubsidy.R;

/**
 * 大转盘
 */
public class LuckyPanView extends View {
	private Paint paint;
	private Paint textPaint;

	private String[] itemTexts = new String[] { "0积分", "0积分", "0积分", "0积分", "0积分",
			"0积分", "0积分", "0积分" };
	private int[] sectorColors = new int[] { 0xFFFFC300, 0xFFF17E01,
			0xFFFFC300, 0xFFF17E01, 0xFFFFC300, 0xFFF17E01, 
			0xFFFFC300, 0xFFF17E01, };
	private int[] images = new int[] { R.drawable.logo_200_200,
			R.drawable.logo_200_200, R.drawable.logo_200_200,
			R.drawable.logo_200_200, R.drawable.logo_200_200,
			R.drawable.logo_200_200, R.drawable.logo_200_200,
			R.drawable.logo_200_200, };
	private Bitmap[] iconBitmaps;

	private int sectorCount = 8;

	// 直径
	private int diameter;
	// 内边距
	private int padding;
	// 半径
	private int radius;
	// 绘制扇形的范围
	private RectF fanRange = new RectF();

	// 起始角度
	private volatile float startAngle = 0;

	// 背景图
	private Bitmap bgBitmap = BitmapFactory.decodeResource(getResources(),
			R.drawable.lucy_pan_bg);

	public LuckyPanView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setFocusable(true);
		setFocusableInTouchMode(true);
		setKeepScreenOn(true);
	}

	public LuckyPanView(Context context) {
		this(context, null);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// The view is squared to its shorter side, and the sectors are inset by the left padding
		// on every side, so width 600 with padding 20 gives diameter 560 and a rectangle from 20
		// to 580.
		int width = Math.min(getMeasuredWidth(), getMeasuredHeight());
		diameter = width - getPaddingLeft() - getPaddingRight();

		// 获取内边距左
		padding = getPaddingLeft();
		radius = width / 2;
		setMeasuredDimension(width, width);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setDither(true);

		textPaint = new Paint();
		textPaint.setColor(0xffffffff);
		textPaint.setTextSize(textSize);

		fanRange = new RectF(getPaddingLeft(), getPaddingLeft(), diameter
				+ getPaddingLeft(), diameter + getPaddingLeft());

		// 图片
		iconBitmaps = new Bitmap[sectorCount];
		for (int i = 0; i < sectorCount; i++) {
			iconBitmaps[i] = BitmapFactory.decodeResource(getResources(),
					images[i]);
		}

		if (canvas != null) {
			try {
				drawBackground(canvas);
				float tmpAngle = startAngle;
				// Integer division gives 45 degrees per sector, and stepping back two and a half
				// sectors from startAngle 0 puts the first sector at -112.5 to -67.5, centred on
				// the top, since canvas angles run clockwise from the right.
				float sweepAngle = 360 / sectorCount;
				tmpAngle = tmpAngle - sweepAngle * 2-sweepAngle/2;
				for (int i = 0; i < sectorCount; i++) {
					// 绘制一个扇形
					paint.setColor(sectorColors[i]);
					canvas.drawArc(fanRange, tmpAngle, sweepAngle, true, paint);
					// 绘制文字
					drawSectorText(canvas, tmpAngle, sweepAngle, itemTexts[i]);
					tmpAngle += sweepAngle;
				}
			} catch (Exception e) {
				// A drawing error is printed and the remaining sectors of this frame are skipped.
				e.printStackTrace();
			}
		}
	}

	/**
	 * 绘制背景
	 */
	private void drawBackground(Canvas canvas) {
		canvas.drawColor(0xffffffff);
		// The background is inset by only half the padding, so padding 20 spans 10 to 590.
		Rect rect = new Rect(padding / 2, padding / 2, getMeasuredWidth()
				- padding / 2, getMeasuredWidth() - padding / 2);
		canvas.drawBitmap(bgBitmap, null, rect, null);
	}

	/**
	 * 沿扇形的弧线绘制文字
	 */
	private void drawSectorText(Canvas canvas, float tmpAngle,
			float sweepAngle, String string) {
		Path path = new Path();
		path.addArc(fanRange, tmpAngle, sweepAngle);
		float textWidth = textPaint.measureText(string);
		// Centres the label on the arc: diameter 560 gives an arc of about 219.9, so a 72-wide
		// label starts near 74, and vOffset 70 moves it inward.
		float hOffset = (float) (diameter * Math.PI / sectorCount / 2 - textWidth / 2);
		float vOffset = (diameter / 2 / 4);
		canvas.drawTextOnPath(string, path, hOffset, vOffset, textPaint);
	}

	/**
	 * 18sp is converted to pixels at construction, before onDraw reads it.
	 */
	private float textSize = TypedValue.applyDimension(
			TypedValue.COMPLEX_UNIT_SP, 18, getResources().getDisplayMetrics());

	/**
	 * Needs at least eight entries, one per sector in drawing order, and is read on the next draw.
	 */
	public void setmStrs(String[] mStrs) {
		this.itemTexts = mStrs;
	}
}
