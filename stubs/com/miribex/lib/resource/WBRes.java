/** Stand-in for the maker's library (not served by any registry): a selectable resource with a name and an icon. */
package com.miribex.lib.resource;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.InputStream;

/**
 * Base of every selectable resource (frame, border, background, filter): a name and an icon file
 * that is read from the assets, from a file on disk, or from the local copy of a downloaded file.
 */
public class WBRes {

	/** Where a file of the resource lives. */
	public enum LocationType {
		/** A path inside the APK's assets. */
		ASSERT,
		/** An absolute file path. */
		CACHE,
		/** A URL; read from its downloaded copy (see WBImageRes.downloadImageOnlineRes). */
		ONLINE
	}

	protected Context mContext;
	private String mName;
	private String mIconFileName;
	private LocationType mIconType = LocationType.ASSERT;

	public void setContext(Context context) {
		mContext = context;
	}

	public Context getContext() {
		return mContext;
	}

	public String getName() {
		return mName;
	}

	public void setName(String name) {
		mName = name;
	}

	public String getIconFileName() {
		return mIconFileName;
	}

	public void setIconFileName(String iconFileName) {
		mIconFileName = iconFileName;
	}

	public void setIconType(LocationType iconType) {
		mIconType = iconType;
	}

	/**
	 * Decodes the icon into a new bitmap that the caller owns; null when there is no context,
	 * no file name, or the file can't be read.
	 */
	public Bitmap getIconBitmap() {
		return loadBitmap(mContext, mIconType, mIconFileName);
	}

	/**
	 * Decodes a file of a resource: an asset path (ASSERT), a file path (CACHE) or the downloaded
	 * copy of a URL (ONLINE). Null when it can't be read.
	 */
	public static Bitmap loadBitmap(Context context, LocationType type, String fileName) {
		if (fileName == null || fileName.length() == 0 || type == null) {
			return null;
		}
		try {
			if (type == LocationType.ASSERT) {
				if (context == null) {
					return null;
				}
				InputStream in = context.getAssets().open(fileName);
				try {
					return BitmapFactory.decodeStream(in);
				} finally {
					in.close();
				}
			}
			File file;
			if (type == LocationType.ONLINE) {
				if (context == null) {
					return null;
				}
				file = getOnlineCacheFile(context, fileName);
			} else {
				file = new File(fileName);
			}
			if (!file.exists()) {
				return null;
			}
			return BitmapFactory.decodeFile(file.getAbsolutePath());
		} catch (Exception e) {
			return null;
		} catch (OutOfMemoryError e) {
			return null;
		}
	}

	/** The local file that holds the downloaded copy of an online file name (URL). */
	public static File getOnlineCacheFile(Context context, String url) {
		File dir = new File(context.getCacheDir(), "wbres_online");
		return new File(dir, "res_" + Integer.toHexString(url.hashCode()) + "_" + url.length());
	}
}
