package com.miribex.squaremaker.colorFilter.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.miribex.lib.resource.view.WBOnResourceChangedListener;

/**
 * Strip of filter thumbnails rendered from the source bitmap (viewSelectorFilter in
 * view_size_filter); a pick is reported to the WBOnResourceChangedListener.
 */
public class ViewSelectorFilter extends FrameLayout {
	private Bitmap mSrcBitmap;
	private WBOnResourceChangedListener mListener;

	public ViewSelectorFilter(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setSrcBitmap(Bitmap bitmap) {
		mSrcBitmap = bitmap;
	}

	public void setWBOnResourceChangedListener(WBOnResourceChangedListener listener) {
		mListener = listener;
	}

	/**
	 * Builds the thumbnails; call after setSrcBitmap.
	 */
	public void initData() {
		throw new UnsupportedOperationException("Camera: the missing CameraActivity, with its timer, flash, frames and filters, and the two screens it hands its picture to");
	}

	/**
	 * Drops the source bitmap (owned by the caller) and the listener.
	 */
	public void dispose() {
		mSrcBitmap = null;
		mListener = null;
	}
}
