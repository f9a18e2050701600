/*
 * Static helpers for dp-to-pixel conversion, date formatting and parsing, two-decimal amounts, and
 * pattern checks for mobile numbers and email addresses.
 */
package com.taldetor.bigsubsidy.util;

import android.content.Context;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtils {

	/**
	 * dp 转像素（四舍五入）
	 */
	public static int dpToPx(Context context, float dp) {
		// Adding 0.5 before the cast rounds: 3dp at density 1.5 is 4.5, plus 0.5 gives 5.
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	/**
	 * 按格式格式化毫秒时间，如 "yyyy-MM-dd HH:mm:ss"
	 */
	public static String formatDate(long millis, String pattern) {
		// Each call builds its own SimpleDateFormat, so no formatter instance is shared between
		// calls.
		return new SimpleDateFormat(pattern).format(new Date(millis));
	}

	/**
	 * 按格式解析时间，失败时返回null
	 */
	public static Date parseDate(String text, String pattern) {
		try {
			return new SimpleDateFormat(pattern).parse(text);
		} catch (ParseException e) {
			return null;
		}
	}

	/**
	 * 金额、积分保留两位小数，如 12.5 显示为 "12.50"
	 */
	public static String formatMoney(double value) {
		return new DecimalFormat("0.00").format(value);
	}

	/**
	 * 11位手机号码
	 */
	public static boolean isMobileNumber(String text) {
		// matches needs the whole text to fit: a 1, a digit from 3 to 9, then nine digits, 11 in
		// all.
		return text.matches("1[3-9]\\d{9}");
	}

	public static boolean isEmail(String text) {
		return text.matches("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+");
	}
}
