package com.miribex.squaremaker;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

/** Test inputs and waiting for work that the app does off the main thread. */
public final class Pictures {

	private Pictures() {
	}

	/** A w x h PNG whose left half is one colour and right half another. */
	public static File twoHalves(File file, int w, int h, int left, int right) throws Exception {
		Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bmp);
		Paint paint = new Paint();
		paint.setColor(left);
		canvas.drawRect(0, 0, w / 2, h, paint);
		paint.setColor(right);
		canvas.drawRect(w / 2, 0, w, h, paint);
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file;
	}

	/** Runs the main looper until the condition holds; fails after a minute. */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 60000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("condition not met in 60 s");
			}
			Thread.sleep(20);
		}
	}
}
