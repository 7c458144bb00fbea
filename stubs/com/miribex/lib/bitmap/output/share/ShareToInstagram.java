/** Stand-in for the maker's library (not served by any registry): shares an image to Instagram. */
package com.miribex.lib.bitmap.output.share;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;

import com.miribex.lib.packages.OtherAppPackages;

public class ShareToInstagram {

	/**
	 * withTag adds the app's default tag (ShareTag) as the caption.
	 */
	public static void shareImageFromUri(Activity activity, Uri fileUri, boolean withTag) {
		ShareToNoTagApp.send(activity, OtherAppPackages.instagramPackage, fileUri,
				withTag ? ShareTag.getDefaultTag(activity) : null);
	}

	public static void shareImage(Activity activity, Bitmap bmp, boolean withTag) {
		Uri uri = ShareToNoTagApp.saveTmpImage(activity, bmp);
		if (uri != null) {
			shareImageFromUri(activity, uri, withTag);
		}
	}
}
