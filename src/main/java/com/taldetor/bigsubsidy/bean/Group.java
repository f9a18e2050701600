/*
 * Holds one team member as five String fields with plain accessors; the level and join time are
 * text, so a caller parses them before comparing or formatting.
 */
package com.taldetor.bigsubsidy.bean;

/**
 * 团队成员
 */
public class Group extends BaseBean {

	private String name;
	private String avatar;//头像
	private String level;//"1".."3"层级
	private String mobile;
	/**
	 * Epoch milliseconds as a String; parse to long, not int.
	 */
	private String time;//加入时间（毫秒）

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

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

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}
}
