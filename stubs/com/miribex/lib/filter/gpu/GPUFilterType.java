/**
 * Stand-in for the maker's library (not served by any registry): the filter kinds. The colour
 * filters are what GPUFilter.filterForType renders; the BLEND_ kinds name how a frame picture is
 * laid over a photo and need that second picture.
 */
package com.miribex.lib.filter.gpu;

public enum GPUFilterType {
	NOFILTER,
	GRAY,
	SEPIA,
	INVERT,
	BLEND_NORMAL,
	BLEND_MULTIPLY,
	BLEND_SCREEN,
	BLEND_OVERLAY,
	BLEND_LIGHTEN,
	BLEND_DARKEN,
	BLEND_HARD_LIGHT,
	BLEND_SOFT_LIGHT,
	BLEND_LINEAR_BURN,
	BLEND_COLOR_BURN
}
