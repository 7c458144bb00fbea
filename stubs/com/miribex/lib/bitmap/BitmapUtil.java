/** Stand-in for the maker's library (not served by any registry): bitmap loading helpers. */
package com.miribex.lib.bitmap;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

public class BitmapUtil {

	/**
	 * Decodes an asset file, e.g. "adjust/adjust_brightness1.png"; null when it can't be read.
	 */
	public static Bitmap getImageFromAssetsFile(Resources res, String fileName) {
		InputStream in = null;
		try {
			in = res.getAssets().open(fileName);
			return BitmapFactory.decodeStream(in);
		} catch (IOException e) {
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}
	}
}
