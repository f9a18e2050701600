package com.taldetor.bigsubsidy.ui.view.wheel;

/**
 * 滚轮数据源
 */
public interface WheelAdapter {
	/**
	 * 条目数
	 */
	int getItemsCount();

	/**
	 * 第 index 个条目的文字
	 */
	String getItem(int index);

	/**
	 * 最长条目的字符数，用于计算滚轮宽度
	 */
	int getMaximumLength();
}
