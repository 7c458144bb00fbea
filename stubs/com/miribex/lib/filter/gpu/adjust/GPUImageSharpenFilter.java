/** Stand-in for the maker's library (not served by any registry): sharpening with a 3x3 kernel on the CPU. */
package com.miribex.lib.filter.gpu.adjust;

import android.graphics.Bitmap;

import com.miribex.lib.filter.gpu.father.GPUImageFilter;

public class GPUImageSharpenFilter extends GPUImageFilter {

	/** -4..4, 0 leaves the picture as it is; below 0 softens. */
	private volatile float mSharpness;

	public GPUImageSharpenFilter(float sharpness) {
		mSharpness = sharpness;
	}

	public void setSharpness(float sharpness) {
		mSharpness = sharpness;
	}

	/** Each channel becomes centre * (1 + 4s) - (left + right + top + bottom) * s. */
	@Override
	public Bitmap filter(Bitmap src) {
		Bitmap out = super.filter(src);
		float s = mSharpness;
		if (s == 0f) {
			return out;
		}
		int w = out.getWidth();
		int h = out.getHeight();
		int[] in = getPixels(out);
		int[] px = new int[in.length];
		float centre = 1f + 4f * s;
		for (int y = 0; y < h; y++) {
			int up = Math.max(y - 1, 0) * w;
			int down = Math.min(y + 1, h - 1) * w;
			for (int x = 0; x < w; x++) {
				int left = Math.max(x - 1, 0);
				int right = Math.min(x + 1, w - 1);
				int c = in[y * w + x];
				int l = in[y * w + left];
				int r = in[y * w + right];
				int t = in[up + x];
				int b = in[down + x];
				int color = c & 0xff000000;
				for (int shift = 16; shift >= 0; shift -= 8) {
					int sum = ((l >> shift) & 0xff) + ((r >> shift) & 0xff) + ((t >> shift) & 0xff) + ((b >> shift) & 0xff);
					color |= clamp(((c >> shift) & 0xff) * centre - sum * s) << shift;
				}
				px[y * w + x] = color;
			}
		}
		setPixels(out, px);
		return out;
	}
}
