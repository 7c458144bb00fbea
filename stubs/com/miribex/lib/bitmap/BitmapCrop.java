/** Stand-in for the maker's library (not served by any registry): centre crop and scale of a bitmap. */
package com.miribex.lib.bitmap;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

public class BitmapCrop {

	/**
	 * Returns a new width x height bitmap: the centre of src cut to that aspect ratio and scaled.
	 * src is left as it is. Returns null when src is missing or recycled.
	 */
	public static Bitmap cropCenterScaleBitmap(Bitmap src, int width, int height) {
		if (src == null || src.isRecycled() || width <= 0 || height <= 0) {
			return null;
		}
		int sw = src.getWidth();
		int sh = src.getHeight();
		Rect from;
		if ((long) sw * height > (long) sh * width) {
			// wider than the target: keep the full height, cut the sides
			int cw = (int) ((long) sh * width / height);
			from = new Rect((sw - cw) / 2, 0, (sw - cw) / 2 + cw, sh);
		} else {
			// taller than the target: keep the full width, cut top and bottom
			int ch = (int) ((long) sw * height / width);
			from = new Rect(0, (sh - ch) / 2, sw, (sh - ch) / 2 + ch);
		}

		Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(result);
		Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
		canvas.drawBitmap(src, from, new Rect(0, 0, width, height), paint);
		return result;
	}
}
