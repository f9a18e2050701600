/*
 * Wraps one SharedPreferences file named "lazyguest.cfg" behind a lazily created singleton with
 * typed put and get methods.
 */
package com.taldetor.bigsubsidy.util;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefsHelper {
	private static PrefsHelper instance;
	private static SharedPreferences prefs;

	private PrefsHelper() {
	}

	public static PrefsHelper getInstance(Context context) {
		if (instance == null)
			instance = new PrefsHelper();

		// The preferences are bound on the first call only. The Context passed on later calls is
		// ignored, and both static fields last for the life of the process.
		if (prefs == null)
			prefs = context.getSharedPreferences("lazyguest.cfg",
					Context.MODE_PRIVATE);
		return instance;
	}

	public void putString(String key, String value) {
		// commit writes synchronously and blocks until the disk write finishes, and the same holds
		// for each put method.
		prefs.edit().putString(key, value).commit();
	}

	public void putInt(String key, int value) {
		prefs.edit().putInt(key, value).commit();
	}

	public void putBoolean(String key, boolean value) {
		prefs.edit().putBoolean(key, value).commit();
	}

	/**
	 * Returns null for a missing key.
	 */
	public String getString(String key) {
		return prefs.getString(key, null);
	}

	public String getString(String key, String defaultValue) {
		return prefs.getString(key, defaultValue);
	}

	public int getInt(String key, int defaultValue) {
		return prefs.getInt(key, defaultValue);
	}

	public boolean getBoolean(String key, boolean defaultValue) {
		return prefs.getBoolean(key, defaultValue);
	}

}
