/*
 * Holds one ranking entry: name, avatar, level and four figures (earnings, team size, experience
 * and influence), all as Strings. Because they are text, sorting them directly would put "9" after
 * "10"; parse to numbers before ordering.
 */
package com.taldetor.bigsubsidy.bean;

/**
 * 排行
 */
public class Ranking extends BaseBean {

	private String name;
	private String totalrmb;//收益
	/**
	 * A count as text; parse to int before adding or comparing team sizes.
	 */
	private String total_mannum;//团队人数
	private String nowscore;//经验值
	private String level;
	private String teamscore;//影响力值
	private String avatar;//头像

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getTotalrmb() {
		return totalrmb;
	}

	public void setTotalrmb(String totalrmb) {
		this.totalrmb = totalrmb;
	}

	public String getTotal_mannum() {
		return total_mannum;
	}

	public void setTotal_mannum(String total_mannum) {
		this.total_mannum = total_mannum;
	}

	public String getNowscore() {
		return nowscore;
	}

	public void setNowscore(String nowscore) {
		this.nowscore = nowscore;
	}

	public String getLevel() {
		return level;
	}

	public void setLevel(String level) {
		this.level = level;
	}

	public String getTeamscore() {
		return teamscore;
	}

	public void setTeamscore(String teamscore) {
		this.teamscore = teamscore;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}
}
