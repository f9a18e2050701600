package com.taldetor.bigsubsidy.ui.view.wheel;

/**
 * 滚轮当前条目变化的回调
 */
public interface OnWheelChangedListener {
	/**
	 * @param wheel    滚轮
	 * @param oldValue 原下标
	 * @param newValue 新下标
	 */
	void onChanged(WheelView wheel, int oldValue, int newValue);
}
