/** Stand-in for the maker's library (not served by any registry): shares an image to Facebook. */
package com.miribex.lib.bitmap.output.share;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;

import com.miribex.lib.packages.OtherAppPackages;

public class ShareToFacebook {

	public static void shareImageFromUri(Activity activity, Uri fileUri) {
		ShareToNoTagApp.send(activity, OtherAppPackages.facebookPackage, fileUri,
				ShareTag.getDefaultTag(activity));
	}

	public static void shareImage(Activity activity, Bitmap bmp) {
		Uri uri = ShareToNoTagApp.saveTmpImage(activity, bmp);
		if (uri != null) {
			shareImageFromUri(activity, uri);
		}
	}
}
