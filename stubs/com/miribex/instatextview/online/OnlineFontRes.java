/** Stand-in for the maker's text-layer library (not served by any registry): one downloaded font file. */
package com.miribex.instatextview.online;

import android.content.Context;
import android.graphics.Typeface;

import java.io.File;

/** A font: its name and its file on the device. */
public class OnlineFontRes {

	private String mName;
	private File mFile;

	public OnlineFontRes(String name, File file) {
		mName = name;
		mFile = file;
	}

	public String getName() {
		return mName;
	}

	/** Loads the font from its file; null when the file is missing or not a font. */
	public Typeface getFontTypeface(Context context) {
		if (mFile == null || !mFile.isFile()) {
			return null;
		}
		try {
			return Typeface.createFromFile(mFile);
		} catch (RuntimeException e) {
			return null;
		}
	}
}
