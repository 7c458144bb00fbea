/** Stand-in for the maker's library (not served by any registry): lifts shadows and darkens highlights by luminance, on the CPU. */
package com.miribex.lib.filter.gpu.adjust;

import android.graphics.Bitmap;

import com.miribex.lib.filter.gpu.father.GPUImageFilter;

public class GPUImageHighlightShadowFilter extends GPUImageFilter {

	/** 0..1: 0 leaves the shadows as they are, higher lightens them. */
	private volatile float mShadows;
	/** 0..1: 1 leaves the highlights as they are, lower darkens them. */
	private volatile float mHighlights;

	public GPUImageHighlightShadowFilter(float shadows, float highlights) {
		mShadows = shadows;
		mHighlights = highlights;
	}

	public void setShadows(float shadows) {
		mShadows = shadows;
	}

	public void setHighlights(float highlights) {
		mHighlights = highlights;
	}

	/** Each pixel's colour is scaled by newLuminance / luminance, from a table over the luminance. */
	@Override
	public Bitmap filter(Bitmap src) {
		Bitmap out = super.filter(src);
		float sh = mShadows;
		float hi = mHighlights;
		float[] factor = new float[256];
		for (int i = 0; i < 256; i++) {
			double l = i / 255.0;
			double shadow = Math.pow(l, 1.0 / (sh + 1.0)) - 0.76 * Math.pow(l, 2.0 / (sh + 1.0)) - l;
			shadow = Math.min(Math.max(shadow, 0.0), 1.0);
			double highlight = 1.0 - (Math.pow(1.0 - l, 1.0 / (2.0 - hi)) - 0.8 * Math.pow(1.0 - l, 2.0 / (2.0 - hi))) - l;
			highlight = Math.min(Math.max(highlight, -1.0), 0.0);
			factor[i] = l == 0 ? 1f : (float) ((l + shadow + highlight) / l);
		}
		int[] px = getPixels(out);
		for (int i = 0; i < px.length; i++) {
			int c = px[i];
			int r = (c >> 16) & 0xff, g = (c >> 8) & 0xff, b = c & 0xff;
			float f = factor[clamp(0.3f * r + 0.59f * g + 0.11f * b)];
			px[i] = (c & 0xff000000) | (clamp(r * f) << 16) | (clamp(g * f) << 8) | clamp(b * f);
		}
		setPixels(out, px);
		return out;
	}
}
