/** Stand-in for the maker's library (not served by any registry): shares an image to Weibo. */
package com.miribex.lib.bitmap.output.share;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;

public class ShareToWeibo {

	private static final String WEIBO_PACKAGE = "com.sina.weibo";

	public static void shareImageFromUri(Activity activity, Uri fileUri) {
		ShareToNoTagApp.send(activity, WEIBO_PACKAGE, fileUri, ShareTag.getDefaultTag(activity));
	}

	public static void shareImage(Activity activity, Bitmap bmp) {
		Uri uri = ShareToNoTagApp.saveTmpImage(activity, bmp);
		if (uri != null) {
			shareImageFromUri(activity, uri);
		}
	}
}
