/*
 * Holds one red-packet prize amount with its id, both as Strings; Redbag keeps a list of these.
 */
package com.taldetor.bigsubsidy.bean;

/**
 * 红包奖项
 */
public class Prize extends BaseBean {

	private String id;
	private String rmb;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getRmb() {
		return rmb;
	}

	public void setRmb(String rmb) {
		this.rmb = rmb;
	}
}
