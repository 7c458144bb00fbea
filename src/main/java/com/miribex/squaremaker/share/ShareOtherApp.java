package com.miribex.squaremaker.share;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.widget.Toast;

import com.miribex.lib.packages.AppPackages;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Sends an image with ACTION_SEND, with a title and a tag as text. A null package lets any app
 * take it.
 */
public class ShareOtherApp {

	public static void toOtherAppFromUri(Activity activity, String packageName, String title, String tag, Uri uri) {
		if (activity == null || uri == null) {
			return;
		}
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("image/*");
		intent.putExtra(Intent.EXTRA_STREAM, uri);
		intent.putExtra(Intent.EXTRA_SUBJECT, title);
		intent.putExtra(Intent.EXTRA_TITLE, title);
		intent.putExtra(Intent.EXTRA_TEXT, tag);
		if (packageName != null) {
			intent.setPackage(packageName);
		}
		activity.startActivity(intent);
	}

	/**
	 * Writes the bitmap as JPEG to <external storage>/.tmpb/<app name>.jpg (the file ShareDialog
	 * clears before each share) and sends that file. The bitmap is not recycled.
	 */
	public static void toOtherApp(Activity activity, String packageName, String title, String tag, Bitmap bitmap) {
		if (activity == null || bitmap == null || bitmap.isRecycled()) {
			return;
		}
		File dir = new File(Environment.getExternalStorageDirectory().getPath() + "/.tmpb/");
		if (!dir.exists()) {
			dir.mkdirs();
		}
		File file = new File(dir, AppPackages.getAppName(activity.getPackageName()) + ".jpg");
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
		} catch (IOException e) {
			Toast.makeText(activity, e.getMessage(), Toast.LENGTH_LONG).show();
			return;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
				}
			}
		}
		toOtherAppFromUri(activity, packageName, title, tag, Uri.fromFile(file));
	}
}
