/*
 * Holds one exchange amount option: id, amount and an optional rate percentage as Strings, plus a
 * boolean selection flag that starts false.
 */
package com.taldetor.bigsubsidy.bean;

/**
 * 兑换金额选项
 */
public class Money extends BaseBean {

	private String id;
	private String rmb;//金额
	/**
	 * May be null, so check before parsing it as a percentage.
	 */
	private String taxrate;//费率（百分比），可为空
	private boolean isCheck;//是否选中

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

	public String getTaxrate() {
		return taxrate;
	}

	public void setTaxrate(String taxrate) {
		this.taxrate = taxrate;
	}

	public boolean isCheck() {
		return isCheck;
	}

	public void setIsCheck(boolean isCheck) {
		this.isCheck = isCheck;
	}
}
