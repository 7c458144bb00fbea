/** Stand-in for the maker's library (not served by any registry): resource picked in a selector bar. */
package com.miribex.lib.resource.view;

import com.miribex.lib.resource.WBRes;

/**
 * Reports the resource the user picked, with its category, the list count and its position.
 */
public interface WBOnResourceChangedListener {
	public void resourceChanged(WBRes resource, String category, int count, int position);
}
