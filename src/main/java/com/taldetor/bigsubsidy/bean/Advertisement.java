/*
 * Holds one advertisement entry as four Strings (kind, target link, image and text) with plain
 * getters and setters and no validation.
 */
package com.taldetor.bigsubsidy.bean;

/**
 * 广告
 */
public class Advertisement extends BaseBean {

	/**
	 * A String code, so "0" must be compared as text, not parsed.
	 */
	private String type;//"0"链接
	private String weburl;//链接地址
	private String imgurl;//图片
	private String txt;//文字

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getWeburl() {
		return weburl;
	}

	public void setWeburl(String weburl) {
		this.weburl = weburl;
	}

	public String getImgurl() {
		return imgurl;
	}

	public void setImgurl(String imgurl) {
		this.imgurl = imgurl;
	}

	public String getTxt() {
		return txt;
	}

	public void setTxt(String txt) {
		this.txt = txt;
	}
}
