/** Stand-in for the maker's library (not served by any registry): colour picked in a palette. */
package com.miribex.lib.widget.listener;

/**
 * Reports a chosen colour (ARGB).
 */
public interface OnColorChangedListener {
	public void onColorChanged(int color);
}
