/*
 * Holds one province's id and name plus the list of its City entries; ProvinceCity in turn lists
 * every Province, forming a two-level tree.
 */
package com.taldetor.bigsubsidy.bean;

import java.util.List;

/**
 * 省份及其城市（assets/city.json）
 */
public class Province extends BaseBean {

	private String id;
	private String cityname;
	private List<City> list;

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

	public List<City> getList() {
		return list;
	}

	public void setList(List<City> list) {
		this.list = list;
	}
}
