/** Stand-in for the maker's library (not served by any registry): checks for other installed apps. */
package com.miribex.lib.otherapp;

import android.content.Context;
import android.content.pm.PackageManager;

public class OtherApp {

	/**
	 * True when the package manager knows packageName.
	 */
	public static boolean isInstalled(Context context, String packageName) {
		if (packageName == null) {
			return false;
		}
		try {
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
}
