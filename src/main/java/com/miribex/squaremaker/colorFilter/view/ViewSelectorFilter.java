/*
 * Builds a horizontal strip of filter previews for a source bitmap and reports taps. The caller
 * sets the bitmap and listener, then calls initData. initData shrinks the source to one square
 * thumbnail and renders it through each filter in TYPES. A tap sends that filter's resource, built
 * fresh in initData, and its position to the listener.
 */
package com.miribex.squaremaker.colorFilter.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.miribex.instafilter.GPUFilter;
import com.miribex.instafilter.resource.GPUFilterRes;
import com.miribex.lib.filter.gpu.GPUFilterType;
import com.miribex.lib.resource.view.WBOnResourceChangedListener;

/**
 * Strip of filter thumbnails rendered from the source bitmap (viewSelectorFilter in
 * view_size_filter); a pick is reported to the WBOnResourceChangedListener.
 */
public class ViewSelectorFilter extends FrameLayout {
	/** The colour filters that GPUFilter.filterForType renders. */
	private static final GPUFilterType[] TYPES = { GPUFilterType.NOFILTER, GPUFilterType.GRAY,
			GPUFilterType.SEPIA, GPUFilterType.INVERT };
	/**
	 * Held but never recycled here; the caller owns it.
	 */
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
		// Clearing first lets initData run again without stacking strips.
		removeAllViews();
		HorizontalScrollView scroll = new HorizontalScrollView(getContext());
		LinearLayout row = new LinearLayout(getContext());
		scroll.addView(row);
		addView(scroll);
		// 70 density-independent pixels in screen pixels; at density 2 this is 140.
		int size = (int) (70 * getResources().getDisplayMetrics().density);
		// One centred square crop is shared by all filters; with no source bitmap the icons stay
		// blank but still report taps.
		Bitmap thumb = mSrcBitmap == null ? null : ThumbnailUtils.extractThumbnail(mSrcBitmap, size, size);
		for (int i = 0; i < TYPES.length; i++) {
			final GPUFilterRes res = new GPUFilterRes();
			res.setContext(getContext());
			res.setName(TYPES[i].name());
			res.setFilterType(TYPES[i]);
			// pos is copied into a final local so the click listener can capture it.
			final int pos = i;
			ImageView icon = new ImageView(getContext());
			if (thumb != null) {
				icon.setImageBitmap(GPUFilter.filterForType(getContext(), thumb, TYPES[i]));
			}
			icon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mListener != null) {
						mListener.resourceChanged(res, "filter", TYPES.length, pos);
					}
				}
			});
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
			// A gap of a tenth of the icon size, 14 pixels at size 140, sits left of every icon.
			lp.leftMargin = size / 10;
			row.addView(icon, lp);
		}
	}

	/**
	 * Drops the source bitmap (owned by the caller) and the listener.
	 */
	public void dispose() {
		// Only the references are cleared; with no listener, later taps report nothing.
		mSrcBitmap = null;
		mListener = null;
	}
}
