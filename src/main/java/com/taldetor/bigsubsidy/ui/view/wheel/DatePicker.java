/*
 * Sets up year, month and day wheels. The constructor gives the year and month wheels their
 * adapters, while the day wheel gets one only in setCurrentDate, because its length depends on the
 * year and month. setCurrentDate therefore has to be called before the day wheel has anything to
 * show.
 */
package com.taldetor.bigsubsidy.ui.view.wheel;

/**
 * 年、月、日三个滚轮。年滚轮下标 0 为 1900 年，月、日下标 0 为 1 月、1 日。
 */
public class DatePicker {

	private static final int START_YEAR = 1900;
	private static final int END_YEAR = 2100;

	private WheelView yearWheel;
	private WheelView monthWheel;
	private WheelView dayWheel;

	public DatePicker(WheelView yearWheel, WheelView monthWheel, WheelView dayWheel) {
		this.yearWheel = yearWheel;
		this.monthWheel = monthWheel;
		this.dayWheel = dayWheel;

		yearWheel.setAdapter(new NumericWheelAdapter(START_YEAR, END_YEAR));
		yearWheel.setCyclic(false);
		monthWheel.setAdapter(new NumericWheelAdapter(1, 12, "%02d"));
		monthWheel.setCyclic(true);
		// The day wheel has no adapter until setCurrentDate supplies one.
		dayWheel.setCyclic(true);
	}

	/**
	 * 选中某天，如 2015, 3, 7；日滚轮的天数随年月变化
	 */
	public void setCurrentDate(int year, int month, int day) {
		// Example: 2015, 3, 7 selects year index 115, month index 2 and day index 6.
		yearWheel.setCurrentItem(year - START_YEAR);
		monthWheel.setCurrentItem(month - 1);
		dayWheel.setAdapter(new NumericWheelAdapter(1, getDaysOfMonth(year, month), "%02d"));
		dayWheel.setCurrentItem(day - 1);
	}

	private int getDaysOfMonth(int year, int month) {
		switch (month) {
			case 4:
			case 6:
			case 9:
			case 11:
				return 30;
			case 2:
				// Gregorian leap rule: 2000 and 2016 give 29 days, while 1900 and 2100 give 28.
				return (year % 4 == 0 && year % 100 != 0) || year % 400 == 0 ? 29 : 28;
			default:
				return 31;
		}
	}
}
