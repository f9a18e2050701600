/*
 * Plain holder for one delivery address: every field, including the coordinates and the default
 * flag, is kept as a String and read and written only through its getter and setter pair, with no
 * checks or conversion.
 */
package com.taldetor.bigsubsidy.bean;

/**
 * 收货地址
 */
public class Address extends BaseBean {

	private String id;
	private String person_name;//收货人
	private String tel;//电话
	private String shengid;//省ID
	private String cityid;//市ID
	private String address;//详细地址
	/**
	 * Stored as text, so the default mark is the string "1" rather than a number or boolean, and
	 * reading it needs a string comparison.
	 */
	private String isdef;//"1"为默认地址
	private String lat;//纬度
	private String lon;//经度

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getPerson_name() {
		return person_name;
	}

	public void setPerson_name(String person_name) {
		this.person_name = person_name;
	}

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	public String getShengid() {
		return shengid;
	}

	public void setShengid(String shengid) {
		this.shengid = shengid;
	}

	public String getCityid() {
		return cityid;
	}

	public void setCityid(String cityid) {
		this.cityid = cityid;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getIsdef() {
		return isdef;
	}

	public void setIsdef(String isdef) {
		this.isdef = isdef;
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
}
