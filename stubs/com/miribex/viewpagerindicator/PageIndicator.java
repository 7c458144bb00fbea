/** Stand-in for the maker's page indicator library (not served by any registry): a ViewPager page indicator. */
package com.miribex.viewpagerindicator;

import android.support.v4.view.ViewPager;

/** A view that shows which page of a ViewPager is current. */
public interface PageIndicator extends ViewPager.OnPageChangeListener {

	/** Binds the indicator to the pager, which must already have its adapter. */
	void setViewPager(ViewPager view);

	/** Moves the pager and the indicator to the page. */
	void setCurrentItem(int item);

	/** Redraws after the pager's adapter changed its page count. */
	void notifyDataSetChanged();
}
