/** Stand-in for the maker's filter library (not served by any registry): the vignette slot's CPU filter item (type VIGNETTE). */
package com.miribex.instafilter.resource;

import com.miribex.lib.filter.cpu.CPUFilterType;
import com.miribex.lib.resource.WBRes;

public class CPUFilterRes extends WBRes {

	private final CPUFilterType mFilterType = CPUFilterType.VIGNETTE;

	public CPUFilterType getFilterType() {
		return mFilterType;
	}
}
