/** Stand-in for the maker's filter library (not served by any registry): a filter item (icon, name, filter type; the image is a BLEND_ type's overlay). */
package com.miribex.instafilter.resource;

import com.miribex.lib.filter.gpu.GPUFilterType;
import com.miribex.lib.resource.WBImageRes;

public class GPUFilterRes extends WBImageRes {

	private GPUFilterType mFilterType = GPUFilterType.NOFILTER;

	public GPUFilterType getFilterType() {
		return mFilterType;
	}

	public void setFilterType(GPUFilterType filterType) {
		mFilterType = filterType;
	}
}
