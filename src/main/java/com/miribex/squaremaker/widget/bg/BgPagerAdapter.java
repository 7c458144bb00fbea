package com.miribex.squaremaker.widget.bg;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages of one background group: each page is a BgSelectGridFragment of up to 12 items. A state
 * adapter, so a new adapter for another group makes new fragments instead of reusing the old
 * group's pages.
 */
public class BgPagerAdapter extends FragmentStatePagerAdapter {
	private int mMode;
	private int mPageCount;
	private BgSelectGridFragment.OnBgIconItemClickListener mListener;
	private List<BgSelectGridFragment> mFragments = new ArrayList<BgSelectGridFragment>();

	public BgPagerAdapter(FragmentManager fm, Context context, int mode) {
		super(fm);
		mMode = mode;
		mPageCount = new BgSelectOperation(context, mode).getPageCount();
	}

	@Override
	public Fragment getItem(int position) {
		BgSelectGridFragment fragment = new BgSelectGridFragment();
		fragment.initData(position, mMode);
		fragment.setOnBgIconItemClickListener(mListener);
		mFragments.add(fragment);
		return fragment;
	}

	@Override
	public int getCount() {
		return mPageCount;
	}

	/**
	 * Also given to the pages already made; null detaches them.
	 */
	public void setOnBgItemClickListener(BgSelectGridFragment.OnBgIconItemClickListener listener) {
		mListener = listener;
		for (BgSelectGridFragment fragment : mFragments) {
			fragment.setOnBgIconItemClickListener(listener);
		}
	}

	/**
	 * Releases the bitmaps of every page made and forgets the pages.
	 */
	public void clearAll() {
		for (BgSelectGridFragment fragment : mFragments) {
			fragment.clearBitmapMemory();
		}
		mFragments.clear();
	}
}
