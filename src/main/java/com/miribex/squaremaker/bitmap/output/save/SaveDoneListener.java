package com.miribex.squaremaker.bitmap.output.save;

import android.net.Uri;

/**
 * Reports how a save ended: the file path and Uri on success, or the exception on failure.
 */
public interface SaveDoneListener {
	void onSaveDone(String filePath, Uri uri);

	void onSavingException(Exception e);
}
