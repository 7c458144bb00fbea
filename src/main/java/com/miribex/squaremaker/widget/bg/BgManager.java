package com.miribex.squaremaker.widget.bg;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;

import com.miribex.lib.onlinestore.resource.WBMaterialRes;
import com.miribex.lib.resource.WBColorRes;
import com.miribex.lib.resource.WBImageRes;
import com.miribex.lib.resource.WBRes;
import com.miribex.lib.resource.manager.WBManager;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The items of one background group. The mode is the group's position in BgGroupManager: 0
 * gradient_new (gradients), 1 color (colours), 2 dot (pictures in assets/bg/dot, tiled), 3
 * gradient (gradients), then one mode per downloaded material whose content exists (its numbered
 * picture files, read from cache).
 */
public class BgManager implements WBManager {

	/** Folder in assets that holds the dot group's pictures. */
	private static final String DOT_ASSET_DIR = "bg/dot";

	private static final int[] COLORS = {
		0xFFFFFFFF, 0xFF000000, 0xFF9E9E9E, 0xFF607D8B, 0xFFF44336, 0xFFE91E63,
		0xFF9C27B0, 0xFF673AB7, 0xFF3F51B5, 0xFF2196F3, 0xFF03A9F4, 0xFF00BCD4,
		0xFF009688, 0xFF4CAF50, 0xFF8BC34A, 0xFFCDDC39, 0xFFFFEB3B, 0xFFFFC107,
		0xFFFF9800, 0xFFFF5722, 0xFF795548, 0xFFFFCDD2, 0xFFF8BBD0, 0xFFE1BEE7,
		0xFFBBDEFB, 0xFFB2EBF2, 0xFFC8E6C9, 0xFFFFF9C4, 0xFFFFE0B2, 0xFFD7CCC8,
	};

	/** gradient_new: diagonal two-colour gradients. */
	private static final int[][] NEW_GRADIENTS = {
		{0xFFFF9A9E, 0xFFFAD0C4}, {0xFFA18CD1, 0xFFFBC2EB}, {0xFFFAD0C4, 0xFFFFD1FF},
		{0xFFFFECD2, 0xFFFCB69F}, {0xFFA1C4FD, 0xFFC2E9FB}, {0xFFD4FC79, 0xFF96E6A1},
		{0xFF84FAB0, 0xFF8FD3F4}, {0xFFCFD9DF, 0xFFE2EBF0}, {0xFFF6D365, 0xFFFDA085},
		{0xFF89F7FE, 0xFF66A6FF}, {0xFFFDDB92, 0xFFD1FDFF}, {0xFF30CFD0, 0xFF330867},
	};

	/** gradient: top-to-bottom two-colour gradients. */
	private static final int[][] GRADIENTS = {
		{0xFFF44336, 0xFFFFEB3B}, {0xFFE91E63, 0xFF9C27B0}, {0xFF3F51B5, 0xFF03A9F4},
		{0xFF009688, 0xFF8BC34A}, {0xFFFF9800, 0xFFFF5722}, {0xFF000000, 0xFF9E9E9E},
		{0xFFFFFFFF, 0xFF607D8B}, {0xFF2196F3, 0xFF00BCD4}, {0xFF4CAF50, 0xFFCDDC39},
		{0xFF673AB7, 0xFFE91E63}, {0xFFFFC107, 0xFFF44336}, {0xFF795548, 0xFFFFE0B2},
		{0xFF00BCD4, 0xFF3F51B5},
	};

	private List<WBRes> resList = new ArrayList<WBRes>();
	private Context mContext;

	public BgManager(Context context, int mode, List<WBMaterialRes> materials) {
		mContext = context;
		if (mode == 0) {
			addGradients("gradient_new", GradientDrawable.Orientation.TL_BR, NEW_GRADIENTS);
		} else if (mode == 1) {
			for (int i = 0; i < COLORS.length; i++) {
				WBColorRes res = new WBColorRes();
				res.setName("color_" + i);
				res.setColorValue(COLORS[i]);
				resList.add(res);
			}
		} else if (mode == 2) {
			addAssetPictures();
		} else if (mode == 3) {
			addGradients("gradient", GradientDrawable.Orientation.TOP_BOTTOM, GRADIENTS);
		} else {
			addMaterialPictures(mode - 4, materials);
		}
	}

	private void addGradients(String name, GradientDrawable.Orientation orientation, int[][] colors) {
		for (int i = 0; i < colors.length; i++) {
			GradientRes res = new GradientRes(orientation, colors[i]);
			res.setName(name + "_" + i);
			resList.add(res);
		}
	}

	/**
	 * The dot group: every file in assets/bg/dot, in name order, tiled.
	 */
	private void addAssetPictures() {
		String[] names = null;
		try {
			names = mContext.getAssets().list(DOT_ASSET_DIR);
		} catch (IOException e) {
		}
		if (names == null) {
			return;
		}
		Arrays.sort(names);
		for (String name : names) {
			String path = DOT_ASSET_DIR + "/" + name;
			resList.add(initItem("dot_" + name, path, WBRes.LocationType.ASSERT,
					WBImageRes.FitType.TITLE));
		}
	}

	/**
	 * The index-th material that has content (the order BgGroupManager gives its groups): its
	 * numbered files in number order, scaled.
	 */
	private void addMaterialPictures(int index, List<WBMaterialRes> materials) {
		if (index < 0 || materials == null) {
			return;
		}
		WBMaterialRes material = null;
		int n = 0;
		for (WBMaterialRes m : materials) {
			if (m.isContentExist()) {
				if (n == index) {
					material = m;
					break;
				}
				n++;
			}
		}
		if (material == null) {
			return;
		}
		File dir = new File(material.getContentFilePath());
		File[] files = dir.listFiles();
		if (files == null) {
			return;
		}
		List<File> numbered = new ArrayList<File>();
		for (File f : files) {
			if (f.getName().matches("\\d+")) {
				numbered.add(f);
			}
		}
		Collections.sort(numbered, new Comparator<File>() {
			@Override
			public int compare(File a, File b) {
				// Digits only, so the shorter name is the smaller number.
				String x = a.getName();
				String y = b.getName();
				return x.length() != y.length() ? x.length() - y.length() : x.compareTo(y);
			}
		});
		for (File f : numbered) {
			resList.add(initItem(material.getUniqueName() + "_" + f.getName(),
					f.getAbsolutePath(), WBRes.LocationType.CACHE, WBImageRes.FitType.SCALE));
		}
	}

	/**
	 * Icon and image are the same file.
	 */
	private BgRes initItem(String name, String path, WBRes.LocationType type, WBImageRes.FitType fit) {
		BgRes res = new BgRes();
		res.setContext(mContext);
		res.setName(name);
		res.setIconFileName(path);
		res.setIconType(type);
		res.setImageFileName(path);
		res.setImageType(type);
		res.setScaleType(fit);
		return res;
	}

	@Override
	public int getCount() {
		return resList.size();
	}

	@Override
	public WBRes getRes(int pos) {
		return resList.get(pos);
	}

	@Override
	public WBRes getRes(String name) {
		for (WBRes res : resList) {
			if (res.getName().equals(name)) {
				return res;
			}
		}
		return null;
	}

	@Override
	public boolean isRes(String name) {
		return getRes(name) != null;
	}
}
