/** Stand-in for the image zoom library's ImageViewTouchBase: the code calls members the served library does not have. */
package it.sephiroth.android.library.imagezoom;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView whose display matrix is a base matrix (the bitmap fitted into or filling the view)
 * followed by a user matrix (zoom, rotation, mirror, drag). The whole picture transform lives in
 * getImageViewMatrix(), so a caller can redraw the bitmap with it.
 */
public abstract class ImageViewTouchBase extends ImageView {

	/** How the bitmap is placed in the view before any user transform. */
	public enum DisplayType {
		/** The whole bitmap is shown, centred, touching the view on its longer side. */
		FIT_TO_SCREEN,
		/** The bitmap covers the whole view, centred; what sticks out is cut off. */
		FILL_TO_SCREEN
	}

	private Matrix mBaseMatrix = new Matrix();
	protected Matrix mSuppMatrix = new Matrix();
	protected float mRotation = 0;
	private DisplayType mDisplayType = DisplayType.FIT_TO_SCREEN;
	private Bitmap mBitmap;
	private float mRoundX = 0;
	private float mRoundY = 0;
	private Paint mRoundPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

	public ImageViewTouchBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.MATRIX);
	}

	public void setDisplayType(DisplayType type) {
		if (type != null && type != mDisplayType) {
			mDisplayType = type;
			updateBaseMatrix();
			applyMatrix();
		}
	}

	public DisplayType getDisplayType() {
		return mDisplayType;
	}

	/** Sets a new bitmap and drops every user transform. */
	@Override
	public void setImageBitmap(Bitmap bm) {
		mSuppMatrix.reset();
		mRotation = 0;
		setBitmap(bm);
	}

	/** Sets a new bitmap (possibly of another size) and keeps zoom, rotation and mirror. */
	public void setImageBitmapWithStatKeep(Bitmap bm) {
		setBitmap(bm);
	}

	public Bitmap getImageBitmap() {
		return mBitmap;
	}

	private void setBitmap(Bitmap bm) {
		mBitmap = bm;
		BitmapDrawable drawable = null;
		if (bm != null) {
			drawable = new BitmapDrawable(getResources(), bm);
			// one drawable unit per bitmap pixel, as the display matrix assumes
			drawable.setTargetDensity(bm.getDensity());
		}
		setImageDrawable(drawable);
		updateBaseMatrix();
		applyMatrix();
	}

	/** Base matrix followed by the user matrix; a copy. */
	public Matrix getImageViewMatrix() {
		Matrix m = new Matrix(mBaseMatrix);
		m.postConcat(mSuppMatrix);
		return m;
	}

	/** The user zoom, 1 when untouched. */
	public float getScale() {
		float[] v = new float[9];
		mSuppMatrix.getValues(v);
		return (float) Math.sqrt(v[Matrix.MSCALE_X] * v[Matrix.MSCALE_X] + v[Matrix.MSKEW_Y] * v[Matrix.MSKEW_Y]);
	}

	/** Drops the user transform. */
	public void resetMatrix() {
		mSuppMatrix.reset();
		mRotation = 0;
		applyMatrix();
	}

	/** Places the bitmap again for the current display type and drops the user transform. */
	public void resetDisplay() {
		updateBaseMatrix();
		resetMatrix();
	}

	/** Multiplies the zoom by factor, around the picture's centre. */
	public void Zoom(float factor) {
		float[] c = getCenter();
		mSuppMatrix.postScale(factor, factor, c[0], c[1]);
		applyMatrix();
	}

	/** Sets the zoom to scale. */
	public void changeScale(float scale) {
		float cur = getScale();
		if (cur > 0) {
			Zoom(scale / cur);
		}
	}

	/** Turns the picture by degrees (clockwise), around its centre. */
	public void postRotation(float degrees) {
		float[] c = getCenter();
		mSuppMatrix.postRotate(degrees, c[0], c[1]);
		mRotation += degrees;
		applyMatrix();
	}

	/** Sets the rotation to degrees. */
	public void changeRotation(float degrees) {
		postRotation(degrees - mRotation);
	}

	/** Mirrors the picture top to bottom, then turns it by degrees: 0 is a vertical mirror, 180 a horizontal one. */
	public void Reversal(float degrees) {
		float[] c = getCenter();
		mSuppMatrix.postScale(1, -1, c[0], c[1]);
		mSuppMatrix.postRotate(degrees, c[0], c[1]);
		applyMatrix();
	}

	/** Rounds the shown picture's corners; radii in view pixels. */
	public void postRoundRadius(float xRadius, float yRadius) {
		mRoundX = xRadius;
		mRoundY = yRadius;
		invalidate();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		updateBaseMatrix();
		applyMatrix();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if ((mRoundX <= 0 && mRoundY <= 0) || mBitmap == null || mBitmap.isRecycled()) {
			super.onDraw(canvas);
			return;
		}
		Matrix m = getImageViewMatrix();
		float[] v = new float[9];
		m.getValues(v);
		float scale = (float) Math.sqrt(v[Matrix.MSCALE_X] * v[Matrix.MSCALE_X] + v[Matrix.MSKEW_Y] * v[Matrix.MSKEW_Y]);
		if (scale <= 0) {
			return;
		}
		mRoundPaint.setShader(new BitmapShader(mBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
		int save = canvas.save();
		canvas.concat(m);
		canvas.drawRoundRect(0, 0, mBitmap.getWidth(), mBitmap.getHeight(),
				mRoundX / scale, mRoundY / scale, mRoundPaint);
		canvas.restoreToCount(save);
	}

	protected void applyMatrix() {
		setImageMatrix(getImageViewMatrix());
		invalidate();
	}

	private void updateBaseMatrix() {
		mBaseMatrix.reset();
		int vw = getWidth();
		int vh = getHeight();
		if (mBitmap == null || mBitmap.isRecycled() || vw <= 0 || vh <= 0) {
			return;
		}
		float bw = mBitmap.getWidth();
		float bh = mBitmap.getHeight();
		float scale;
		if (mDisplayType == DisplayType.FILL_TO_SCREEN) {
			scale = Math.max(vw / bw, vh / bh);
		} else {
			scale = Math.min(vw / bw, vh / bh);
		}
		mBaseMatrix.setScale(scale, scale);
		mBaseMatrix.postTranslate((vw - bw * scale) / 2f, (vh - bh * scale) / 2f);
	}

	/** The picture's centre on the view, or the view's centre without a picture. */
	private float[] getCenter() {
		if (mBitmap == null || mBitmap.isRecycled()) {
			return new float[] { getWidth() / 2f, getHeight() / 2f };
		}
		float[] c = { mBitmap.getWidth() / 2f, mBitmap.getHeight() / 2f };
		getImageViewMatrix().mapPoints(c);
		return c;
	}
}
