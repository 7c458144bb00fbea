/** Stand-in for the maker's library (not served by any registry): the kinds of CPU filter (CPUFilterRes, CPUFilter). */
package com.miribex.lib.filter.cpu;

public enum CPUFilterType {
	VIGNETTE
}
