/*
 * Holds one city's id and display name as Strings; Province keeps a list of these for its cities.
 */
package com.taldetor.bigsubsidy.bean;

/**
 * 城市（assets/city.json）
 */
public class City extends BaseBean {

	private String id;
	private String cityname;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getCityname() {
		return cityname;
	}

	public void setCityname(String cityname) {
		this.cityname = cityname;
	}
}
