/** Stand-in for the maker's library (not served by any registry): screen size helpers. */
package com.miribex.lib.sysutillib;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Screen size in pixels and in dp, and dp to pixel conversion, from the display metrics.
 */
public class ScreenInfoUtil {

	public static int screenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static int screenHeight(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}

	public static int screenWidthDp(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return (int) (dm.widthPixels / dm.density + 0.5f);
	}

	public static int screenHeightDp(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return (int) (dm.heightPixels / dm.density + 0.5f);
	}

	public static int dip2px(Context context, float dp) {
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}
}
