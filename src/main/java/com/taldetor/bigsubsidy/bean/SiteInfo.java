/*
 * Holds one logistics site: logo, name, intro, two rating counts, coordinates and a display
 * distance, all as Strings with plain accessors.
 */
package com.taldetor.bigsubsidy.bean;

/**
 * 物流站点
 */
public class SiteInfo extends BaseBean {

	private String logo;
	private String name;
	/**
	 * Three parts joined by "_": address, contact person and phone, in that order, so none of them
	 * may contain "_" itself.
	 */
	private String address;//"地址_联系人_电话"
	private String intro;
	private String score;//好评
	private String score2;//差评
	private String lat;
	private String lon;
	/**
	 * Already formatted text for showing, not a number; compute from lat and lon if a numeric
	 * distance is needed.
	 */
	private String distance;//显示用文字

	public String getLogo() {
		return logo;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getIntro() {
		return intro;
	}

	public void setIntro(String intro) {
		this.intro = intro;
	}

	public String getScore() {
		return score;
	}

	public void setScore(String score) {
		this.score = score;
	}

	public String getScore2() {
		return score2;
	}

	public void setScore2(String score2) {
		this.score2 = score2;
	}

	public String getLat() {
		return lat;
	}

	public void setLat(String lat) {
		this.lat = lat;
	}

	public String getLon() {
		return lon;
	}

	public void setLon(String lon) {
		this.lon = lon;
	}

	public String getDistance() {
		return distance;
	}

	public void setDistance(String distance) {
		this.distance = distance;
	}
}
