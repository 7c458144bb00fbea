/** Stand-in for the maker's library (not served by any registry): red, green and blue factors, a colour matrix applied on the CPU. */
package com.miribex.lib.filter.gpu.adjust;

import android.graphics.ColorMatrix;

import com.miribex.lib.filter.gpu.father.GPUImageFilter;

public class GPUImageRGBFilter extends GPUImageFilter {

	/** Channel factors; 1 leaves a channel as it is. */
	private volatile float mRed;
	private volatile float mGreen;
	private volatile float mBlue;

	public GPUImageRGBFilter(float red, float green, float blue) {
		mRed = red;
		mGreen = green;
		mBlue = blue;
	}

	public void setRed(float red) {
		mRed = red;
	}

	public void setGreen(float green) {
		mGreen = green;
	}

	public void setBlue(float blue) {
		mBlue = blue;
	}

	@Override
	protected ColorMatrix getColorMatrix() {
		ColorMatrix matrix = new ColorMatrix();
		matrix.setScale(mRed, mGreen, mBlue, 1f);
		return matrix;
	}
}
