/** Stand-in for the maker's filter library (not served by any registry): runs filters over a bitmap, on the CPU. */
package com.miribex.instafilter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.ColorMatrix;
import android.os.Handler;
import android.os.Looper;

import com.miribex.lib.filter.gpu.GPUFilterType;
import com.miribex.lib.filter.gpu.father.GPUImageFilter;
import com.miribex.lib.filter.listener.OnPostFilteredListener;

public class GPUFilter {

	/**
	 * Returns a new bitmap: src through the colour filter of that type (null and NOFILTER give an
	 * unchanged copy). src is left as it is. The BLEND_ types need a second picture, which this
	 * call is not given: they are refused.
	 */
	public static Bitmap filterForType(Context context, Bitmap src, GPUFilterType type) {
		final ColorMatrix matrix = new ColorMatrix();
		if (type == null) {
			type = GPUFilterType.NOFILTER;
		}
		switch (type) {
			case NOFILTER:
				break;
			case GRAY:
				matrix.setSaturation(0f);
				break;
			case SEPIA:
				matrix.set(new float[] {
						0.393f, 0.769f, 0.189f, 0, 0,
						0.349f, 0.686f, 0.168f, 0, 0,
						0.272f, 0.534f, 0.131f, 0, 0,
						0, 0, 0, 1, 0 });
				break;
			case INVERT:
				matrix.set(new float[] {
						-1, 0, 0, 0, 255,
						0, -1, 0, 0, 255,
						0, 0, -1, 0, 255,
						0, 0, 0, 1, 0 });
				break;
			default:
				throw new IllegalArgumentException(type + " blends a second picture over src and cannot run on src alone");
		}
		GPUImageFilter filter = new GPUImageFilter() {
			@Override
			protected ColorMatrix getColorMatrix() {
				return matrix;
			}
		};
		return filter.filter(src);
	}

	/**
	 * Runs src through filter (a group runs its members in order) on a worker thread and hands the
	 * new bitmap to listener on the main thread; null when src is missing or the run failed.
	 * src is left as it is.
	 */
	public static void asyncFilterForFilter(final Bitmap src, final GPUImageFilter filter,
			final OnPostFilteredListener listener) {
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				Bitmap result = null;
				try {
					if (src != null && !src.isRecycled()) {
						GPUImageFilter f = filter != null ? filter : new GPUImageFilter();
						result = f.filter(src);
					}
				} catch (RuntimeException e) {
					result = null;
				} catch (OutOfMemoryError e) {
					result = null;
				}
				final Bitmap bmp = result;
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (listener != null) {
							listener.postFiltered(bmp);
						}
					}
				});
			}
		}).start();
	}
}
