/** Stand-in for the maker's library (not served by any registry): a box blur on the CPU. */
package com.miribex.lib.filter.cpu.normal;

import android.graphics.Bitmap;

public class FastBlurFilter {

	/**
	 * Blurs src with a box of the given radius, one horizontal and one vertical pass, and returns
	 * the result. With canReuseInBitmap and a mutable src the pixels of src are changed and src
	 * itself is returned; otherwise a blurred copy is returned. A radius below 1 blurs nothing.
	 */
	public static Bitmap blur(Bitmap src, int radius, boolean canReuseInBitmap) {
		if (src == null || src.isRecycled()) {
			return null;
		}
		Bitmap bitmap;
		if (canReuseInBitmap && src.isMutable()) {
			bitmap = src;
		} else {
			bitmap = src.copy(Bitmap.Config.ARGB_8888, true);
		}
		if (radius < 1) {
			return bitmap;
		}

		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		int[] pixels = new int[w * h];
		int[] line = new int[Math.max(w, h)];
		bitmap.getPixels(pixels, 0, w, 0, 0, w, h);

		for (int y = 0; y < h; y++) {
			boxLine(pixels, y * w, 1, w, radius, line);
		}
		for (int x = 0; x < w; x++) {
			boxLine(pixels, x, w, h, radius, line);
		}

		bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
		return bitmap;
	}

	/**
	 * Averages each of n pixels (starting at start, step apart) with its neighbours up to radius
	 * away, with a running sum per channel; pixels past the ends repeat the edge pixel.
	 */
	private static void boxLine(int[] pixels, int start, int step, int n, int radius, int[] line) {
		for (int i = 0; i < n; i++) {
			line[i] = pixels[start + i * step];
		}
		int div = radius * 2 + 1;
		int sa = 0, sr = 0, sg = 0, sb = 0;
		for (int i = -radius; i <= radius; i++) {
			int c = line[Math.min(Math.max(i, 0), n - 1)];
			sa += c >>> 24;
			sr += (c >> 16) & 0xff;
			sg += (c >> 8) & 0xff;
			sb += c & 0xff;
		}
		for (int i = 0; i < n; i++) {
			pixels[start + i * step] = ((sa / div) << 24) | ((sr / div) << 16) | ((sg / div) << 8) | (sb / div);
			int out = line[Math.max(i - radius, 0)];
			int in = line[Math.min(i + radius + 1, n - 1)];
			sa += (in >>> 24) - (out >>> 24);
			sr += ((in >> 16) & 0xff) - ((out >> 16) & 0xff);
			sg += ((in >> 8) & 0xff) - ((out >> 8) & 0xff);
			sb += (in & 0xff) - (out & 0xff);
		}
	}
}
