/** Stand-in for the image zoom library's ImageViewTouch: the code calls members the served library does not have. */
package it.sephiroth.android.library.imagezoom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ImageViewTouchBase with touch: one finger drags the picture, two fingers also pinch-zoom
 * (when scaling is enabled) and turn it (when rotation is enabled). A locked view takes no touches.
 */
public class ImageViewTouch extends ImageViewTouchBase {

	private boolean mLockTouch = false;
	private boolean mScaleEnabled = true;
	private boolean mRotationEnabled = false;
	private float mLastX;
	private float mLastY;
	private float mLastDist;
	private float mLastAngle;

	public ImageViewTouch(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setLockTouch(boolean lock) {
		mLockTouch = lock;
	}

	public void setScaleEnabled(boolean enabled) {
		mScaleEnabled = enabled;
	}

	public void SetRotationEnable(boolean enabled) {
		mRotationEnabled = enabled;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mLockTouch || getImageBitmap() == null) {
			return false;
		}
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_POINTER_DOWN:
			remember(event, -1);
			break;
		case MotionEvent.ACTION_POINTER_UP:
			remember(event, event.getActionIndex());
			break;
		case MotionEvent.ACTION_MOVE:
			float lastDist = mLastDist;
			float lastAngle = mLastAngle;
			float lastX = mLastX;
			float lastY = mLastY;
			remember(event, -1);
			mSuppMatrix.postTranslate(mLastX - lastX, mLastY - lastY);
			if (event.getPointerCount() >= 2) {
				if (mScaleEnabled && lastDist > 0 && mLastDist > 0) {
					float f = mLastDist / lastDist;
					mSuppMatrix.postScale(f, f, mLastX, mLastY);
				}
				if (mRotationEnabled) {
					float d = mLastAngle - lastAngle;
					if (d > 180) {
						d -= 360;
					} else if (d < -180) {
						d += 360;
					}
					mSuppMatrix.postRotate(d, mLastX, mLastY);
					mRotation += d;
				}
			}
			applyMatrix();
			break;
		default:
			break;
		}
		return true;
	}

	/** Keeps the centre, distance and angle of the pointers, leaving out the one at index skip. */
	private void remember(MotionEvent event, int skip) {
		float sx = 0;
		float sy = 0;
		int n = 0;
		float[] p = new float[4];
		for (int i = 0; i < event.getPointerCount(); i++) {
			if (i == skip) {
				continue;
			}
			if (n < 2) {
				p[n * 2] = event.getX(i);
				p[n * 2 + 1] = event.getY(i);
			}
			sx += event.getX(i);
			sy += event.getY(i);
			n++;
		}
		if (n == 0) {
			return;
		}
		mLastX = sx / n;
		mLastY = sy / n;
		if (n >= 2) {
			float dx = p[2] - p[0];
			float dy = p[3] - p[1];
			mLastDist = (float) Math.sqrt(dx * dx + dy * dy);
			mLastAngle = (float) Math.toDegrees(Math.atan2(dy, dx));
		} else {
			mLastDist = 0;
			mLastAngle = 0;
		}
	}
}
