/** Stand-in for the maker's library (not served by any registry): a list of resources. */
package com.miribex.lib.resource.manager;

import com.miribex.lib.resource.WBRes;

/**
 * Indexed and by-name access to a list of resources that feeds a thumbnail bar.
 */
public interface WBManager {
	public int getCount();

	public WBRes getRes(int pos);

	public WBRes getRes(String name);

	public boolean isRes(String name);
}
