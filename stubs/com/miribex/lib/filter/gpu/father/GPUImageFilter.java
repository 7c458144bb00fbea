/**
 * Stand-in for the maker's library (not served by any registry): base of the picture filters.
 * No GL here: a filter works on the CPU. This base filter passes the picture through.
 */
package com.miribex.lib.filter.gpu.father;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;

public class GPUImageFilter {

	/** The colour matrix this filter applies, or null when it is not a colour matrix. */
	protected ColorMatrix getColorMatrix() {
		return null;
	}

	/**
	 * Returns a new ARGB_8888 bitmap: src drawn through this filter's colour matrix (if any).
	 * src is left as it is. Filters that work on pixels override this.
	 */
	public Bitmap filter(Bitmap src) {
		Bitmap out = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(out);
		Paint paint = new Paint();
		ColorMatrix matrix = getColorMatrix();
		if (matrix != null) {
			paint.setColorFilter(new ColorMatrixColorFilter(matrix));
		}
		canvas.drawBitmap(src, 0, 0, paint);
		return out;
	}

	/** Gets the pixels of bmp as unpremultiplied ARGB. */
	protected static int[] getPixels(Bitmap bmp) {
		int[] pixels = new int[bmp.getWidth() * bmp.getHeight()];
		bmp.getPixels(pixels, 0, bmp.getWidth(), 0, 0, bmp.getWidth(), bmp.getHeight());
		return pixels;
	}

	/** Writes pixels back into bmp, which must be mutable. */
	protected static void setPixels(Bitmap bmp, int[] pixels) {
		bmp.setPixels(pixels, 0, bmp.getWidth(), 0, 0, bmp.getWidth(), bmp.getHeight());
	}

	/** Clamps a channel value to 0..255. */
	protected static int clamp(float v) {
		return v < 0 ? 0 : (v > 255 ? 255 : (int) (v + 0.5f));
	}
}
