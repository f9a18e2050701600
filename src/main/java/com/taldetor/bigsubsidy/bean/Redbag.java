/*
 * Holds one red packet: goods name, state, level, amount and three epoch-millisecond times as
 * Strings, plus the list of Prize options. The state and level are digit codes compared as text.
 * prizelist is null until set, so check it before iterating.
 */
package com.taldetor.bigsubsidy.bean;

import java.util.List;

/**
 * 红包
 */
public class Redbag extends BaseBean {

	private String id;
	private String goodsname;
	private String createtime;//（毫秒）
	private String opentime;//（毫秒）
	/**
	 * Parse to long before comparing with the current time; compared as Strings, "999" would sort
	 * after "1000".
	 */
	private String endtime;//（毫秒）
	/**
	 * Only "1" (opened) and "2" (expired) are named here; test with equals on these strings.
	 */
	private String redbagstate;//"1"已打开 "2"已过期
	private String level;//"0".."3"
	private String rmb;
	private List<Prize> prizelist;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getGoodsname() {
		return goodsname;
	}

	public void setGoodsname(String goodsname) {
		this.goodsname = goodsname;
	}

	public String getCreatetime() {
		return createtime;
	}

	public void setCreatetime(String createtime) {
		this.createtime = createtime;
	}

	public String getOpentime() {
		return opentime;
	}

	public void setOpentime(String opentime) {
		this.opentime = opentime;
	}

	public String getEndtime() {
		return endtime;
	}

	public void setEndtime(String endtime) {
		this.endtime = endtime;
	}

	public String getRedbagstate() {
		return redbagstate;
	}

	public void setRedbagstate(String redbagstate) {
		this.redbagstate = redbagstate;
	}

	public String getLevel() {
		return level;
	}

	public void setLevel(String level) {
		this.level = level;
	}

	public String getRmb() {
		return rmb;
	}

	public void setRmb(String rmb) {
		this.rmb = rmb;
	}

	public List<Prize> getPrizelist() {
		return prizelist;
	}

	public void setPrizelist(List<Prize> prizelist) {
		this.prizelist = prizelist;
	}
}
