package com.taldetor.bigsubsidy.util;

import android.util.Base64;

import java.nio.charset.Charset;

/**
 * 推送透传内容的传输编码：UTF-8 文本再做 Base64（DEFAULT），只是编码，不是加密。
 */
public class PayloadCodec {

	/** Null when the payload is not in this encoding. */
	public static String decode(String payload) {
		try {
			return new String(Base64.decode(payload, Base64.DEFAULT), Charset.forName("UTF-8"));
		} catch (IllegalArgumentException e) {
			return null;
		}
	}
}
