/** Stand-in for the maker's library (not served by any registry): brightness, a colour matrix applied on the CPU. */
package com.miribex.lib.filter.gpu.adjust;

import android.graphics.ColorMatrix;

import com.miribex.lib.filter.gpu.father.GPUImageFilter;

public class GPUImageBrightnessFilter extends GPUImageFilter {

	/** -1..1, 0 leaves the picture as it is; added to each channel. */
	private volatile float mBrightness;

	public GPUImageBrightnessFilter(float brightness) {
		mBrightness = brightness;
	}

	public void setBrightness(float brightness) {
		mBrightness = brightness;
	}

	@Override
	protected ColorMatrix getColorMatrix() {
		float t = mBrightness * 255f;
		return new ColorMatrix(new float[] {
				1, 0, 0, 0, t,
				0, 1, 0, 0, t,
				0, 0, 1, 0, t,
				0, 0, 0, 1, 0 });
	}
}
