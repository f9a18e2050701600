/*
 * Holds one system message kept in the SQLite table message. Its nine fields match that table's
 * columns in the same order DatabaseHelper creates them, so adding or moving a field means
 * changing both in step.
 */
package com.taldetor.bigsubsidy.bean;

/**
 * 系统消息（推送内容，存于 SQLite 表 message）
 */
public class SysMsg extends BaseBean {

	/**
	 * long, matching the integer primary key autoincrement column.
	 */
	private long id;
	private String userid;//"0"为所有用户
	/**
	 * long, so millisecond times fit without the overflow an int would have.
	 */
	private long createtime;//（毫秒）
	/**
	 * Kept as int because the SQLite column is integer and has no boolean type.
	 */
	private int status;//0未读 1已读
	private int type;//1或2打开 androidurl
	private String androidurl;
	private String title;
	private String txt;
	private String image;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public long getCreatetime() {
		return createtime;
	}

	public void setCreatetime(long createtime) {
		this.createtime = createtime;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getAndroidurl() {
		return androidurl;
	}

	public void setAndroidurl(String androidurl) {
		this.androidurl = androidurl;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTxt() {
		return txt;
	}

	public void setTxt(String txt) {
		this.txt = txt;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}
}
