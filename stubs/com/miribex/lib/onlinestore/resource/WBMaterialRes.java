/** Stand-in for the maker's library (not served by any registry): one downloaded material pack on disk. */
package com.miribex.lib.onlinestore.resource;

import java.io.File;

/**
 * A material pack: its unique name and the folder that holds its unpacked content
 * (group_icon.pdata and numbered picture files).
 */
public class WBMaterialRes {

	private static final String GROUP_ICON_FILE = "group_icon.pdata";

	private String mUniqueName;
	private String mContentFilePath;

	public WBMaterialRes(String uniqueName, String contentFilePath) {
		mUniqueName = uniqueName;
		mContentFilePath = contentFilePath;
	}

	public String getUniqueName() {
		return mUniqueName;
	}

	public String getContentFilePath() {
		return mContentFilePath;
	}

	/**
	 * True when the content folder exists and holds the group icon.
	 */
	public boolean isContentExist() {
		return mContentFilePath != null
				&& new File(mContentFilePath, GROUP_ICON_FILE).isFile();
	}
}
