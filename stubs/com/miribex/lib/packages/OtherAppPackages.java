/** Stand-in for the maker's library (not served by any registry): package names of share targets. */
package com.miribex.lib.packages;

public class OtherAppPackages {
	public static final String qqPackage = "com.tencent.mobileqq";
	public static final String instagramPackage = "com.instagram.android";
	public static final String facebookPackage = "com.facebook.katana";
}
