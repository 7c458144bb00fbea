/** Stand-in for the maker's library (not served by any registry): composes a border from its pieces. */
package com.miribex.lib.border.process;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.miribex.lib.border.res.WBBorderRes;
import com.miribex.lib.resource.WBRes;

/**
 * Builds border bitmaps from a WBBorderRes's edge and corner pieces.
 */
public class WBBorderProcess {

	/**
	 * Returns a width x height bitmap, transparent inside, with the border in the outer bands:
	 * the left, top, right and bottom bands are the inner offsets px, py, px2, py2 wide (a zero
	 * offset takes the piece's own size). Corners are scaled into the corner boxes, edges are
	 * scaled to the band's thickness and repeated along it. A border without pieces gives a
	 * fully transparent bitmap.
	 *
	 * @param paint paint the pieces are drawn with; null for a plain filtering paint
	 */
	public static Bitmap processNinePathBorderOuter(Context context, int width, int height,
			WBBorderRes res, Paint paint) {
		Bitmap out = Bitmap.createBitmap(Math.max(1, width), Math.max(1, height), Bitmap.Config.ARGB_8888);
		if (res == null) {
			return out;
		}
		width = out.getWidth();
		height = out.getHeight();
		Context ctx = context != null ? context : res.getContext();
		WBRes.LocationType type = res.getImageType();

		Bitmap l = WBRes.loadBitmap(ctx, type, res.getLeftUri());
		Bitmap r = WBRes.loadBitmap(ctx, type, res.getRightUri());
		Bitmap t = WBRes.loadBitmap(ctx, type, res.getTopUri());
		Bitmap b = WBRes.loadBitmap(ctx, type, res.getBottomUri());
		Bitmap lt = WBRes.loadBitmap(ctx, type, res.getLeftTopCornorUri());
		Bitmap rt = WBRes.loadBitmap(ctx, type, res.getRightTopCornorUri());
		Bitmap lb = WBRes.loadBitmap(ctx, type, res.getLeftBottomCornorUri());
		Bitmap rb = WBRes.loadBitmap(ctx, type, res.getRightBottomCornorUri());

		int left = res.getInnerPx() > 0 ? res.getInnerPx() : maxWidth(l, lt, lb);
		int top = res.getInnerPy() > 0 ? res.getInnerPy() : maxHeight(t, lt, rt);
		int right = res.getInnerPx2() > 0 ? res.getInnerPx2() : maxWidth(r, rt, rb);
		int bottom = res.getInnerPy2() > 0 ? res.getInnerPy2() : maxHeight(b, lb, rb);
		if (left + right > width) {
			left = width * left / (left + right);
			right = width - left;
		}
		if (top + bottom > height) {
			top = height * top / (top + bottom);
			bottom = height - top;
		}

		Canvas canvas = new Canvas(out);
		Paint p = paint != null ? paint : new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);

		tileHorizontal(canvas, t, left, width - right, 0, top, p);
		tileHorizontal(canvas, b, left, width - right, height - bottom, height, p);
		tileVertical(canvas, l, 0, left, top, height - bottom, p);
		tileVertical(canvas, r, width - right, width, top, height - bottom, p);

		drawInto(canvas, lt, 0, 0, left, top, p);
		drawInto(canvas, rt, width - right, 0, width, top, p);
		drawInto(canvas, lb, 0, height - bottom, left, height, p);
		drawInto(canvas, rb, width - right, height - bottom, width, height, p);

		Bitmap[] pieces = { l, r, t, b, lt, rt, lb, rb };
		for (Bitmap piece : pieces) {
			if (piece != null && !piece.isRecycled()) {
				piece.recycle();
			}
		}
		return out;
	}

	private static int maxWidth(Bitmap... bmps) {
		int w = 0;
		for (Bitmap bmp : bmps) {
			if (bmp != null) {
				w = Math.max(w, bmp.getWidth());
			}
		}
		return w;
	}

	private static int maxHeight(Bitmap... bmps) {
		int h = 0;
		for (Bitmap bmp : bmps) {
			if (bmp != null) {
				h = Math.max(h, bmp.getHeight());
			}
		}
		return h;
	}

	private static void drawInto(Canvas canvas, Bitmap bmp, int x0, int y0, int x1, int y1, Paint p) {
		if (bmp == null || x1 <= x0 || y1 <= y0) {
			return;
		}
		canvas.drawBitmap(bmp, null, new Rect(x0, y0, x1, y1), p);
	}

	/** Repeats bmp, scaled to the band's height, from x0 to x1; the last copy is cut. */
	private static void tileHorizontal(Canvas canvas, Bitmap bmp, int x0, int x1, int y0, int y1, Paint p) {
		if (bmp == null || x1 <= x0 || y1 <= y0) {
			return;
		}
		int tile = Math.max(1, Math.round(bmp.getWidth() * (y1 - y0) / (float) bmp.getHeight()));
		for (int x = x0; x < x1; x += tile) {
			int w = Math.min(tile, x1 - x);
			int srcW = Math.max(1, Math.round(bmp.getWidth() * w / (float) tile));
			canvas.drawBitmap(bmp, new Rect(0, 0, srcW, bmp.getHeight()), new Rect(x, y0, x + w, y1), p);
		}
	}

	/** Repeats bmp, scaled to the band's width, from y0 to y1; the last copy is cut. */
	private static void tileVertical(Canvas canvas, Bitmap bmp, int x0, int x1, int y0, int y1, Paint p) {
		if (bmp == null || x1 <= x0 || y1 <= y0) {
			return;
		}
		int tile = Math.max(1, Math.round(bmp.getHeight() * (x1 - x0) / (float) bmp.getWidth()));
		for (int y = y0; y < y1; y += tile) {
			int h = Math.min(tile, y1 - y);
			int srcH = Math.max(1, Math.round(bmp.getHeight() * h / (float) tile));
			canvas.drawBitmap(bmp, new Rect(0, 0, bmp.getWidth(), srcH), new Rect(x0, y, x1, y + h), p);
		}
	}
}
