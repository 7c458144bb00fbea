/** Stand-in for the maker's library (not served by any registry): periodic clean-up of cached online material. */
package com.miribex.lib.onlinestore.resource.manager;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.File;

/**
 * Cached online material lives in getCacheDir()/material. At most once per CLEAR_INTERVAL, files
 * there that were not changed for CLEAR_INTERVAL are deleted.
 */
public class ClearCacheMaterial {

	private static final long CLEAR_INTERVAL = 7L * 24 * 60 * 60 * 1000;

	private static final String PREFS_NAME = "online_store";
	private static final String KEY_LAST_CLEAR = "last_cache_clear_time";

	private static File getCacheFolder(Context context) {
		return new File(context.getCacheDir(), MaterialResDiskManager.MATERIAL_FOLDER);
	}

	/**
	 * True when no clean-up ran yet or the last one is at least CLEAR_INTERVAL ago.
	 */
	public static boolean isFitTimeConditon(Context context) {
		long last = prefs(context).getLong(KEY_LAST_CLEAR, 0);
		return last == 0 || System.currentTimeMillis() - last >= CLEAR_INTERVAL;
	}

	/**
	 * Deletes the old cached files and records the time of this clean-up.
	 */
	public static void clearCache(Context context) {
		long now = System.currentTimeMillis();
		deleteOld(getCacheFolder(context), now - CLEAR_INTERVAL);
		prefs(context).edit().putLong(KEY_LAST_CLEAR, now).apply();
	}

	private static void deleteOld(File dir, long before) {
		File[] files = dir.listFiles();
		if (files == null) {
			return;
		}
		for (File f : files) {
			if (f.isDirectory()) {
				deleteOld(f, before);
				String[] left = f.list();
				if (left != null && left.length == 0) {
					f.delete();
				}
			} else if (f.lastModified() < before) {
				f.delete();
			}
		}
	}

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}
}
