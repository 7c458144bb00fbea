/** Stand-in for the maker's library (not served by any registry): default caption for shared files. */
package com.miribex.lib.bitmap.output.share;

import android.content.Context;

public class ShareTag {

	/**
	 * A hashtag made of the app's label without blanks, e.g. "#MyApp" for "My App".
	 */
	public static String getDefaultTag(Context context) {
		CharSequence label = context.getApplicationInfo().loadLabel(context.getPackageManager());
		return "#" + label.toString().replaceAll("\\s", "");
	}
}
