/** Stand-in for the maker's library (not served by any registry): colour picked by the eyedropper. */
package com.miribex.lib.widget.listener;

/**
 * Reports a colour picked on a view: init is false while the finger moves and true for the
 * final pick when the finger is lifted.
 */
public interface OnViewColorChangedListener {
	public void onColorChanged(int color, boolean init);
}
