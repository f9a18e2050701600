/*
 * Holds one points record (name, time and amount) as Strings with plain accessors; the time is
 * epoch milliseconds in text form.
 */
package com.taldetor.bigsubsidy.bean;

/**
 * 积分记录
 */
public class Profit extends BaseBean {

	private String name;
	private String time;//时间（毫秒）
	private String rmb;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getRmb() {
		return rmb;
	}

	public void setRmb(String rmb) {
		this.rmb = rmb;
	}
}
