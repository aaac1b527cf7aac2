/*
 * Keeps the last SharedPreferences opened through getPerferences(Context) in a static field. The
 * getters without a context, and setInfo, use that field, so one call with a context must come
 * first or they throw NullPointerException.
 */
package com.cyvarel.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings, kept in one SharedPreferences that every screen reaches statically.
 */
public class PerferencesHelper {
	private static SharedPreferences sp;

	public static SharedPreferences getPerferences(Context context) {
		sp = context.getSharedPreferences("cyvarel", Context.MODE_PRIVATE);
		return sp;
	}

	public static SharedPreferences getPerferences() {
		return sp;
	}

	/** "" when the key is unset. */
	public static String getStringData(String key) {
		return sp.getString(key, "");
	}

	/** The only int setting is the article text size, set_text: 24 until the user changes it. */
	public static int getIntData(String key) {
		return sp.getInt(key, 24);
	}

	public static void setInfo(String key, String value) {
		// commit writes before it returns, so a read right after sees the value; the same holds
		// for the int overload.
		sp.edit().putString(key, value).commit();
	}

	public static void setInfo(String key, int value) {
		sp.edit().putInt(key, value).commit();
	}
}
