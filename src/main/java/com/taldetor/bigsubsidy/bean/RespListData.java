/*
 * Generic page of results for type T: status fields, the current page number, the total row count
 * and the list itself, plus extra string fields. It does not extend BaseBean, so unlike the beans
 * it is not Serializable. The numeric-looking extras are strings with non-null defaults, so a
 * response lacking them still yields usable text.
 */
package com.taldetor.bigsubsidy.bean;

import java.util.List;

public class RespListData<T> {

	private int m;
	private int state;
	private String info;
	private int curpage;  //当前页
	private int total;  //总条数
	/**
	 * Null until set; callers must check before iterating.
	 */
	private List<T> list;  //数据
	/**
	 * Rank fields default to "0" so a response without them still shows a value instead of null.
	 */
	private String selfrmbrank = "0";
	private String selfmanrank = "0";
	private String selflevelrank = "0";
	private String selfscorerank = "0";

	/**
	 * These and the fields below are strings, not numbers, and must be parsed before doing
	 * arithmetic.
	 */
	private String rmb1 = "0";
	private String rmb2 = "0";
	private String rmb3 = "0";
	private String rmb99 = "0";
	private  String totalman = "0";
	private String isfreedom = "0";
	/**
	 * Both bounds default to the same "500.00", so without server values the range collapses to a
	 * single amount.
	 */
	private String freedommin = "500.00";
	private String freedommax = "500.00";
	private String freedomrate = "0";

	public String getTotalman() {
		return totalman;
	}

	public void setTotalman(String totalman) {
		this.totalman = totalman;
	}

	public int getM() {
		return m;
	}

	public void setM(int m) {
		this.m = m;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public String getInfo() {
		return info;
	}

	public void setInfo(String info) {
		this.info = info;
	}

	public int getCurpage() {
		return curpage;
	}

	public void setCurpage(int curpage) {
		this.curpage = curpage;
	}

	/**
	 * This is a row count, not a page count; pages must be derived from it together with the page
	 * size.
	 */
	public int getTotal() {
		return total;
	}

	public void setTotal(int total) {
		this.total = total;
	}

	public List<T> getList() {
		return list;
	}

	public void setList(List<T> list) {
		this.list = list;
	}

	public String getSelfrmbrank() {
		return selfrmbrank;
	}

	public void setSelfrmbrank(String selfrmbrank) {
		this.selfrmbrank = selfrmbrank;
	}

	public String getSelfmanrank() {
		return selfmanrank;
	}

	public void setSelfmanrank(String selfmanrank) {
		this.selfmanrank = selfmanrank;
	}

	public String getRmb1() {
		return rmb1;
	}

	public void setRmb1(String rmb1) {
		this.rmb1 = rmb1;
	}

	public String getRmb2() {
		return rmb2;
	}

	public void setRmb2(String rmb2) {
		this.rmb2 = rmb2;
	}

	public String getRmb3() {
		return rmb3;
	}

	public void setRmb3(String rmb3) {
		this.rmb3 = rmb3;
	}

	public String getRmb99() {
		return rmb99;
	}

	public void setRmb99(String rmb99) {
		this.rmb99 = rmb99;
	}

	public String getSelflevelrank() {
		return selflevelrank;
	}

	public void setSelflevelrank(String selflevelrank) {
		this.selflevelrank = selflevelrank;
	}

	public String getSelfscorerank() {
		return selfscorerank;
	}

	public void setSelfscorerank(String selfscorerank) {
		this.selfscorerank = selfscorerank;
	}

	public String getIsfreedom() {
		return isfreedom;
	}

	public void setIsfreedom(String isfreedom) {
		this.isfreedom = isfreedom;
	}

	public String getFreedommin() {
		return freedommin;
	}

	public void setFreedommin(String freedommin) {
		this.freedommin = freedommin;
	}

	public String getFreedommax() {
		return freedommax;
	}

	public void setFreedommax(String freedommax) {
		this.freedommax = freedommax;
	}

	public String getFreedomrate() {
		return freedomrate;
	}

	public void setFreedomrate(String freedomrate) {
		this.freedomrate = freedomrate;
	}
}
