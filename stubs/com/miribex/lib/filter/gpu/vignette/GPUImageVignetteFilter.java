/** Stand-in for the maker's library (not served by any registry): darkens the picture towards its corners, on the CPU. */
package com.miribex.lib.filter.gpu.vignette;

import android.graphics.Bitmap;

import com.miribex.lib.filter.gpu.father.GPUImageFilter;

public class GPUImageVignetteFilter extends GPUImageFilter {

	/**
	 * Distances from the centre, in picture widths and heights (a corner is 0.707 away): pixels
	 * nearer than start are kept, farther than end are black, and between they fade smoothly.
	 */
	private volatile float mVignetteStart = 0.3f;
	private static final float VIGNETTE_END = 0.75f;

	public void setVignetteStart(float start) {
		mVignetteStart = start;
	}

	@Override
	public Bitmap filter(Bitmap src) {
		Bitmap out = super.filter(src);
		float start = mVignetteStart;
		float end = VIGNETTE_END;
		int w = out.getWidth();
		int h = out.getHeight();
		int[] px = getPixels(out);
		for (int y = 0; y < h; y++) {
			float dy = (y + 0.5f) / h - 0.5f;
			for (int x = 0; x < w; x++) {
				float dx = (x + 0.5f) / w - 0.5f;
				float d = (float) Math.sqrt(dx * dx + dy * dy);
				float p;
				if (d <= start) {
					continue;
				} else if (d >= end) {
					p = 1f;
				} else {
					float t = (d - start) / (end - start);
					p = t * t * (3f - 2f * t);
				}
				int c = px[y * w + x];
				float k = 1f - p;
				px[y * w + x] = (c & 0xff000000) | (clamp(((c >> 16) & 0xff) * k) << 16)
						| (clamp(((c >> 8) & 0xff) * k) << 8) | clamp((c & 0xff) * k);
			}
		}
		setPixels(out, px);
		return out;
	}
}
