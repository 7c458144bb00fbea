/** Stand-in for the maker's filter library (not served by any registry): a CPU filter item (name, icon, filter type). */
package com.miribex.instafilter.resource;

import com.miribex.lib.filter.cpu.CPUFilterType;
import com.miribex.lib.resource.WBRes;

public class CPUFilterRes extends WBRes {

	private final CPUFilterType mFilterType = CPUFilterType.NOFILTER;

	public CPUFilterRes() {
	}

	public CPUFilterType getFilterType() {
		return mFilterType;
	}
}
