/** Stand-in for the Fabric SDK (no crash service here): with() only logs the kits it is given. */
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

public class Fabric {

	private static final String TAG = "Fabric";

	public static void with(Context context, Kit... kits) {
		for (Kit kit : kits) {
			Log.i(TAG, "start " + kit.getClass().getName() + " for " + context.getPackageName());
		}
	}
}
