/*
 * Writes a bitmap to a new image file on a worker thread and reports back on the main thread.
 * saveImage starts the thread. writeFile checks the bitmap, picks the folder through getFolder,
 * names the file and encodes it. Any exception it throws is routed to onSavingException instead of
 * onSaveDone.
 */
package com.miribex.squaremaker.bitmap.output.save;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import com.miribex.squaremaker.activity.SysConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Saves a bitmap as an image file under one of the SaveDIR folders, off the UI thread.
 */
public class SaveToSD {

	/**
	 * Writes bmp (left as it is, not recycled) to a new file named after the current time, tells
	 * the media scanner about it, and reports the absolute path and file Uri, or the exception,
	 * to listener on the main thread.
	 */
	public static void saveImage(Context context, final Bitmap bmp, final SaveDIR dir,
			final Bitmap.CompressFormat format, final SaveDoneListener listener) {
		// The thread keeps only the application context, not the caller's.
		final Context appContext = context.getApplicationContext();
		// Posting through the main looper runs the listener on the UI thread, whichever thread
		// called saveImage.
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					final File file = writeFile(bmp, dir, format);
					// The scan is started without a callback and is not waited for.
					MediaScannerConnection.scanFile(appContext,
							new String[] { file.getAbsolutePath() }, null, null);
					handler.post(new Runnable() {
						@Override
						public void run() {
							if (listener != null) {
								listener.onSaveDone(file.getAbsolutePath(), Uri.fromFile(file));
							}
						}
					});
				} catch (final Exception e) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							if (listener != null) {
								listener.onSavingException(e);
							}
						}
					});
				}
			}
		}).start();
	}

	private static File writeFile(Bitmap bmp, SaveDIR dir, Bitmap.CompressFormat format)
			throws IOException {
		// This exception reaches the listener through onSavingException.
		if (bmp == null || bmp.isRecycled()) {
			throw new IOException("No bitmap to save");
		}
		File folder = getFolder(dir);
		if (!folder.isDirectory() && !folder.mkdirs()) {
			throw new IOException("Can't create folder " + folder.getAbsolutePath());
		}

		String ext = ".jpg";
		if (format == Bitmap.CompressFormat.PNG) {
			ext = ".png";
		} else if (format != Bitmap.CompressFormat.JPEG) {
			ext = ".webp";
		}
		String name = "IMG_" + System.currentTimeMillis();
		File file = new File(folder, name + ext);
		// On a name clash a counter is added: IMG_t.jpg, then IMG_t_1.jpg, IMG_t_2.jpg and so on.
		for (int i = 1; file.exists(); i++) {
			file = new File(folder, name + "_" + i + ext);
		}

		FileOutputStream out = new FileOutputStream(file);
		try {
			// Quality is 100; a failed encode deletes the partial file before the exception is
			// thrown again.
			if (!bmp.compress(format, 100, out)) {
				throw new IOException("Can't encode the bitmap");
			}
			out.flush();
		} catch (IOException e) {
			out.close();
			file.delete();
			throw e;
		}
		out.close();
		return file;
	}

	private static File getFolder(SaveDIR dir) {
		switch (dir) {
			case DCIM:
				return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
			case SDROOT:
				return Environment.getExternalStorageDirectory();
			case APPDIR:
				return new File(Environment.getExternalStorageDirectory(), SysConfig.saved_folder);
			case PICTURES:
				return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
			case PICTURESAPPDIR:
			// PICTURESAPPDIR and any other value share the default folder.
			default:
				return new File(Environment.getExternalStoragePublicDirectory(
						Environment.DIRECTORY_PICTURES), SysConfig.saved_folder);
		}
	}
}
