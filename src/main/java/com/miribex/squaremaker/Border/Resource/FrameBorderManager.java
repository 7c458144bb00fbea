/*
 * Holds a fixed list of seven asset frame borders, built in the constructor, and serves them by
 * position or by name through WBManager. The initAssetItem overloads each build a FrameBorderRes
 * with an asset-located icon. They differ in which of alpha range, group, image location and
 * border type they set, and anything they leave out keeps FrameBorderRes defaults. The list order
 * is the order shown in the strip and the index used when an item is tapped.
 */
package com.miribex.squaremaker.Border.Resource;

import com.miribex.lib.resource.WBRes;
import com.miribex.lib.resource.WBRes.LocationType;
import com.miribex.lib.resource.manager.WBManager;
import com.miribex.squaremaker.Border.BorderInfo;
import com.miribex.squaremaker.Border.Resource.FrameBorderRes.LightMode;

import java.util.ArrayList;
import java.util.List;

public class FrameBorderManager implements WBManager {
    /**
     * Filled once by the constructor and not changed afterwards by this class.
     */
    List<FrameBorderRes> resList = new ArrayList<FrameBorderRes>();

    public FrameBorderManager() {
        addFrameBorderData(resList);
    }
    @Override
    public int getCount() 
    {
        return resList.size();
    }
    @Override
    public FrameBorderRes getRes(int pos)
    {
    	// A position outside 0 to getCount()-1 throws from ArrayList.get.
    	return resList.get(pos);
    }
    @Override
    public WBRes getRes(String name) 
    {
    	// Scans the list in order and returns the first resource whose name compares equal, or
    	// null if none does. A null name throws from String.compareTo.
    	WBRes res=null;
    	for(int i=0;i<resList.size();i++)
    	{
    		WBRes r=resList.get(i);
    		if(r.getName().compareTo(name)==0)
    		{
    			res=r;
    			break;
    		}
    	}
        return res;
    }

    public boolean isRes(String name)
    {
    	return false;
    }

	/**
	 * Leaves alpha at the FrameBorderRes defaults (255, 20, 255), the group null and the border
	 * type ONE_SINGLE.
	 */
	protected FrameBorderRes initAssetItem(String name, String iconName, String imageName, LightMode mode) 
	{
		FrameBorderRes item = new FrameBorderRes();
		
		item.setName(name);
		item.setIconFileName(iconName);
		item.setIconType(LocationType.ASSERT);
		
		item.setImageFileName(imageName);
		item.setImageType(LocationType.ASSERT);
		
		item.setLightMode(mode);
		
		return item;
	}
	/**
	 * Same as the overload above but with a caller-chosen alpha range. The image is still located
	 * in assets.
	 */
	protected FrameBorderRes initAssetItem(String name, String iconName, String imageName, LightMode mode, int defaultAlpha, int minAlpha, int maxAlpha) 
	{
		FrameBorderRes item = new FrameBorderRes();
		
		item.setName(name);
		item.setIconFileName(iconName);
		item.setIconType(LocationType.ASSERT);
		
		item.setDefaultAlpha(defaultAlpha);
		item.setMinAlpha(minAlpha);
		item.setMaxAlpha(maxAlpha);
		
		item.setImageFileName(imageName);
		item.setImageType(LocationType.ASSERT);
		
		item.setLightMode(mode);
		
		return item;
	}
	
	/**
	 * Adds a group and lets the caller choose where the image lives. The icon is always read from
	 * assets.
	 */
	protected FrameBorderRes initAssetItem(String name, String group, String iconName, String imageName, LocationType imageType,LightMode mode, int defaultAlpha, int minAlpha, int maxAlpha) 
	{
		FrameBorderRes item = new FrameBorderRes();
		
		item.setName(name);
		item.setIconFileName(iconName);
		item.setIconType(LocationType.ASSERT);
		
		item.setDefaultAlpha(defaultAlpha);
		item.setMinAlpha(minAlpha);
		item.setMaxAlpha(maxAlpha);
		
		item.setImageFileName(imageName);
		item.setImageType(imageType);
		
		item.setLightMode(mode);
		
		item.setGroup(group);
		
		return item;
	}
	/**
	 * The only overload used by addFrameBorderData. It also sets the border layout type.
	 */
	protected FrameBorderRes initAssetItem(String name, String group, String iconName, String imageName, LocationType uriType,LightMode mode, int defaultAlpha, int minAlpha, int maxAlpha, BorderInfo.BorderType indexType)
	{
		FrameBorderRes item = new FrameBorderRes();

		item.setName(name);
		item.setIconFileName(iconName);
		item.setIconType(LocationType.ASSERT);

		item.setDefaultAlpha(defaultAlpha);
		item.setMinAlpha(minAlpha);
		item.setMaxAlpha(maxAlpha);

		item.setImageFileName(imageName);
		item.setImageType(uriType);

		item.setLightMode(mode);

		item.setGroup(group);

		item.setIndexType(indexType);

		return item;
	}

    /**
     * Every entry uses group "sky", one asset file for both icon and image, MULTIPLY blending and
     * default alpha 220 within 0 to 255. The entries cover the seven border types in enum order.
     * Names must stay distinct, because getRes(String) returns the first match.
     */
    private void addFrameBorderData(List<FrameBorderRes> resList) 
    {
    	resList.add(initAssetItem("frame_01", "sky", "frame/frame_01.png", "frame/frame_01.png", LocationType.ASSERT,LightMode.MULTIPLY, 220, 0, 255, BorderInfo.BorderType.ONE_SINGLE));
        resList.add(initAssetItem("frame_02", "sky", "frame/frame_02.png", "frame/frame_02.png", LocationType.ASSERT,LightMode.MULTIPLY, 220, 0, 255, BorderInfo.BorderType.TWO_HORIZONTAL));
        resList.add(initAssetItem("frame_03", "sky", "frame/frame_03.png", "frame/frame_03.png", LocationType.ASSERT,LightMode.MULTIPLY, 220, 0, 255, BorderInfo.BorderType.TWO_VERTICAL));
        resList.add(initAssetItem("frame_04", "sky", "frame/frame_04.png", "frame/frame_04.png", LocationType.ASSERT,LightMode.MULTIPLY, 220, 0, 255, BorderInfo.BorderType.THREE_HORIZONTAL));
        resList.add(initAssetItem("frame_05", "sky", "frame/frame_05.png", "frame/frame_05.png", LocationType.ASSERT,LightMode.MULTIPLY, 220, 0, 255, BorderInfo.BorderType.THREE_VERTICAL));
        resList.add(initAssetItem("frame_06", "sky", "frame/frame_06.png", "frame/frame_06.png", LocationType.ASSERT,LightMode.MULTIPLY, 220, 0, 255, BorderInfo.BorderType.FOUR_SQUARE));
        resList.add(initAssetItem("frame_07", "sky", "frame/frame_07.png", "frame/frame_07.png", LocationType.ASSERT,LightMode.MULTIPLY, 220, 0, 255, BorderInfo.BorderType.NINE_SQUARE));

    }
}
