/** Stand-in for the maker's library (not served by any registry): a chain of filters applied in order, as one filter. */
package com.miribex.lib.filter.gpu.father;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

public class GPUImageFilterGroup extends GPUImageFilter {

	private List<GPUImageFilter> mFilters;

	/** Keeps the given list itself: filters added to it later join the chain. */
	public GPUImageFilterGroup(List<GPUImageFilter> filters) {
		mFilters = filters != null ? filters : new ArrayList<GPUImageFilter>();
	}

	/** The live list of member filters. */
	public List<GPUImageFilter> getFilters() {
		return mFilters;
	}

	public void addFilter(GPUImageFilter filter) {
		if (filter != null) {
			mFilters.add(filter);
		}
	}

	/** Runs src through every member in order; returns a new bitmap (a copy when the group is empty). */
	@Override
	public Bitmap filter(Bitmap src) {
		List<GPUImageFilter> filters = new ArrayList<GPUImageFilter>(mFilters);
		if (filters.isEmpty()) {
			return super.filter(src);
		}
		Bitmap cur = src;
		for (GPUImageFilter f : filters) {
			Bitmap next = f.filter(cur);
			if (cur != src && cur != next) {
				cur.recycle();
			}
			cur = next;
		}
		return cur;
	}
}
