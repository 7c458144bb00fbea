/**
 * Stand-in for the maker's library (not served by any registry): white balance, a colour matrix
 * applied on the CPU. The tint shifts the colour along the green-magenta axis; the temperature
 * (5000 = neutral) warms or cools the picture with plain channel factors.
 */
package com.miribex.lib.filter.gpu.adjust;

import android.graphics.ColorMatrix;

import com.miribex.lib.filter.gpu.father.GPUImageFilter;

public class GPUImageWhiteBalanceFilter extends GPUImageFilter {

	/** In kelvin, 5000 leaves the picture as it is. */
	private volatile float mTemperature;
	/** -200..200, 0 leaves the picture as it is. */
	private volatile float mTint;

	public GPUImageWhiteBalanceFilter(float temperature, float tint) {
		mTemperature = temperature;
		mTint = tint;
	}

	public void setTemperature(float temperature) {
		mTemperature = temperature;
	}

	@Override
	protected ColorMatrix getColorMatrix() {
		// warmth: 0 at 5000 K, about -0.4 at 4000 K and +0.12 at 7000 K
		float t = mTemperature;
		float warm = t < 5000f ? 0.0004f * (t - 5000f) : 0.00006f * (t - 5000f);
		// factors from the warm colour (0.93, 0.54, 0.0)
		float r = 1f + warm * 0.86f;
		float g = 1f + warm * 0.08f;
		float b = 1f - warm;
		// tint: a shift of the YIQ "Q" component, converted back to RGB
		float q = mTint / 100f * 0.05226f * 255f;
		return new ColorMatrix(new float[] {
				r, 0, 0, 0, 0.621f * q,
				0, g, 0, 0, -0.647f * q,
				0, 0, b, 0, 1.703f * q,
				0, 0, 0, 1, 0 });
	}
}
