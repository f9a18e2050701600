package com.taldetor.bigsubsidy.bean;

/**
 * 单个对象的响应信封，数据在 obj 里；用 TypeReference 解析以保留 T。
 */
public class RespObjectData<T> extends BaseBean {

	private T obj;

	public T getObj() {
		return obj;
	}

	public void setObj(T obj) {
		this.obj = obj;
	}
}
