/** Stand-in for the maker's library (not served by any registry): reads back a bitmap cached in a file. */
package com.miribex.lib.io;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class BitmapIoCache {

	/**
	 * Decodes the bitmap stored at the file path fileName; null when it can't be read.
	 */
	public static Bitmap getBitmap(String fileName) {
		if (fileName == null) {
			return null;
		}
		try {
			return BitmapFactory.decodeFile(fileName);
		} catch (OutOfMemoryError e) {
			return null;
		}
	}
}
