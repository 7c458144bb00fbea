/** Stand-in for the maker's library (not served by any registry): the eyedropper. */
package com.miribex.lib.widget.colorstraw;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;

import com.miribex.lib.widget.listener.OnViewColorChangedListener;
import com.miribex.lib.widget.pointer.TouchPointView;

/**
 * While enabled, touches on the pointer view read the pixel of the straw bitmap under the
 * finger, show it in the pointer and report it. The straw bitmap is taken to cover the pointer
 * view (it is scaled to the view's size when they differ). Transparent pixels are not reported.
 */
public class ColorStraw implements View.OnTouchListener {

	/** Picking started (true) or ended (false). */
	public interface OnStrawingListener {
		public void Stawing(Boolean strawing);
	}

	private TouchPointView mPointer;
	private Bitmap mStrawBitmap;
	private boolean mStrawable = false;
	private OnViewColorChangedListener mColorListener;
	private OnStrawingListener mStrawingListener;

	public ColorStraw(Context context, TouchPointView pointer) {
		mPointer = pointer;
		if (mPointer != null) {
			mPointer.setOnTouchListener(this);
		}
	}

	public void setListener(OnViewColorChangedListener colorListener, OnStrawingListener strawingListener) {
		mColorListener = colorListener;
		mStrawingListener = strawingListener;
	}

	/** The picture to pick from; a previous one is recycled. */
	public void setStrawBitmap(Bitmap bmp) {
		if (mStrawBitmap != null && mStrawBitmap != bmp && !mStrawBitmap.isRecycled()) {
			mStrawBitmap.recycle();
		}
		mStrawBitmap = bmp;
	}

	public void setStrawable(boolean strawable) {
		mStrawable = strawable;
		if (!strawable && mPointer != null) {
			mPointer.hidePointer();
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (!mStrawable || mStrawBitmap == null || mStrawBitmap.isRecycled()) {
			return false;
		}
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				if (mStrawingListener != null) {
					mStrawingListener.Stawing(true);
				}
				pick(v, event.getX(), event.getY(), false);
				break;
			case MotionEvent.ACTION_MOVE:
				pick(v, event.getX(), event.getY(), false);
				break;
			case MotionEvent.ACTION_UP:
				pick(v, event.getX(), event.getY(), true);
				mPointer.hidePointer();
				if (mStrawingListener != null) {
					mStrawingListener.Stawing(false);
				}
				break;
			case MotionEvent.ACTION_CANCEL:
				mPointer.hidePointer();
				if (mStrawingListener != null) {
					mStrawingListener.Stawing(false);
				}
				break;
			default:
				break;
		}
		return true;
	}

	private void pick(View v, float x, float y, boolean init) {
		int bw = mStrawBitmap.getWidth();
		int bh = mStrawBitmap.getHeight();
		float sx = v.getWidth() > 0 ? bw / (float) v.getWidth() : 1f;
		float sy = v.getHeight() > 0 ? bh / (float) v.getHeight() : 1f;
		int px = Math.max(0, Math.min(bw - 1, (int) (x * sx)));
		int py = Math.max(0, Math.min(bh - 1, (int) (y * sy)));
		int color = mStrawBitmap.getPixel(px, py);
		mPointer.setPointer(x, y, color);
		if (Color.alpha(color) != 0 && mColorListener != null) {
			mColorListener.onColorChanged(color, init);
		}
	}
}
