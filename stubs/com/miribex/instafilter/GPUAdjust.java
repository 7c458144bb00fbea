/** Stand-in for the maker's filter library (not served by any registry): one adjustment over a bitmap, asynchronously. */
package com.miribex.instafilter;

import android.graphics.Bitmap;

import com.miribex.lib.filter.gpu.adjust.GPUImageBrightnessFilter;
import com.miribex.lib.filter.gpu.adjust.GPUImageContrastFilter;
import com.miribex.lib.filter.gpu.adjust.GPUImageExposureFilter;
import com.miribex.lib.filter.gpu.adjust.GPUImageSaturationFilter;
import com.miribex.lib.filter.gpu.adjust.GPUImageSharpenFilter;
import com.miribex.lib.filter.gpu.adjust.GPUImageWhiteBalanceFilter;
import com.miribex.lib.filter.listener.OnPostFilteredListener;

/** Each method hands a new bitmap to listener on the main thread, as GPUFilter.asyncFilterForFilter does. */
public class GPUAdjust {

	public static void filterBrightness(Bitmap src, float brightness, OnPostFilteredListener listener) {
		GPUFilter.asyncFilterForFilter(src, new GPUImageBrightnessFilter(brightness), listener);
	}

	public static void filterContrast(Bitmap src, float contrast, OnPostFilteredListener listener) {
		GPUFilter.asyncFilterForFilter(src, new GPUImageContrastFilter(contrast), listener);
	}

	public static void filterSaturation(Bitmap src, float saturation, OnPostFilteredListener listener) {
		GPUFilter.asyncFilterForFilter(src, new GPUImageSaturationFilter(saturation), listener);
	}

	public static void filterExposure(Bitmap src, float exposure, OnPostFilteredListener listener) {
		GPUFilter.asyncFilterForFilter(src, new GPUImageExposureFilter(exposure), listener);
	}

	/** temperature in kelvin (5000 = neutral), no tint. */
	public static void filterWhiteBalance(Bitmap src, float temperature, OnPostFilteredListener listener) {
		GPUFilter.asyncFilterForFilter(src, new GPUImageWhiteBalanceFilter(temperature, 0f), listener);
	}

	public static void filterSharpen(Bitmap src, float sharpness, OnPostFilteredListener listener) {
		GPUFilter.asyncFilterForFilter(src, new GPUImageSharpenFilter(sharpness), listener);
	}
}
