/*
 * Thin factory that gives the page count for the stored mode and builds a BgManager over the
 * "background" materials found on disk.
 */
package com.miribex.squaremaker.widget.bg;

import android.content.Context;

import com.miribex.lib.onlinestore.resource.manager.MaterialResDiskManager;

public class BgSelectOperation{
	
	private Context mContext;
	private int mMode = 0;

	public BgSelectOperation(Context context)
	{
		mContext = context;
	}
	
	public BgSelectOperation(Context context,int mode)
	{
		mContext = context;
		mMode = mode;
	}
	
	public int getPageCount()
	{
		return BgGroupManager.getPagerCount(mMode);
	}
	
	public String getPageTitleByIndex(int i)
	{
		return "";
	}
	
	/**
	 * Each call builds a new BgManager from the mode argument; the stored mMode is only read by
	 * getPageCount.
	 */
	public BgManager getManagerByPage(int i,int mode)
	{
		return new BgManager(mContext,mode,MaterialResDiskManager.getDisRess("background"));
	}
	
}
