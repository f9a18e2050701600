/*
 * Draws a pointer that spins about the view centre and can be brought to rest on one of eight
 * slots. A Runnable reposted every frame advances angle: it speeds up to a top speed, and after
 * setStart(false) with a stop slot set it slows evenly so that it lands exactly on the slot's
 * angle, then calls the listener. setStopPlace and setStopRoter have to be called before
 * setStart(false) to affect that stop.
 */
package com.taldetor.bigsubsidy.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;

/**
 * 转盘指针，盖在 LuckyPanView 上，绕视图中心转动。
 * 指针角度与 LuckyPanView 相同：0 度为三点钟方向，顺时针为正，第 n 格（从 1 起）的中心在
 * -90 + 45 * (n - 1) 度。
 */
public class Circleview extends View {
	// 格数，与 LuckyPanView 一致
	private static final int SLOT_COUNT = 8;
	// 每帧最大转动角度
	private static final float MAX_SPEED = 20;
	// 停下前的最低速度
	private static final float MIN_SPEED = 0.5f;
	/**
	 * 16 ms between frames, close to sixty frames a second.
	 */
	private static final long FRAME_DELAY = 16;

	private int screenWidth;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Path path = new Path();

	// 指针当前角度，初始指向第一格
	private float angle = -90;
	private float speed;

	// true 时 setStart(false) 直接停在原处；false 时转到 stopPlace 再停
	private boolean stopRoter;
	// 停止格，从 1 起，0 为未指定
	private int stopPlace;
	// 正在减速转向 stopAngle
	private boolean stopping;
	private float stopAngle;
	private float deceleration;

	private CircleStopListener stopListener;

	private Runnable spinTask = new Runnable() {
		@Override
		public void run() {
			if (stopping) {
				// The MIN_SPEED floor keeps every frame moving, so the pointer reaches stopAngle;
				// the min on angle stops it from passing the slot.
				speed = Math.max(speed - deceleration, MIN_SPEED);
				angle = Math.min(angle + speed, stopAngle);
				if (angle >= stopAngle) {
					stopping = false;
					speed = 0;
					invalidate();
					if (stopListener != null) {
						stopListener.onStop();
					}
					return;
				}
			} else {
				// 起步加速
				speed = Math.min(speed + MIN_SPEED, MAX_SPEED);
				angle += speed;
			}
			// stopAngle is wrapped along with angle so the distance still to go stays the same.
			if (angle >= 360) {
				angle -= 360;
				stopAngle -= 360;
			}
			invalidate();
			postDelayed(this, FRAME_DELAY);
		}
	};

	public Circleview(Context context, int screenWidth) {
		super(context);
		this.screenWidth = screenWidth;
	}

	/**
	 * true 开始转动；false 停止：stopRoter 为 true 或未指定停止格时停在原处，否则至少再转一圈后
	 * 减速停在 stopPlace 格并回调 CircleStopListener.onStop()
	 */
	public void setStart(boolean start) {
		// Any pending frame is removed first, so repeated calls never leave two spin loops
		// running.
		removeCallbacks(spinTask);
		if (start) {
			stopping = false;
			post(spinTask);
		} else if (stopRoter || stopPlace < 1) {
			stopping = false;
			speed = 0;
		} else {
			float slotAngle = -90 + 360f / SLOT_COUNT * (stopPlace - 1);
			// 目标角度不小于当前角度加一圈
			stopAngle = slotAngle + 360 * (float) Math.ceil((angle + 360 - slotAngle) / 360);
			// A stop from a slow spin starts from top speed, so the deceleration is spread over
			// the whole distance.
			speed = Math.max(speed, MAX_SPEED);
			// 匀减速：v² = 2ad
			deceleration = speed * speed / (2 * (stopAngle - angle));
			stopping = true;
			post(spinTask);
		}
	}

	public void setStopPlace(int stopPlace) {
		this.stopPlace = stopPlace;
	}

	public void setStopRoter(boolean stopRoter) {
		this.stopRoter = stopRoter;
	}

	public void setStopListener(CircleStopListener stopListener) {
		this.stopListener = stopListener;
	}

	/**
	 * 停止转动，不回调（界面销毁时调用）
	 */
	public void stop() {
		removeCallbacks(spinTask);
		stopping = false;
		speed = 0;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		float length = Math.min(screenWidth / 5f, getHeight() / 3f);
		float hubRadius = length / 3;

		// 指针：先画成朝上，再按角度旋转
		canvas.save();
		// The path is built pointing up, which is -90 degrees here, so 90 is added to turn it to
		// angle.
		canvas.rotate(angle + 90, cx, cy);
		path.reset();
		path.moveTo(cx, cy - length);
		path.lineTo(cx - hubRadius * 0.6f, cy);
		path.lineTo(cx + hubRadius * 0.6f, cy);
		path.close();
		paint.setColor(0xFFE53935);
		canvas.drawPath(path, paint);
		canvas.restore();

		// The hub is drawn after restore, so it is not rotated, and it still uses the pointer's
		// colour because the paint has not been changed yet.
		canvas.drawCircle(cx, cy, hubRadius, paint);
		paint.setColor(0xFFFFFFFF);
		paint.setTextSize(hubRadius * 0.8f);
		paint.setTextAlign(Paint.Align.CENTER);
		// Shifting by half of ascent plus descent centres the glyphs vertically on cy.
		canvas.drawText("开", cx, cy - (paint.ascent() + paint.descent()) / 2, paint);
	}

	public interface CircleStopListener {
		void onStop();
	}
}
