/*
 * Holds one phone-contact row built locally rather than from a response: name, number, group
 * letter, invite flag and an optional photo bitmap, all read and written through plain accessors;
 * ContactsActivity fills and sorts these.
 */
package com.taldetor.bigsubsidy.bean;

import android.graphics.Bitmap;

/**
 * 通讯录联系人（本地，不来自 JSON）
 */
public class ContactPhone extends BaseBean {

	private String sortLetters;//分组首字母
	/**
	 * Defaults to false; ContactsActivity sets it to true on every row whose number was just
	 * invited.
	 */
	private boolean add;//是否已添加
	private String number;//号码
	private String name;//姓名
	private Bitmap bitmap;//头像，可为空

	public String getSortLetters() {
		return sortLetters;
	}

	public void setSortLetters(String sortLetters) {
		this.sortLetters = sortLetters;
	}

	public boolean isAdd() {
		return add;
	}

	public void setAdd(boolean add) {
		this.add = add;
	}

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}
}
