/** Stand-in for the maker's library (not served by any registry): the items of a ResImageLayout. */
package com.miribex.lib.resource.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * An ordered list of icon items. Each item is a map with "image" (Bitmap, normal icon),
 * "imageSelAssetFile" (asset path of the selected icon), "id" (Integer) and optionally "title".
 */
public class ResImageAdapter {
	private Context mContext;
	private List<Map<String, Object>> mItems = new ArrayList<Map<String, Object>>();
	private List<Bitmap> mSelBitmaps = new ArrayList<Bitmap>();
	private int mItemWidthDp = 40;
	private int mItemHeightDp = 40;

	public ResImageAdapter(Context context) {
		mContext = context;
	}

	public void addObject(Map<String, Object> item) {
		mItems.add(item);
		mSelBitmaps.add(null);
	}

	/** Icon size of every item, in dp. */
	public void setImageItemSize(int widthDp, int heightDp) {
		mItemWidthDp = widthDp;
		mItemHeightDp = heightDp;
	}

	public int getImageItemWidth() {
		return mItemWidthDp;
	}

	public int getImageItemHeight() {
		return mItemHeightDp;
	}

	public int getCount() {
		return mItems.size();
	}

	/** The normal icon of item pos, or null. */
	public Bitmap getImage(int pos) {
		Object o = mItems.get(pos).get("image");
		return o instanceof Bitmap ? (Bitmap) o : null;
	}

	/** The selected icon of item pos, read from its asset file once; falls back to the normal icon. */
	public Bitmap getSelectedImage(int pos) {
		Bitmap bmp = mSelBitmaps.get(pos);
		if (bmp == null) {
			Object path = mItems.get(pos).get("imageSelAssetFile");
			if (path instanceof String) {
				try {
					InputStream in = mContext.getAssets().open((String) path);
					try {
						bmp = BitmapFactory.decodeStream(in);
					} finally {
						in.close();
					}
				} catch (Exception e) {
					bmp = null;
				}
				mSelBitmaps.set(pos, bmp);
			}
		}
		return bmp != null ? bmp : getImage(pos);
	}

	/** The "id" of item pos (-1 when missing). */
	public int getItemId(int pos) {
		Object o = mItems.get(pos).get("id");
		return o instanceof Integer ? (Integer) o : -1;
	}

	/** The "title" of item pos, or null. */
	public String getTitle(int pos) {
		Object o = mItems.get(pos).get("title");
		return o instanceof String ? (String) o : null;
	}

	/** Recycles the item bitmaps and empties the list; safe to call more than once. */
	public void dispose() {
		for (int i = 0; i < mItems.size(); i++) {
			Bitmap image = getImage(i);
			if (image != null && !image.isRecycled()) {
				image.recycle();
			}
			Bitmap sel = mSelBitmaps.get(i);
			if (sel != null && !sel.isRecycled()) {
				sel.recycle();
			}
		}
		mItems.clear();
		mSelBitmaps.clear();
	}
}
