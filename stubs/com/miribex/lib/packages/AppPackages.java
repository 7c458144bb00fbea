/** Stand-in for the maker's library (not served by any registry): short app names from package names. */
package com.miribex.lib.packages;

public class AppPackages {

	/**
	 * The short name used in file names: the last part of the package name, e.g. "example" for
	 * "com.example".
	 */
	public static String getAppName(String packageName) {
		return packageName.substring(packageName.lastIndexOf('.') + 1);
	}
}
