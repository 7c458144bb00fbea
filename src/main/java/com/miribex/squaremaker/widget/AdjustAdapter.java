/*
 * Fills an image adapter with the adjustment tools shown in the editor, one entry per tool. Each
 * entry is a map with three keys: image holds a bitmap decoded from assets, imageSelAssetFile
 * holds the asset path of the selected-state image, and id holds the tool's integer id, which
 * click handlers use to tell the tools apart. Only seven of the declared ids get an entry:
 * brightness, contrast, saturation, exposure, temperature, sharpen and vignette.
 */
package com.miribex.squaremaker.widget;

import android.content.Context;
import android.graphics.Bitmap;

import com.miribex.lib.bitmap.BitmapUtil;
import com.miribex.lib.resource.adapter.ResImageAdapter;

import java.util.HashMap;
import java.util.Map;

public class AdjustAdapter extends ResImageAdapter {
    
    //Item id预定义
    public static final int BRIGHTNESS = 0xFF01;	//亮度
    public static final int CONTRAST = 0xFF02;	    //对比度
    public static final int SATURATION = 0xFF03;	//饱合度
    public static final int EXPOSURE = 0xFF04;	    //曝光
    public static final int TEMPERATURE = 0xFF05;	//色温
    public static final int SHARPEN = 0xFF06;	    //锐化
    public static final int HUE = 0xFF08;	        //色调 
    public static final int SHADOW = 0xFF09;	    //阴影 
    public static final int GAMMA = 0xFF07;	        //自然饱合度 
    
    /**
     * Of this group only VIGNEETE is added below; the others are declared without an entry.
     */
    public static final int HIGHLIGHT = 0xFF10;
    public static final int RCHANNEL = 0xFF11;
    public static final int GCHANNEL = 0xFF12;
    public static final int BCHANNEL = 0xFF13;
    public static final int VIGNEETE = 0xFF14;

    public AdjustAdapter(Context context)
    {
        super(context);
        
        Map<String, Object> map = new HashMap<String, Object>();
        // The normal-state icon is decoded immediately and stored as a bitmap, while the
        // selected-state icon is passed only as a path.
        Bitmap bmp = BitmapUtil.getImageFromAssetsFile(context.getResources(), "adjust/adjust_brightness1.png");
        map.put("image", bmp);
        map.put("imageSelAssetFile", "adjust/adjust_brightness2.png");
        map.put("id", BRIGHTNESS);
        addObject(map);
        
        map = new HashMap<String, Object>();
        bmp = BitmapUtil.getImageFromAssetsFile(context.getResources(), "adjust/adjust_contrast1.png");
        map.put("image", bmp);
        map.put("imageSelAssetFile", "adjust/adjust_contrast2.png");
        map.put("id", CONTRAST);
        addObject(map);
        
        
        map = new HashMap<String, Object>();
        bmp = BitmapUtil.getImageFromAssetsFile(context.getResources(), "adjust/adjust_saturation1.png");
        map.put("image", bmp);
        map.put("imageSelAssetFile", "adjust/adjust_saturation2.png");
        map.put("id", SATURATION);
        addObject(map);
        
        
        map = new HashMap<String, Object>();
        bmp = BitmapUtil.getImageFromAssetsFile(context.getResources(), "adjust/adjust_exposure1.png");
        map.put("image", bmp);
        map.put("imageSelAssetFile", "adjust/adjust_exposure2.png");
        map.put("id", EXPOSURE);
        addObject(map);
        
        
        map = new HashMap<String, Object>();
        bmp = BitmapUtil.getImageFromAssetsFile(context.getResources(), "adjust/adjust_temperature1.png");
        map.put("image", bmp);
        map.put("imageSelAssetFile", "adjust/adjust_temperature2.png");
        map.put("id", TEMPERATURE);
        addObject(map);
        
        
        map = new HashMap<String, Object>();
        bmp = BitmapUtil.getImageFromAssetsFile(context.getResources(), "adjust/adjust_sharpen1.png");
        map.put("image", bmp);
        map.put("imageSelAssetFile", "adjust/adjust_sharpen2.png");
        map.put("id", SHARPEN);
        addObject(map);
        
        // The vignette entry takes its id from the 0xFF10 group, so the ids of the listed tools
        // are not contiguous.
        map = new HashMap<String, Object>();
        bmp = BitmapUtil.getImageFromAssetsFile(context.getResources(), "adjust/adjust_vignette1.png");
        map.put("image", bmp);
        map.put("imageSelAssetFile", "adjust/adjust_vignette2.png");
        map.put("id", VIGNEETE);
        addObject(map);
        
    }
}
