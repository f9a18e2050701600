package com.taldetor.bigsubsidy.util;

import android.util.Base64;

import java.nio.charset.Charset;

/**
 * 推送透传内容的传输编码：UTF-8 文本再做 Base64（DEFAULT），只是编码，不是加密。
 */
public class PayloadCodec {

	public static String decode(String payload) {
		return new String(Base64.decode(payload, Base64.DEFAULT), Charset.forName("UTF-8"));
	}
}
