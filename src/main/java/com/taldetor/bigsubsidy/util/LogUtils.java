/*
 * Thin static wrappers that pass tags, messages and optional throwables to android.util.Log at the
 * debug, info and error levels. Every call logs, with no level filter.
 */
package com.taldetor.bigsubsidy.util;

import android.util.Log;

public class LogUtils {
	public static void debug(String tag, String msg) {
		Log.d(tag, msg);
	}
	
	public static void debug(String tag, String msg, Throwable e) {
		Log.d(tag, msg, e);
	}
	
	public static void info(String tag, String msg) {
		Log.i(tag, msg);
	}
	
	public static void error(String tag, String msg) {
		Log.e(tag, msg);
	}
	
	public static void error(String tag, String msg, Throwable e) {
		Log.e(tag, msg, e);
	}
}
