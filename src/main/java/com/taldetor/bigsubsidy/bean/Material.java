/*
 * Holds one promotion material (image, text and share link) as three Strings with plain getters
 * and setters and no checks.
 */
package com.taldetor.bigsubsidy.bean;

/**
 * 推广素材
 */
public class Material extends BaseBean {

	private String imgurl;//图片
	private String txt;//文字
	private String weburl;//分享链接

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

	public String getWeburl() {
		return weburl;
	}

	public void setWeburl(String weburl) {
		this.weburl = weburl;
	}
}
