/** Stand-in for the maker's library (not served by any registry): saturation, a colour matrix applied on the CPU. */
package com.miribex.lib.filter.gpu.adjust;

import android.graphics.ColorMatrix;

import com.miribex.lib.filter.gpu.father.GPUImageFilter;

public class GPUImageSaturationFilter extends GPUImageFilter {

	/** 0..2: 0 is grey, 1 leaves the picture as it is. */
	private volatile float mSaturation;

	public GPUImageSaturationFilter(float saturation) {
		mSaturation = saturation;
	}

	public void setSaturation(float saturation) {
		mSaturation = saturation;
	}

	@Override
	protected ColorMatrix getColorMatrix() {
		ColorMatrix matrix = new ColorMatrix();
		matrix.setSaturation(mSaturation);
		return matrix;
	}
}
