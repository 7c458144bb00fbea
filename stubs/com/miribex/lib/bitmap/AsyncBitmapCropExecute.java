/** Stand-in for the maker's library (not served by any registry): decodes a picture Uri off the UI thread. */
package com.miribex.lib.bitmap;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes the picture at a Uri on a worker thread, with its longest side at most maxSize pixels,
 * and hands it to the listener on the main thread.
 */
public class AsyncBitmapCropExecute {

	public static void asyncBitmapCrop(Context context, final Uri uri, final int maxSize,
			final OnBitmapCropListener listener) {
		final ContentResolver resolver = context.getContentResolver();
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				Bitmap bmp = null;
				try {
					bmp = decode(resolver, uri, maxSize);
				} catch (Exception e) {
					bmp = null;
				} catch (OutOfMemoryError e) {
					bmp = null;
				}
				final Bitmap result = bmp;
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (listener != null) {
							listener.onBitmapCropFinish(result);
						}
					}
				});
			}
		}).start();
	}

	/**
	 * Reads the size first, decodes with the largest power-of-two sample that keeps the longest
	 * side at or above maxSize, then scales down to exactly maxSize when still larger.
	 */
	private static Bitmap decode(ContentResolver resolver, Uri uri, int maxSize) throws IOException {
		if (uri == null) {
			return null;
		}
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		InputStream in = resolver.openInputStream(uri);
		try {
			BitmapFactory.decodeStream(in, null, opts);
		} finally {
			in.close();
		}
		int longest = Math.max(opts.outWidth, opts.outHeight);
		if (longest <= 0) {
			return null;
		}

		int sample = 1;
		while (longest / (sample * 2) >= maxSize) {
			sample *= 2;
		}
		opts = new BitmapFactory.Options();
		opts.inSampleSize = sample;
		in = resolver.openInputStream(uri);
		Bitmap bmp;
		try {
			bmp = BitmapFactory.decodeStream(in, null, opts);
		} finally {
			in.close();
		}
		if (bmp == null) {
			return null;
		}

		longest = Math.max(bmp.getWidth(), bmp.getHeight());
		if (longest > maxSize) {
			float scale = (float) maxSize / longest;
			int w = Math.max(1, Math.round(bmp.getWidth() * scale));
			int h = Math.max(1, Math.round(bmp.getHeight() * scale));
			Bitmap scaled = Bitmap.createScaledBitmap(bmp, w, h, true);
			if (scaled != bmp) {
				bmp.recycle();
			}
			bmp = scaled;
		}
		return bmp;
	}
}
