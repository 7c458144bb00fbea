/** Stand-in for the maker's library (not served by any registry): an ImageView with rounded corners. */
package com.miribex.lib.view.image;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Draws its background and image clipped to a rectangle with rounded corners while the circle
 * state is on.
 */
public class BorderImageView extends ImageView {

	private boolean mCircleState = false;
	private int mRadius = 0;
	private final Path mClipPath = new Path();
	private final RectF mRect = new RectF();

	public BorderImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setCircleState(boolean circle) {
		mCircleState = circle;
		invalidate();
	}

	/**
	 * Corner radius in pixels.
	 */
	public void setRadius(int radius) {
		mRadius = radius;
		invalidate();
	}

	@Override
	public void draw(Canvas canvas) {
		if (!mCircleState || mRadius <= 0) {
			super.draw(canvas);
			return;
		}
		mRect.set(0, 0, getWidth(), getHeight());
		mClipPath.reset();
		mClipPath.addRoundRect(mRect, mRadius, mRadius, Path.Direction.CW);
		int save = canvas.save();
		canvas.clipPath(mClipPath);
		super.draw(canvas);
		canvas.restoreToCount(save);
	}
}
