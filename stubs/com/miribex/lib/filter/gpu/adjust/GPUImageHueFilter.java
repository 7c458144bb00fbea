/** Stand-in for the maker's library (not served by any registry): hue rotation, a colour matrix applied on the CPU. */
package com.miribex.lib.filter.gpu.adjust;

import android.graphics.ColorMatrix;

import com.miribex.lib.filter.gpu.father.GPUImageFilter;

public class GPUImageHueFilter extends GPUImageFilter {

	/** In degrees; 0 (or 360) leaves the picture as it is. */
	private volatile float mHue;

	public GPUImageHueFilter(float hue) {
		mHue = hue;
	}

	public void setHue(float hue) {
		mHue = hue;
	}

	/** Rotates the hue around the grey axis, keeping the luminance (the usual hue-rotate matrix). */
	@Override
	protected ColorMatrix getColorMatrix() {
		double a = Math.toRadians(mHue % 360f);
		float cos = (float) Math.cos(a);
		float sin = (float) Math.sin(a);
		float lr = 0.213f, lg = 0.715f, lb = 0.072f;
		return new ColorMatrix(new float[] {
				lr + cos * (1 - lr) - sin * lr, lg - cos * lg - sin * lg, lb - cos * lb + sin * (1 - lb), 0, 0,
				lr - cos * lr + sin * 0.143f, lg + cos * (1 - lg) + sin * 0.140f, lb - cos * lb - sin * 0.283f, 0, 0,
				lr - cos * lr - sin * (1 - lr), lg - cos * lg + sin * lg, lb + cos * (1 - lb) + sin * lb, 0, 0,
				0, 0, 0, 1, 0 });
	}
}
