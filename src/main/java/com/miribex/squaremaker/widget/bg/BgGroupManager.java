/*
 * Builds the list of background groups shown to the user, together with a page count for each
 * group. In mode 0 the list starts with four built-in asset entries. Each downloaded material
 * whose content exists then adds a group icon entry. Page counts are kept in a static list that
 * every new instance clears and refills, so getPagerCount always reflects the manager built last.
 * The list starts with four fixed values, then adds one count per material folder that can be
 * listed.
 */
package com.miribex.squaremaker.widget.bg;

import android.content.Context;

import com.miribex.lib.onlinestore.resource.WBMaterialRes;
import com.miribex.lib.resource.WBImageRes;
import com.miribex.lib.resource.WBRes;
import com.miribex.lib.resource.manager.WBManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 素材分组管理器
 */
public class BgGroupManager implements WBManager {

	private List<WBRes> resList = new ArrayList<WBRes>();// 资源列表
	private int mMode;
    /**
     * This list is shared by all instances and is read through the static getPagerCount.
     */
    private static List<Integer> pagerCounts = new ArrayList<Integer>();
	private Context mContext;

	public BgGroupManager(Context context, int mode, List<WBMaterialRes> res) {

        mContext = context;
        mMode = mode;
        resList.clear();

        pagerCounts.clear();
        pagerCounts.add(1);
        pagerCounts.add(3);
        pagerCounts.add(2);
        pagerCounts.add(2);

		if (this.mMode == 0) {
            resList.add(initAssetItem(mContext, "gradient_new", "bg/total/gradient_new.png",
                    "bg/total/gradient_new.png"));
            resList.add(initAssetItem(mContext, "color", "bg/total/color.png",
                    "bg/total/color.png"));
            resList.add(initAssetItem(mContext, "dot", "bg/total/basic.png",
                    "bg/total/basic.png"));
            resList.add(initAssetItem(mContext, "gradient", "bg/total/gradient.png",
                    "bg/total/grid.png"));
        }

        if (res != null && res.size() > 0) {
            for (WBMaterialRes wbmaterialRes : res) {
                addMaterialGroup(wbmaterialRes);

                // File.list returns null when the path is not a directory or cannot be read, and
                // then no page count is added for that material.
                File fs = new File(wbmaterialRes.getContentFilePath());
                String[] names = fs.list();
                if (names != null) {
                    // pages of twelve numbered items each, as BgSelectGridAdapter shows them
                    int sum = 0;
                    for (int j = 0; j < names.length; j ++) {
                        if (isNumeric(names[j])) {
                            sum += 1;
                        }
                    }

                    // Rounds up: 25 numeric names give 2.08, so 3 pages; 24 give 2; none give 0.
                    float fpCount = sum / 12f;
                    int pCount = (int) fpCount;
                    if (fpCount > pCount) {
                        pCount ++;
                    }

                    pagerCounts.add(pCount);
                }
            }
        }
	}

    /**
     * Checks the characters from last to first. "07" passes and "07.png" fails. An empty string
     * passes, because the loop body never runs.
     */
    private boolean isNumeric(String str) {
        int i = str.length();
        while (--i >= 0) {
            if (!Character.isDigit(str.charAt(i))) {
                return false;
            }
        }
        return true;
    }

	/**
	 * Materials whose content is missing add no entry. The icon and the image both point at
	 * group_icon.pdata in the material folder, read from the cache location.
	 */
	private void addMaterialGroup(WBMaterialRes currRes) {
		if (currRes.isContentExist()) {
			BgRes res = initAssetItem(mContext, currRes.getUniqueName()
					+ "_group_icon",
					currRes.getContentFilePath() + "/group_icon.pdata",
					currRes.getContentFilePath() + "/group_icon.pdata");
			res.setImageType(WBRes.LocationType.CACHE);
			res.setIconType(WBRes.LocationType.CACHE);
			resList.add(res);
		} 
	}

	/**
	 * The item gets the manager's mContext, and both paths are marked as asset locations.
	 */
	protected BgRes initAssetItem(Context context, String name,
			String iconName, String imageName) {
		BgRes item = new BgRes();
		item.setContext(mContext);
		item.setName(name);
		item.setIconFileName(iconName);
		item.setIconType(WBRes.LocationType.ASSERT);
		item.setImageFileName(imageName);
		item.setImageType(WBRes.LocationType.ASSERT);
		return item;
	}

	protected BgRes initAssetItem(String name, WBImageRes.FitType type, String iconName,
			String imageName) {
		BgRes item = new BgRes();
		item.setContext(mContext);
		item.setName(name);
		item.setIconFileName(iconName);
		item.setIconType(WBRes.LocationType.ASSERT);
		item.setImageFileName(imageName);
		item.setImageType(WBRes.LocationType.ASSERT);
		item.setScaleType(type);
		return item;
	}

    /**
     * Right after a construction, getPagerCount(1) returns 3. Any index at or beyond the list size
     * returns 2.
     */
    public static int getPagerCount(int pageMode) {
        return pagerCounts.size() > pageMode ? pagerCounts.get(pageMode) : 2;
    }

	@Override
	public int getCount() {
		return resList.size();
	}

	@Override
	public WBRes getRes(int pos) {
		return resList.get(pos);
	}

	/**
	 * Returns the first resource whose name equals resname, or null if none does.
	 */
	@Override
	public WBRes getRes(String resname) {
		WBRes result = null;
		for (int i = 0; i < resList.size(); i++) {
			WBRes res = resList.get(i);
			if (res.getName().compareTo(resname) == 0) {
				result = res;
				break;
			}
		}
		return result;
	}

	/**
	 * Returns false for every name, even one that getRes(String) would find.
	 */
	@Override
	public boolean isRes(String resname) {
		return false;
	}

	public int getMode() {
		return this.mMode;
	}

}
