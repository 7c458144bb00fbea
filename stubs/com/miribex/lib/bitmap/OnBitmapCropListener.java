/** Stand-in for the maker's library (not served by any registry): result callback of AsyncBitmapCropExecute. */
package com.miribex.lib.bitmap;

import android.graphics.Bitmap;

public interface OnBitmapCropListener {

	/**
	 * Receives the decoded bitmap on the main thread, or null when the picture could not be read.
	 */
	void onBitmapCropFinish(Bitmap bmp);
}
