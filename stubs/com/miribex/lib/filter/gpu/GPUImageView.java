/**
 * Stand-in for the maker's library (not served by any registry): the filter preview. No GL here:
 * an ImageView that shows its picture run through its current filter on the CPU.
 */
package com.miribex.lib.filter.gpu;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.miribex.lib.filter.gpu.father.GPUImageFilter;

public class GPUImageView extends ImageView {

	private Bitmap mSrc;
	private Bitmap mShown;
	private GPUImageFilter mFilter;
	private boolean mPaused;

	public GPUImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Sets the picture to show (null clears it). The picture itself is never changed. */
	public void setImage(Bitmap bmp) {
		mSrc = bmp;
		render();
	}

	public void setFilter(GPUImageFilter filter) {
		mFilter = filter;
		render();
	}

	public GPUImageFilter getFilter() {
		return mFilter;
	}

	/** Shows the picture again through the filter, after the filter's values changed. */
	public void requestRender() {
		render();
	}

	/** Stops the preview: later changes are no longer shown; only setImage(null) still clears it. */
	public void onPause() {
		mPaused = true;
	}

	private void render() {
		Bitmap old = mShown;
		if (mSrc == null || mSrc.isRecycled()) {
			mShown = null;
		} else if (mPaused) {
			return;
		} else if (mFilter != null) {
			mShown = mFilter.filter(mSrc);
		} else {
			mShown = mSrc;
		}
		setImageBitmap(mShown);
		if (old != null && old != mSrc && old != mShown && !old.isRecycled()) {
			old.recycle();
		}
	}
}
