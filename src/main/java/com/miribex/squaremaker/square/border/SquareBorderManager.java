/*
 * Builds a fixed catalogue of eleven border resources once, in the constructor, and serves them by
 * position or by name through the WBManager methods. Entry b00 carries only an icon and zero
 * insets. Entries b01 to b10 each point to nine asset images under border/borderNN/ (icon, four
 * edges, four corners) and take their four inset values from row NN-1 of borderArray. The list is
 * only filled during construction, so its order and size stay fixed afterwards and positions
 * handed out by getRes(int) stay valid.
 */
package com.miribex.squaremaker.square.border;

import android.content.Context;

import com.miribex.lib.resource.WBImageRes;
import com.miribex.lib.resource.WBRes;
import com.miribex.lib.resource.manager.WBManager;
import com.miribex.squaremaker.square.border.EResType;
import com.miribex.squaremaker.square.border.TBorderRes;

import java.util.ArrayList;
import java.util.List;

public class SquareBorderManager implements WBManager{
    /**
     * Holds the borders in construction order, so position 0 is b00 and position k is border bk
     * for k from 1 to 10.
     */
    List<TBorderRes> resList = new ArrayList<TBorderRes>();
    
    /**
     * One row per numbered border: row k-1 gives px1, py1, px2, py2 for border bk, so row 0
     * {20,30,20,30} belongs to b01. A row added here is only read if the loop below is extended to
     * match, and a loop bound past the row count would throw ArrayIndexOutOfBoundsException.
     */
    public static final int borderArray[][] = new int[][] {
        {20,30,20,30}, 
        {14,14,14,14}, 
        {8,8,8,8},
        {10,4,10,4},
        {4,4,4,4},
        {15,15,15,15},
        {40,40,40,40},
        {80,70,80,70},
        {28,28,28,28},
        {30,30,30,30},
    };
    
	public SquareBorderManager(Context context){
        TBorderRes tr;
        // The first entry uses empty strings for every edge and corner path and zero insets, so it
        // has an icon but no image parts.
        tr = borderresItem(context, "b00", "border/border00/icon.png"
                , ""
                , ""
                , ""
                , ""
                , ""
                , ""
                , ""
                , ""
                , 0, 0
	                , 0 ,0
                        );
        resList.add(tr);
	        // The zero prefix pads single-digit numbers, giving ids such as b01 and folders such
	        // as border/border01/.
	        String prefix = "0";
	        String resIds = prefix+String.valueOf(1);
	        int px1 = borderArray[0][0];
	        int py1 = borderArray[0][1];
	        int px2 = borderArray[0][2];
	        int py2 = borderArray[0][3];
        tr = borderresItem(context, "b"+resIds,
                "border/border"+resIds+"/icon.png",
                "border/border"+resIds+"/l.png",
                "border/border"+resIds+"/r.png",
                "border/border"+resIds+"/t.png",
                "border/border"+resIds+"/b.png",
                "border/border"+resIds+"/l-t.png",
                "border/border"+resIds+"/r-t.png",
                "border/border"+resIds+"/l-b.png",
                "border/border"+resIds+"/r-b.png", px1,py1,px2,py2);
        resList.add(tr);
        
        resIds = prefix + String.valueOf(2);
        px1 = borderArray[1][0];
        py1 = borderArray[1][1];
        px2 = borderArray[1][2];
        py2 = borderArray[1][3];
        tr = borderresItem(context, "b"+resIds,
                "border/border"+resIds+"/icon.png",
                "border/border"+resIds+"/l.png",
                "border/border"+resIds+"/r.png",
                "border/border"+resIds+"/t.png",
                "border/border"+resIds+"/b.png",
                "border/border"+resIds+"/l-t.png",
                "border/border"+resIds+"/r-t.png",
                "border/border"+resIds+"/l-b.png",
                "border/border"+resIds+"/r-b.png", px1,py1,px2,py2);
        resList.add(tr);
        
        // From here on the row index is derived as cnt-1, the same rule the loop below uses.
        int cnt = 3;
        resIds = prefix + String.valueOf(cnt);
        px1 = borderArray[cnt-1][0];
        py1 = borderArray[cnt-1][1];
        px2 = borderArray[cnt-1][2];
        py2 = borderArray[cnt-1][3];
        tr = borderresItem(context, "b"+resIds,
                "border/border"+resIds+"/icon.png",
                "border/border"+resIds+"/l.png",
                "border/border"+resIds+"/r.png",
                "border/border"+resIds+"/t.png",
                "border/border"+resIds+"/b.png",
                "border/border"+resIds+"/l-t.png",
                "border/border"+resIds+"/r-t.png",
                "border/border"+resIds+"/l-b.png",
                "border/border"+resIds+"/r-b.png", px1,py1,px2,py2);
        resList.add(tr);
        
        // Covers borders 4 to 10, resetting the prefix on each pass so that 10 gets no padding.
        // For i=4 the id is b04, the folder is border/border04/ and the insets are {10,4,10,4}
        // from row 3; for i=10 the id is b10 with row 9 {30,30,30,30}.
        for(int i=4;i<=10;i++){
            prefix = "";
            if(i<10) prefix = "0";
            resIds = prefix + String.valueOf(i);
            px1 = borderArray[i-1][0];
            py1 = borderArray[i-1][1];
            px2 = borderArray[i-1][2];
            py2 = borderArray[i-1][3];
            tr = borderresItem(context, "b"+resIds,
                    "border/border"+resIds+"/icon.png",
                    "border/border"+resIds+"/l.png",
                    "border/border"+resIds+"/r.png",
                    "border/border"+resIds+"/t.png",
                    "border/border"+resIds+"/b.png",
                    "border/border"+resIds+"/l-t.png",
                    "border/border"+resIds+"/r-t.png",
                    "border/border"+resIds+"/l-b.png",
                    "border/border"+resIds+"/r-b.png", px1,py1,px2,py2);
            resList.add(tr);
        }
    }

	
	/**
	 * Builds a plain image resource with the given name and icon path, marking the icon as located
	 * in assets.
	 */
	protected WBImageRes initAssetItem(String name, WBImageRes.FitType type,
			String iconName) {
		WBImageRes item = new WBImageRes();
		item.setName(name);
		item.setIconFileName(iconName);
		item.setIconType(WBRes.LocationType.ASSERT);
		return item;
	}
		
