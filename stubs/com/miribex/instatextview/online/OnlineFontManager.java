/** Stand-in for the maker's text-layer library (not served by any registry): the fonts downloaded to the device. */
package com.miribex.instatextview.online;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Lists the font files (.ttf, .otf) in the app's font folder, getFilesDir()/fonts, sorted by
 * name. The folder is empty or missing on a new install.
 */
public class OnlineFontManager {

	private static final String FONT_FOLDER = "fonts";

	private List<OnlineFontRes> mResList = new ArrayList<OnlineFontRes>();

	public OnlineFontManager(Context context) {
		File[] files = new File(context.getFilesDir(), FONT_FOLDER).listFiles();
		if (files == null) {
			return;
		}
		Arrays.sort(files);
		for (File f : files) {
			String name = f.getName();
			String lower = name.toLowerCase();
			if (f.isFile() && (lower.endsWith(".ttf") || lower.endsWith(".otf"))) {
				mResList.add(new OnlineFontRes(name.substring(0, name.length() - 4), f));
			}
		}
	}

	public int getCount() {
		return mResList.size();
	}

	public OnlineFontRes getRes(int index) {
		return mResList.get(index);
	}
}
