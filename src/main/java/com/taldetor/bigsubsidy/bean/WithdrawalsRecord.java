/*
 * Holds one withdrawal record: requested amount, fee rate and amount received, the payout account
 * details, a state code, creation time and remark, all as Strings.
 */
package com.taldetor.bigsubsidy.bean;

/**
 * 兑换记录
 */
public class WithdrawalsRecord extends BaseBean {

	private String rmb;//申请金额
	private String taxrate;//费率（百分比）
	/**
	 * Stored as given, not computed here; if derived from the rate, "100" at "5" percent would
	 * give 95.
	 */
	private String realrmb;//实到金额
	/**
	 * The bank field belongs to type "0"; CardManagerActivity sends an empty bank for the other
	 * two types.
	 */
	private String cardtype;//"0"银行卡 "1"支付宝 "2"微信
	private String cardno;
	private String cardname;
	private String cardbank;
	private String state;//"0"审核中 "1"已打款 "2"已拒绝
	/**
	 * Epoch milliseconds as text; parse with Long.
	 */
	private String createtime;//（毫秒）
	private String remark;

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

	public String getRealrmb() {
		return realrmb;
	}

	public void setRealrmb(String realrmb) {
		this.realrmb = realrmb;
	}

	public String getCardtype() {
		return cardtype;
	}

	public void setCardtype(String cardtype) {
		this.cardtype = cardtype;
	}

	public String getCardno() {
		return cardno;
	}

	public void setCardno(String cardno) {
		this.cardno = cardno;
	}

	public String getCardname() {
		return cardname;
	}

	public void setCardname(String cardname) {
		this.cardname = cardname;
	}

	public String getCardbank() {
		return cardbank;
	}

	public void setCardbank(String cardbank) {
		this.cardbank = cardbank;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getCreatetime() {
		return createtime;
	}

	public void setCreatetime(String createtime) {
		this.createtime = createtime;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}
}
