/** Stand-in for the maker's library (not served by any registry): a scrolling row of icon items. */
package com.miribex.lib.resource.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.miribex.lib.resource.adapter.ResImageAdapter;

/**
 * Shows the adapter's icons in a row. The selected item shows its selected icon; a tap selects
 * the item and reports its "id" through mitemListener.
 */
public class ResImageLayout extends HorizontalScrollView {

	/** Item-tap callback. */
	public interface OnItemClickListener {
		public void ItemClick(View view, int id, String title);
	}

	public OnItemClickListener mitemListener;

	private LinearLayout mRow;
	private ResImageAdapter mAdapter;
	private int mSelectIndex = -1;

	public ResImageLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setHorizontalScrollBarEnabled(false);
		mRow = new LinearLayout(context);
		mRow.setOrientation(LinearLayout.HORIZONTAL);
		mRow.setGravity(Gravity.CENTER_VERTICAL);
		addView(mRow, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
	}

	/** Index of the selected item; kept for the next setAdapter. */
	public void setSelectImageLocation(int index) {
		mSelectIndex = index;
		updateImages();
	}

	/** Builds one cell per item; null clears the row. */
	public void setAdapter(ResImageAdapter adapter) {
		mAdapter = adapter;
		mRow.removeAllViews();
		if (adapter == null) {
			return;
		}
		float density = getResources().getDisplayMetrics().density;
		int w = Math.round(adapter.getImageItemWidth() * density);
		int h = Math.round(adapter.getImageItemHeight() * density);
		int margin = Math.round(8 * density);
		for (int i = 0; i < adapter.getCount(); i++) {
			final int pos = i;
			ImageView img = new ImageView(getContext());
			img.setScaleType(ImageView.ScaleType.FIT_CENTER);
			img.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					onItemClicked(v, pos);
				}
			});
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(w, h);
			lp.leftMargin = margin;
			lp.rightMargin = margin;
			mRow.addView(img, lp);
		}
		updateImages();
	}

	private void onItemClicked(View view, int pos) {
		if (mAdapter == null || pos >= mAdapter.getCount()) {
			return;
		}
		mSelectIndex = pos;
		updateImages();
		if (mitemListener != null) {
			mitemListener.ItemClick(view, mAdapter.getItemId(pos), mAdapter.getTitle(pos));
		}
	}

	private void updateImages() {
		if (mAdapter == null) {
			return;
		}
		int n = Math.min(mRow.getChildCount(), mAdapter.getCount());
		for (int i = 0; i < n; i++) {
			ImageView img = (ImageView) mRow.getChildAt(i);
			Bitmap bmp = i == mSelectIndex ? mAdapter.getSelectedImage(i) : mAdapter.getImage(i);
			img.setImageBitmap(bmp != null && !bmp.isRecycled() ? bmp : null);
			img.setSelected(i == mSelectIndex);
		}
	}
}
