package com.miribex.squaremaker.widget.bg;

import android.graphics.drawable.GradientDrawable;

import com.miribex.lib.resource.WBRes;

/**
 * A gradient background item.
 */
public class GradientRes extends WBRes {
	private GradientDrawable.Orientation mOrientation;
	private int[] mColors;

	public GradientRes(GradientDrawable.Orientation orientation, int[] colors) {
		mOrientation = orientation;
		mColors = colors;
	}

	/**
	 * Returns a new drawable on each call, so a caller may change it (corner radius, bounds)
	 * without changing what others get.
	 */
	public GradientDrawable getGradientDrawable() {
		return new GradientDrawable(mOrientation, mColors);
	}
}
