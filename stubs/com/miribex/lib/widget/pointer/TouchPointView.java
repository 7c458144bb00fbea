/** Stand-in for the maker's library (not served by any registry): the eyedropper's pointer overlay. */
package com.miribex.lib.widget.pointer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A transparent overlay that draws a ring filled with the picked colour at the touch point while
 * a ColorStraw is picking. It takes no touches of its own.
 */
public class TouchPointView extends View {
	private boolean mShow = false;
	private float mX;
	private float mY;
	private int mColor;
	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public TouchPointView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Shows the pointer at (x, y) in this view's coordinates, filled with color. */
	public void setPointer(float x, float y, int color) {
		mShow = true;
		mX = x;
		mY = y;
		mColor = color;
		invalidate();
	}

	public void hidePointer() {
		mShow = false;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (!mShow) {
			return;
		}
		float density = getResources().getDisplayMetrics().density;
		float radius = 24 * density;
		// Drawn above the finger so that it stays visible.
		float cy = mY - radius * 2;
		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setColor(mColor);
		canvas.drawCircle(mX, cy, radius, mPaint);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeWidth(3 * density);
		mPaint.setColor(Color.WHITE);
		canvas.drawCircle(mX, cy, radius, mPaint);
		mPaint.setStrokeWidth(1 * density);
		mPaint.setColor(Color.DKGRAY);
		canvas.drawCircle(mX, cy, radius + 2 * density, mPaint);
		canvas.drawLine(mX - 6 * density, mY, mX + 6 * density, mY, mPaint);
		canvas.drawLine(mX, mY - 6 * density, mX, mY + 6 * density, mPaint);
	}
}
