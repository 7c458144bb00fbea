package com.miribex.squaremaker.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * Video file helpers.
 */
public class VideoUtil {

	/**
	 * Turns a picked video's Uri into a file path: a content:// Uri through MediaStore's data
	 * column, a file:// Uri to its path. Returns null when there is no path.
	 */
	public static String getRealPathFromURI(Context context, Uri uri) {
		if (uri == null) {
			return null;
		}
		String scheme = uri.getScheme();
		if (scheme == null || ContentResolver.SCHEME_FILE.equals(scheme)) {
			return uri.getPath();
		}
		if (!ContentResolver.SCHEME_CONTENT.equals(scheme)) {
			return null;
		}
		String path = null;
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(uri,
					new String[] { MediaStore.MediaColumns.DATA }, null, null, null);
			if (cursor != null && cursor.moveToFirst()) {
				int index = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
				if (index >= 0) {
					path = cursor.getString(index);
				}
			}
		} catch (RuntimeException e) {
			path = null;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return path;
	}
}
