/*
 * Draws a vertical picker from a WheelAdapter, where the current item sits between two divider
 * lines with neighbours above and below, and vertical drags step the selection. setCurrentItem is
 * the one place that assigns currentItem: it wraps or clamps the index, notifies listeners and
 * redraws, and setAdapter and onTouchEvent both go through it. During a drag, scrollOffset holds
 * the part of the movement not yet turned into an item change and shifts every drawn row, and
 * release resets it to 0.
 */
package com.taldetor.bigsubsidy.ui.view.wheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮：画出当前条目及其上下各两项，上下拖动换项。
 */
public class WheelView extends View {
	// 可见条目数
	private static final int VISIBLE_ITEMS = 5;

	private WheelAdapter adapter;
	private int currentItem = 0;
	private boolean cyclic = false;
	private List<OnWheelChangedListener> changedListeners = new ArrayList<OnWheelChangedListener>();

	private Paint textPaint;
	private Paint linePaint;
	/**
	 * Row height in pixels; measuring, drawing and drag stepping all use it.
	 */
	private int itemHeight;

	// 拖动中尚未换项的偏移，向下为正
	private float scrollOffset;
	private float lastTouchY;

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18,
				getResources().getDisplayMetrics());
		textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		textPaint.setTextSize(textSize);
		textPaint.setTextAlign(Paint.Align.CENTER);
		linePaint = new Paint();
		linePaint.setColor(0xFFDDDDDD);
		linePaint.setStrokeWidth(2);
		// With 18sp at a scaled density of 2 the text is 36px, so rows are (int) 79.2 = 79px.
		itemHeight = (int) (textSize * 2.2f);
	}

	public void addChangedListener(OnWheelChangedListener listener) {
		changedListeners.add(listener);
	}

	/**
	 * 换数据源；新数据条目较少时当前项退到最后一项（会通知监听者）
	 */
	public void setAdapter(WheelAdapter adapter) {
		this.adapter = adapter;
		// Runs only when the old index no longer exists; an empty adapter leads to
		// setCurrentItem(-1), which returns at once because the count is 0.
		if (currentItem >= adapter.getItemsCount()) {
			setCurrentItem(adapter.getItemsCount() - 1);
		}
		requestLayout();
		invalidate();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/**
	 * 选中某项，循环时下标取模，否则限制在范围内；有变化时通知监听者
	 */
	public void setCurrentItem(int index) {
		if (adapter == null || adapter.getItemsCount() == 0) {
			return;
		}
		int count = adapter.getItemsCount();
		if (cyclic) {
			// Adding count before the second modulo keeps negative indexes in range: with 12
			// items, -1 becomes (-1 + 12) % 12 = 11.
			index = (index % count + count) % count;
		} else {
			index = Math.max(0, Math.min(index, count - 1));
		}
		// Listeners receive the old and new index only when the selection really changes.
		if (index != currentItem) {
			int old = currentItem;
			currentItem = index;
			for (OnWheelChangedListener listener : changedListeners) {
				listener.onChanged(this, old, currentItem);
			}
			invalidate();
		}
	}

	public void setCyclic(boolean cyclic) {
		this.cyclic = cyclic;
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int maxLength = adapter == null ? 0 : adapter.getMaximumLength();
		// Each character of the longest item is measured as one CJK character, plus one extra
		// character of room and the padding.
		int width = (int) (textPaint.measureText("字") * (maxLength + 1))
				+ getPaddingLeft() + getPaddingRight();
		int height = itemHeight * VISIBLE_ITEMS + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(width, widthMeasureSpec),
				resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float centerY = getHeight() / 2f;
		// 选中条目上下的分隔线
		canvas.drawLine(0, centerY - itemHeight / 2f, getWidth(), centerY - itemHeight / 2f, linePaint);
		canvas.drawLine(0, centerY + itemHeight / 2f, getWidth(), centerY + itemHeight / 2f, linePaint);

		if (adapter == null || adapter.getItemsCount() == 0) {
			return;
		}
		int count = adapter.getItemsCount();
		// Ascent is negative, so this offset moves the baseline to centre the glyphs on the row's
		// middle.
		float textOffset = -(textPaint.ascent() + textPaint.descent()) / 2;
		// 多画上下各一项，拖动时从边缘移入
		for (int i = -VISIBLE_ITEMS / 2 - 1; i <= VISIBLE_ITEMS / 2 + 1; i++) {
			int index = currentItem + i;
			if (cyclic) {
				index = (index % count + count) % count;
			} else if (index < 0 || index >= count) {
				continue;
			}
			textPaint.setColor(i == 0 ? 0xFF333333 : 0xFFAAAAAA);
			canvas.drawText(adapter.getItem(index), getWidth() / 2f,
					centerY + i * itemHeight + scrollOffset + textOffset, textPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (adapter == null || adapter.getItemsCount() == 0) {
			return true;
		}
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				lastTouchY = event.getY();
				// Keeps the parent from taking over the rest of the gesture, so vertical moves
				// reach the wheel.
				getParent().requestDisallowInterceptTouchEvent(true);
				break;
			case MotionEvent.ACTION_MOVE:
				scrollOffset += event.getY() - lastTouchY;
				lastTouchY = event.getY();
				// 每拖过一个条目高度换一项：向下拖换到前一项，向上拖换到后一项
				while (scrollOffset > itemHeight / 2f && (cyclic || currentItem > 0)) {
					scrollOffset -= itemHeight;
					setCurrentItem(currentItem - 1);
				}
				while (scrollOffset < -itemHeight / 2f
						&& (cyclic || currentItem < adapter.getItemsCount() - 1)) {
					scrollOffset += itemHeight;
					setCurrentItem(currentItem + 1);
				}
				// 不循环时到头后不再拖出
				scrollOffset = Math.max(-itemHeight / 2f, Math.min(itemHeight / 2f, scrollOffset));
				invalidate();
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				// Release snaps back to the selected row without animation.
				scrollOffset = 0;
				invalidate();
				break;
		}
		return true;
	}
}
