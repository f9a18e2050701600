/*
 * Splits an Alipay result string at semicolons and keeps the text inside the braces of
 * resultStatus and result; other parts such as memo are ignored, and a field stays null when its
 * part is absent.
 */
package com.taldetor.bigsubsidy.util;

/**
 * 解析支付宝返回的结果串：resultStatus={9000};memo={...};result={...}
 */
public class PayResult {
	private String resultStatus;
	private String result;

	public PayResult(String rawResult) {
		for (String part : rawResult.split(";")) {
			if (part.startsWith("resultStatus={")) {
				resultStatus = valueOf(part, "resultStatus={");
			} else if (part.startsWith("result={")) {
				result = valueOf(part, "result={");
			}
		}
	}

	private static String valueOf(String part, String prefix) {
		// Cuts at the last closing brace, so "result={a}" gives "a".
		return part.substring(prefix.length(), part.lastIndexOf("}"));
	}

	/**
	 * "9000"支付成功，"8000"支付结果确认中
	 */
	public String getResultStatus() {
		return resultStatus;
	}

	public String getResult() {
		return result;
	}
}
