/** Stand-in for the maker's library (not served by any registry): exposure, a colour matrix applied on the CPU. */
package com.miribex.lib.filter.gpu.adjust;

import android.graphics.ColorMatrix;

import com.miribex.lib.filter.gpu.father.GPUImageFilter;

public class GPUImageExposureFilter extends GPUImageFilter {

	/** In stops, -10..10: each channel is multiplied by 2^exposure; 0 leaves the picture as it is. */
	private volatile float mExposure;

	public GPUImageExposureFilter(float exposure) {
		mExposure = exposure;
	}

	public void setExposure(float exposure) {
		mExposure = exposure;
	}

	@Override
	protected ColorMatrix getColorMatrix() {
		float s = (float) Math.pow(2.0, mExposure);
		ColorMatrix matrix = new ColorMatrix();
		matrix.setScale(s, s, s, 1f);
		return matrix;
	}
}
