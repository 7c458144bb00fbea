/** Stand-in for the maker's library (not served by any registry): a scrolling palette of colours. */
package com.miribex.lib.widget.colorgallery;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.miribex.lib.widget.listener.OnColorChangedListener;

/**
 * A horizontal row of colour swatches: greys, then the hue circle in three shades. A tap selects
 * a swatch and reports its colour; the selected colour is also reported once after the first
 * layout.
 */
public class ColorGalleryView extends FrameLayout {
	private static final int HUES = 24;

	private int[] mColors;
	private HorizontalScrollView mScroll;
	private LinearLayout mRow;
	private OnColorChangedListener mListener;
	private int mSelected = 0;
	private int mItemWidthDp = 20;
	private int mItemHeightDp = 60;
	private int mSpacingDp = 0;
	private boolean mShowSelection = true;
	private boolean mFirstReported = false;

	public ColorGalleryView(Context context) {
		super(context);
		init(context);
	}

	public ColorGalleryView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		mColors = makePalette();
		mScroll = new HorizontalScrollView(context);
		mScroll.setHorizontalScrollBarEnabled(false);
		mRow = new LinearLayout(context);
		mRow.setOrientation(LinearLayout.HORIZONTAL);
		mRow.setGravity(Gravity.CENTER_VERTICAL);
		mScroll.addView(mRow, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
		addView(mScroll, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		buildSwatches();
	}

	/** Greys from white to black, then HUES hues in a light, a full and a dark shade. */
	private static int[] makePalette() {
		int[] greys = { 0xFFFFFFFF, 0xFFDDDDDD, 0xFFBBBBBB, 0xFF999999, 0xFF777777, 0xFF555555,
				0xFF333333, 0xFF000000 };
		int[] colors = new int[greys.length + HUES * 3];
		System.arraycopy(greys, 0, colors, 0, greys.length);
		int i = greys.length;
		float[][] shades = { { 0.4f, 1f }, { 1f, 1f }, { 1f, 0.55f } };
		for (float[] shade : shades) {
			for (int h = 0; h < HUES; h++) {
				colors[i++] = Color.HSVToColor(new float[] { h * 360f / HUES, shade[0], shade[1] });
			}
		}
		return colors;
	}

	/**
	 * Swatch width and height and the space between swatches, in dp, and whether the selected
	 * swatch is framed.
	 */
	public void setGalleryItemSize(int itemWidthDp, int itemHeightDp, int spacingDp, boolean showSelection) {
		mItemWidthDp = itemWidthDp;
		mItemHeightDp = itemHeightDp;
		mSpacingDp = spacingDp;
		mShowSelection = showSelection;
		buildSwatches();
	}

	/** Selects the colour at index and scrolls it into view; it is not reported. */
	public void setPointTo(int index) {
		if (index < 0 || index >= mColors.length) {
			return;
		}
		mSelected = index;
		updateSelection();
		post(new Runnable() {
			@Override
			public void run() {
				View v = mRow.getChildAt(mSelected);
				if (v != null) {
					mScroll.scrollTo(Math.max(0, v.getLeft() + v.getWidth() / 2 - mScroll.getWidth() / 2), 0);
				}
			}
		});
	}

	public void setListener(OnColorChangedListener listener) {
		mListener = listener;
	}

	private int dp(float v) {
		return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, v,
				getResources().getDisplayMetrics()));
	}

	private void buildSwatches() {
		mRow.removeAllViews();
		for (int i = 0; i < mColors.length; i++) {
			final int index = i;
			View swatch = new View(getContext());
			swatch.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					mSelected = index;
					updateSelection();
					report();
				}
			});
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(dp(mItemWidthDp), dp(mItemHeightDp));
			lp.rightMargin = dp(mSpacingDp);
			mRow.addView(swatch, lp);
		}
		updateSelection();
	}

	private void updateSelection() {
		for (int i = 0; i < mRow.getChildCount(); i++) {
			GradientDrawable d = new GradientDrawable();
			d.setColor(mColors[i]);
			if (mShowSelection && i == mSelected) {
				d.setStroke(dp(2), mColors[i] == Color.WHITE ? Color.BLACK : Color.WHITE);
			}
			mRow.getChildAt(i).setBackground(d);
			mRow.getChildAt(i).setSelected(i == mSelected);
		}
	}

	private void report() {
		if (mListener != null) {
			mListener.onColorChanged(mColors[mSelected]);
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (!mFirstReported) {
			mFirstReported = true;
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					report();
				}
			});
		}
	}
}
