/** Stand-in for the maker's library (not served by any registry): lists the material packs stored on disk. */
package com.miribex.lib.onlinestore.resource.manager;

import android.content.Context;

import com.miribex.lib.onlinestore.resource.WBMaterialRes;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps, per function name (e.g. "background"), the list of material packs found on disk. Each
 * pack is a folder getFilesDir()/material/<function name>/<pack name>/ holding group_icon.pdata
 * and numbered picture files; folders without the group icon are left out.
 */
public class MaterialResDiskManager {

	static final String MATERIAL_FOLDER = "material";

	private static final Map<String, List<WBMaterialRes>> sDiskRess =
			new HashMap<String, List<WBMaterialRes>>();

	/**
	 * The folder that holds the packs of one function.
	 */
	private static File getFunctionFolder(Context context, String functionName) {
		return new File(new File(context.getFilesDir(), MATERIAL_FOLDER), functionName);
	}

	/**
	 * Scans the function's folder again and replaces its list; packs are sorted by name.
	 */
	public static synchronized void UpdateDiskMaterialRes(Context context, String functionName) {
		List<WBMaterialRes> list = new ArrayList<WBMaterialRes>();
		File[] dirs = getFunctionFolder(context, functionName).listFiles();
		if (dirs != null) {
			Arrays.sort(dirs);
			for (File dir : dirs) {
				if (dir.isDirectory()) {
					WBMaterialRes res = new WBMaterialRes(dir.getName(), dir.getAbsolutePath());
					if (res.isContentExist()) {
						list.add(res);
					}
				}
			}
		}
		sDiskRess.put(functionName, list);
	}

	/**
	 * The packs found by the last scan; empty when none was found or no scan ran.
	 */
	public static synchronized List<WBMaterialRes> getDisRess(String functionName) {
		List<WBMaterialRes> list = sDiskRess.get(functionName);
		return list != null ? new ArrayList<WBMaterialRes>(list) : new ArrayList<WBMaterialRes>();
	}

	/**
	 * True while no pack of this function has been downloaded (per the last scan).
	 */
	public static synchronized boolean isNotDownload(String functionName) {
		List<WBMaterialRes> list = sDiskRess.get(functionName);
		return list == null || list.isEmpty();
	}

	/**
	 * Drops the lists; the next UpdateDiskMaterialRes builds them again.
	 */
	public static synchronized void clearList() {
		sDiskRess.clear();
	}
}