	@Override
	public int getCount() {
		return resList.size();
	}

	@Override
	public WBRes getRes(int pos) {
		// Indexes straight into the list, so pos must lie between 0 and getCount()-1.
		return resList.get(pos);
	}

	@Override
	public WBRes getRes(String name) {
		// Linear search that returns the first resource whose name equals the argument, or null
		// when none matches.
		WBRes res = null;
		for (int i = 0; i < resList.size(); i++) {
			WBRes r = resList.get(i);
			if (r.getName().compareTo(name) == 0) {
				res = r;
				break;
			}
		}
		return res;
	}

	@Override
	public boolean isRes(String name) {
		return false;
	}
	
	 /**
	  * Assembles one border resource. Icon and images are marked as asset-located, each of the
	  * eight part paths goes to the setter of the same position, and px1, py1, px2, py2 become the
	  * inner inset values.
	  */
	 private TBorderRes borderresItem(Context context, String name, String icon, String left, String right, String top,String bottom, 
             String leftTopCornor, String rightTopCornor, String leftBottomCornor, String rightBottomCornor, int px1, int py1, int px2, int py2)
		  {
		      TBorderRes border = new TBorderRes(context);
		      border.setResType(EResType.ASSET);
		      border.setName(name);
		      border.setIconFileName(icon);
		      border.setIconType(WBRes.LocationType.ASSERT);
		      border.setImageType(WBRes.LocationType.ASSERT);
		      
		      border.setLeftUri(left); 
		      border.setRightUri(right); 
		      border.setTopUri(top);
		      border.setBottomUri(bottom);
		      border.setLeftTopCornorUri(leftTopCornor);
		      border.setLeftBottomCornorUri(leftBottomCornor); 
		      border.setRightTopCornorUri(rightTopCornor); 
		      border.setRightBottomCornorUri(rightBottomCornor); 
		      border.setInnerPx(px1);
              border.setInnerPy(py1);
              border.setInnerPx2(px2);
              border.setInnerPy2(py2);
		      return border;
		 }
}
