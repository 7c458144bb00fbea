package com.miribex.squaremaker.square.border;

import android.content.Context;

import com.miribex.lib.border.res.WBBorderRes;

/**
 * A square border built from eight part images (edges and corners) and four inner offsets, all
 * kept by WBBorderRes; this class adds where the parts come from.
 */
public class TBorderRes extends WBBorderRes {
	private EResType mResType = EResType.ASSET;

	public TBorderRes(Context context) {
		setContext(context);
	}

	public void setResType(EResType type) {
		mResType = type;
	}
}
