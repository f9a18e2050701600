/*
 * Fills a province wheel and a city wheel from two given arrays, making both non-cyclic and
 * selecting their first items.
 */
package com.taldetor.bigsubsidy.ui.view.wheel;

/**
 * 省、市两个滚轮
 */
public class CityPicker {

	private WheelView provinceWheel;
	private WheelView cityWheel;

	public CityPicker(WheelView provinceWheel, WheelView cityWheel) {
		this.provinceWheel = provinceWheel;
		this.cityWheel = cityWheel;
	}

	/**
	 * 设置省列表和第一个省的市列表，两个滚轮都选中第一项
	 */
	public void setData(String[] provinces, String[] cities) {
		// The two wheels are not linked here; the caller supplies the cities that match the
		// province shown.
		provinceWheel.setAdapter(new ArrayWheelAdapter<String>(provinces));
		provinceWheel.setCyclic(false);
		provinceWheel.setCurrentItem(0);

		cityWheel.setAdapter(new ArrayWheelAdapter<String>(cities));
		cityWheel.setCyclic(false);
		cityWheel.setCurrentItem(0);
	}
}
