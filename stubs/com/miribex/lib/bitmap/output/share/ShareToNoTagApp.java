/** Stand-in for the maker's library (not served by any registry): shares an image to one app, without text. */
package com.miribex.lib.bitmap.output.share;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.widget.Toast;

import com.miribex.lib.otherapp.OtherApp;
import com.miribex.lib.packages.AppPackages;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Sends an image with ACTION_SEND to one package. When that app is not installed, the host app's
 * "warning_no_installed" text is shown instead. The other ShareTo classes use the same two steps.
 */
public class ShareToNoTagApp {

	public static void shareImageFromUri(Activity activity, String packageName, Uri fileUri) {
		send(activity, packageName, fileUri, null);
	}

	public static void shareImage(Activity activity, String packageName, Bitmap bmp) {
		Uri uri = saveTmpImage(activity, bmp);
		if (uri != null) {
			send(activity, packageName, uri, null);
		}
	}

	/**
	 * Sends the image Uri to packageName, with text as EXTRA_TEXT when it is not null.
	 */
	static void send(Activity activity, String packageName, Uri uri, String text) {
		if (!OtherApp.isInstalled(activity, packageName)) {
			int id = activity.getResources().getIdentifier("warning_no_installed", "string",
					activity.getPackageName());
			Toast.makeText(activity, activity.getString(id), Toast.LENGTH_LONG).show();
			return;
		}
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setPackage(packageName);
		intent.setType("image/*");
		intent.putExtra(Intent.EXTRA_STREAM, uri);
		if (text != null) {
			intent.putExtra(Intent.EXTRA_TEXT, text);
		}
		activity.startActivity(intent);
	}

	/**
	 * Writes bmp (not recycled) as a JPEG to <external storage>/.tmpb/<app name>.jpg and returns
	 * its file Uri; shows the error and returns null when that fails.
	 */
	static Uri saveTmpImage(Activity activity, Bitmap bmp) {
		File dir = new File(Environment.getExternalStorageDirectory(), ".tmpb");
		File file = new File(dir, AppPackages.getAppName(activity.getPackageName()) + ".jpg");
		try {
			if (!dir.isDirectory() && !dir.mkdirs()) {
				throw new IOException("Can't create folder " + dir.getAbsolutePath());
			}
			FileOutputStream out = new FileOutputStream(file);
			try {
				bmp.compress(Bitmap.CompressFormat.JPEG, 100, out);
			} finally {
				out.close();
			}
			return Uri.fromFile(file);
		} catch (IOException e) {
			Toast.makeText(activity, e.getMessage(), Toast.LENGTH_LONG).show();
			return null;
		}
	}
}
