/** Stand-in for the maker's library (not served by any registry): a solid-colour resource. */
package com.miribex.lib.resource;

/**
 * A solid-colour item (ARGB).
 */
public class WBColorRes extends WBRes {
	private int mColorValue;

	public int getColorValue() {
		return mColorValue;
	}

	public void setColorValue(int colorValue) {
		mColorValue = colorValue;
	}
}
