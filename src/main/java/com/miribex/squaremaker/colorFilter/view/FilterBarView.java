package com.miribex.squaremaker.colorFilter.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.miribex.lib.io.BitmapIoCache;
import com.miribex.lib.resource.WBRes;
import com.miribex.lib.resource.view.WBOnResourceChangedListener;
import com.miribex.squaremaker.R;
import com.miribex.squaremaker.widget.OnClickLayoutMask;

/**
 * Bottom bar hosting a ViewSelectorFilter. It forwards filter resource changes to
 * OnFilterBarViewListener.
 */
public class FilterBarView extends RelativeLayout {
	FilterBarView filter_bottom_bar;
	private ViewSelectorFilter bar_effect;
	private View bg;
	private OnFilterBarViewListener mListener;
	public View.OnClickListener mClickListener;
	View bg_function_area;

	View layout_pager;
	View layout_mask;
	private OnClickLayoutMask onMask;

	/**
	 * The m src bitmap.
	 */
	protected Bitmap mSrcBitmap;

	public Bitmap getmSrcBitmap() {
		return mSrcBitmap;
	}

	/**
	 * Sets the m src bitmap, recycling the previous one.
	 * 
	 * @param mSrcBitmap
	 *            the new m src bitmap
	 */
	public void setmSrcBitmap(Bitmap mSrcBitmap) {
		// The previous bitmap is recycled, so callers must stop using it once it is replaced.
		// Passing the bitmap already held would recycle the new value as well.
		if (this.mSrcBitmap != null) {
			this.mSrcBitmap.recycle();
			this.mSrcBitmap = null;
		}

		this.mSrcBitmap = mSrcBitmap;
	}

	/**
	 * Sets the on filter bar view listener.
	 * 
	 * @param listener
	 *            the new on filter bar view listener
	 */
	public void setOnFilterBarViewListener(OnFilterBarViewListener listener) {
		mListener = listener;
	}

	protected void loadImage(String fileName) {
		// Replaces mSrcBitmap without recycling the old one. On a null result, only a toast is
		// shown and mSrcBitmap stays null.
		mSrcBitmap = BitmapIoCache.getBitmap(fileName);
		if (mSrcBitmap == null) {
			Toast.makeText(getContext(), "No Enough Storage !", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Instantiates a new filter bar view.
	 * 
	 * @param context
	 *            the context
	 * @param attrs
	 *            the attrs
	 * @param oriBitmap
	 *            the source bitmap
	 */
	public FilterBarView(Context context, AttributeSet attrs, Bitmap oriBitmap) {
		super(context, attrs);
		// Must be assigned before init, which passes it to the selector.
		mSrcBitmap = oriBitmap;
		init(context);
	}

	/**
	 * Instantiates a new filter bar view.
	 * 
	 * @param context
	 *            the context
	 * @param oriBitmap
	 *            the source bitmap
	 */
	public FilterBarView(Context context, Bitmap oriBitmap) {
		super(context);
		mSrcBitmap = oriBitmap;
		init(context);
	}

	/**
	 * Inflates the layout and sets up the filter selector.
	 * 
	 * @param context
	 *            the context
	 */
	private void init(Context context) {

		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		inflater.inflate(R.layout.view_size_filter, this, true);

		if (bar_effect != null)
			bar_effect.dispose();
		bar_effect = null;
		bar_effect = (ViewSelectorFilter) findViewById(R.id.viewSelectorFilter);
		bar_effect.setSrcBitmap(mSrcBitmap);
		bar_effect.initData();
		bar_effect.setWBOnResourceChangedListener(new WBOnResourceChangedListener() {

			// listener for resource changes.
			@Override
			public void resourceChanged(WBRes resource, String category, int count, int position) {
				// With no listener set, changes are dropped until setOnFilterBarViewListener is
				// called.
				if (mListener != null) {
					mListener.resourceFilterChanged(resource, category, count, position);
				}
			}
		});

		bg = findViewById(R.id.bg);
		// consume clicks so they don't reach the views behind
		bg.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

			}
		});
	}
	/**
	 * Releases the selector but leaves mSrcBitmap alone. A second call does nothing, since
	 * bar_effect is set to null.
	 */
	public void dispose() {

		if (bar_effect != null) {
			bar_effect.dispose();
		}
		bar_effect = null;

	}

	/**
	 * The listener interface for receiving filter bar events.
	 */
	public interface OnFilterBarViewListener {

		/**
		 * On filter bar disappear.
		 */
		public void onFilterBarDisappear();

		/**
		 * Resource filter changed.
		 * 
		 * @param resource
		 *            the resource
		 * @param category
		 *            the type string
		 * @param count
		 *            the count
		 * @param position
		 *            the position
		 */
		public void resourceFilterChanged(WBRes resource, String category, int count, int position);

	}

	private void clickMask() {
		if (onMask != null) {
			onMask.onClickLayoutMask();
		}
	}

	public OnClickLayoutMask getOnMask() {
		return onMask;
	}

	public void setOnMask(OnClickLayoutMask onMask) {
		this.onMask = onMask;
	}

}
