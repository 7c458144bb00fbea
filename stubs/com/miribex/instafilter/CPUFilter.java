/** Stand-in for the maker's filter library (not served by any registry): the CPU filters. */
package com.miribex.instafilter;

import android.content.Context;
import android.graphics.Bitmap;

import com.miribex.lib.filter.cpu.CPUFilterType;
import com.miribex.lib.filter.gpu.vignette.GPUImageVignetteFilter;

public class CPUFilter {

	/**
	 * VIGNETTE returns a new bitmap, src darkened towards its corners; null returns src itself.
	 * src is left as it is.
	 */
	public static Bitmap filterForType(Context context, Bitmap src, CPUFilterType type) {
		if (type == CPUFilterType.VIGNETTE) {
			return new GPUImageVignetteFilter().filter(src);
		}
		return src;
	}
}
