/** Stand-in for the maker's library (not served by any registry): removes material left on external storage. */
package com.miribex.lib.onlinestore.resource.manager;

import android.content.Context;

import java.io.File;

/**
 * Deletes the material folder in the app's external files folder
 * (getExternalFilesDir(null)/material).
 */
public class ClearSDMaterialFile {

	public static void clearFile(Context context) {
		File root = context.getExternalFilesDir(null);
		if (root != null) {
			delete(new File(root, MaterialResDiskManager.MATERIAL_FOLDER));
		}
	}

	private static void delete(File f) {
		File[] files = f.listFiles();
		if (files != null) {
			for (File child : files) {
				delete(child);
			}
		}
		f.delete();
	}
}
