/*
 * Holds the version-check reply: version, download link, message and update type as Strings with
 * plain accessors.
 */
package com.taldetor.bigsubsidy.bean;

/**
 * 版本更新（m=9010 响应的顶层字段）
 */
public class Update extends BaseBean {

	private String verson;//版本号
	private String downloadurl;
	/**
	 * Breaks arrive as marker text rather than real newlines, so replace the marker before showing
	 * msg.
	 */
	private String msg;//"\\n"表示换行
	private String type;//"1"强制更新

	public String getVerson() {
		return verson;
	}

	public void setVerson(String verson) {
		this.verson = verson;
	}

	public String getDownloadurl() {
		return downloadurl;
	}

	public void setDownloadurl(String downloadurl) {
		this.downloadurl = downloadurl;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
}
