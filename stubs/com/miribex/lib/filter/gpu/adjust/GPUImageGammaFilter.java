/** Stand-in for the maker's library (not served by any registry): gamma, a per-channel power applied on the CPU. */
package com.miribex.lib.filter.gpu.adjust;

import android.graphics.Bitmap;

import com.miribex.lib.filter.gpu.father.GPUImageFilter;

public class GPUImageGammaFilter extends GPUImageFilter {

	/** 0..3, 1 leaves the picture as it is; each channel becomes channel^gamma. */
	private volatile float mGamma;

	public GPUImageGammaFilter(float gamma) {
		mGamma = gamma;
	}

	public void setGamma(float gamma) {
		mGamma = gamma;
	}

	@Override
	public Bitmap filter(Bitmap src) {
		Bitmap out = super.filter(src);
		int[] table = new int[256];
		for (int i = 0; i < 256; i++) {
			table[i] = clamp((float) Math.pow(i / 255.0, mGamma) * 255f);
		}
		int[] px = getPixels(out);
		for (int i = 0; i < px.length; i++) {
			int c = px[i];
			px[i] = (c & 0xff000000) | (table[(c >> 16) & 0xff] << 16) | (table[(c >> 8) & 0xff] << 8) | table[c & 0xff];
		}
		setPixels(out, px);
		return out;
	}
}
