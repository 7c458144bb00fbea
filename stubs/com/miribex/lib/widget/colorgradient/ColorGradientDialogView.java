/** Stand-in for the maker's library (not served by any registry): dialog content for a two-colour gradient. */
package com.miribex.lib.widget.colorgradient;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.miribex.lib.widget.colorgallery.ColorGalleryView;
import com.miribex.lib.widget.listener.OnColorChangedListener;

/**
 * A preview of a top-to-bottom linear gradient and two palettes that change its start and end
 * colours. It starts with the colours it is given.
 */
public class ColorGradientDialogView extends LinearLayout {
	private int[] mColors;
	private View mPreview;

	public ColorGradientDialogView(Context context, int[] colors) {
		super(context);
		mColors = new int[] { colors[0], colors[colors.length - 1] };
		setOrientation(VERTICAL);
		int pad = dp(12);
		setPadding(pad, pad, pad, pad);

		mPreview = new View(context);
		addView(mPreview, new LayoutParams(LayoutParams.MATCH_PARENT, dp(120)));
		addPalette(context, "Start colour", 0);
		addPalette(context, "End colour", 1);
		updateGradient();
	}

	private int dp(float v) {
		return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, v,
				getResources().getDisplayMetrics()));
	}

	private void addPalette(Context context, String label, final int which) {
		TextView title = new TextView(context);
		title.setText(label);
		LayoutParams tlp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		tlp.topMargin = dp(8);
		addView(title, tlp);

		ColorGalleryView gallery = new ColorGalleryView(context);
		gallery.setGalleryItemSize(24, 36, 2, true);
		gallery.setListener(new OnColorChangedListener() {
			// The palette reports its selection once after its first layout; that one is not a
			// choice of the user and keeps the given colour.
			private boolean mFirst = true;

			@Override
			public void onColorChanged(int color) {
				if (mFirst) {
					mFirst = false;
					return;
				}
				mColors[which] = color;
				updateGradient();
			}
		});
		addView(gallery, new LayoutParams(LayoutParams.MATCH_PARENT, dp(44)));
	}

	/** A new drawable of the current gradient. */
	public Drawable getGradientDrawable() {
		return new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
				new int[] { mColors[0], mColors[1] });
	}

	/** Redraws the preview with the current colours. */
	public void updateGradient() {
		mPreview.setBackground(getGradientDrawable());
	}
}
