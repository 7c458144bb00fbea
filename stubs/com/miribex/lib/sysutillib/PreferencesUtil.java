/** Stand-in for the maker's library (not served by any registry): string values in named preferences. */
package com.miribex.lib.sysutillib;

import android.content.Context;

/**
 * Reads and writes a string in a named SharedPreferences file.
 */
public class PreferencesUtil {

	/**
	 * Returns the value, or null when it was never saved.
	 */
	public static String get(Context context, String prefsName, String key) {
		return context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).getString(key, null);
	}

	public static void save(Context context, String prefsName, String key, String value) {
		context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit().putString(key, value)
				.apply();
	}
}
