/** Stand-in for the maker's library (not served by any registry): contrast, a colour matrix applied on the CPU. */
package com.miribex.lib.filter.gpu.adjust;

import android.graphics.ColorMatrix;

import com.miribex.lib.filter.gpu.father.GPUImageFilter;

public class GPUImageContrastFilter extends GPUImageFilter {

	/** 0..4, 1 leaves the picture as it is; scales each channel around mid grey. */
	private volatile float mContrast;

	public GPUImageContrastFilter(float contrast) {
		mContrast = contrast;
	}

	public void setContrast(float contrast) {
		mContrast = contrast;
	}

	@Override
	protected ColorMatrix getColorMatrix() {
		float c = mContrast;
		float t = (1f - c) * 127.5f;
		return new ColorMatrix(new float[] {
				c, 0, 0, 0, t,
				0, c, 0, 0, t,
				0, 0, c, 0, t,
				0, 0, 0, 1, 0 });
	}
}
