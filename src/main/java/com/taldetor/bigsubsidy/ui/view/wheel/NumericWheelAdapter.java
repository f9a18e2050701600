/*
 * Supplies a wheel with the whole numbers from minValue to maxValue inclusive, each shown through
 * an optional String.format pattern.
 */
package com.taldetor.bigsubsidy.ui.view.wheel;

/**
 * 数字滚轮数据源，条目为 min 到 max（含）
 */
public class NumericWheelAdapter implements WheelAdapter {

	private int minValue;
	private int maxValue;
	// String.format 格式，如 "%02d"；为空时直接显示数字
	private String format;

	public NumericWheelAdapter(int minValue, int maxValue) {
		this(minValue, maxValue, null);
	}

	public NumericWheelAdapter(int minValue, int maxValue, String format) {
		this.minValue = minValue;
		this.maxValue = maxValue;
		this.format = format;
	}

	@Override
	public int getItemsCount() {
		// Both ends are counted, so min 1 and max 12 give 12 items.
		return maxValue - minValue + 1;
	}

	@Override
	public String getItem(int index) {
		int value = minValue + index;
		return format != null ? String.format(format, value) : Integer.toString(value);
	}

	@Override
	public int getMaximumLength() {
		// Only the first and last items are measured; for 1 to 12 with no format this is max(1, 2)
		// = 2.
		return Math.max(getItem(0).length(), getItem(getItemsCount() - 1).length());
	}
}
