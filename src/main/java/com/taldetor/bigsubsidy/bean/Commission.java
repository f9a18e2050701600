/*
 * Holds one commission record as seven String fields with plain accessors; values that look
 * numeric, such as the amount, level, time and type code, stay text, so callers convert them
 * before any arithmetic or comparison.
 */
package com.taldetor.bigsubsidy.bean;

/**
 * 佣金记录
 */
public class Commission extends BaseBean {

	private String avatar;//头像
	private String level;//"1".."3"下级层级
	private String rmb;//金额
	/**
	 * Milliseconds kept as a String; parse to long before building a date, since millisecond
	 * timestamps exceed the int range.
	 */
	private String time;//时间（毫秒）
	private String type;//"0","1","2","98","99"
	private String name;//来源用户
	private String typename;//来源说明

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getLevel() {
		return level;
	}

	public void setLevel(String level) {
		this.level = level;
	}

	public String getRmb() {
		return rmb;
	}

	public void setRmb(String rmb) {
		this.rmb = rmb;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getTypename() {
		return typename;
	}

	public void setTypename(String typename) {
		this.typename = typename;
	}
}
