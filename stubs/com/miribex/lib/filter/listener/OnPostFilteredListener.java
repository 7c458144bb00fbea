/** Stand-in for the maker's library (not served by any registry): callback of an asynchronous filter run. */
package com.miribex.lib.filter.listener;

import android.graphics.Bitmap;

public interface OnPostFilteredListener {

	/** Receives the filtered bitmap, on the main thread. */
	void postFiltered(Bitmap result);
}
