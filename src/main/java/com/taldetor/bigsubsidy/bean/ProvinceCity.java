/*
 * Root of the province tree: a single list of Province entries, null until set.
 */
package com.taldetor.bigsubsidy.bean;

import java.util.List;

/**
 * 全部省市（assets/city.json）
 */
public class ProvinceCity extends BaseBean {

	private List<Province> list;

	public List<Province> getList() {
		return list;
	}

	public void setList(List<Province> list) {
		this.list = list;
	}
}
