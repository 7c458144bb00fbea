/*
 * A frame overlay resource that adds a blend mode, alpha range, group and border layout type to
 * the name, icon and image kept by WBImageRes. toGpuFilterRes turns it into a GPUFilterRes whose
 * blend filter matches the LightMode, so the frame can be drawn as a GPU blend.
 */
package com.miribex.squaremaker.Border.Resource;

import android.content.Context;

import com.miribex.instafilter.resource.GPUFilterRes;
import com.miribex.lib.filter.gpu.GPUFilterType;
import com.miribex.lib.resource.WBImageRes;
import com.miribex.squaremaker.Border.BorderInfo;

public class FrameBorderRes  extends WBImageRes
{

	/**
	 * toGpuFilterRes maps each constant to the GPUFilterType blend of the same kind.
	 */
	public enum LightMode
	{
		MULTIPLY,//r*g
		SCREEN, //1-(1-r)(1-g)
		OVERLAY,//2r*g (g<0.5)
		LIGHTEN,
		DARKEN,
		BLEND_HARD_LIGHT,
		BLEND_SOFT_LIGHT,
		LINEAR_BURN,
		COLOR_BURN
	}

    /**
     * These defaults apply when a builder sets no alpha range. The setters store values as given.
     */
    private int defaultAlpha = 255;
    private int minAlpha = 20;
    private int maxAlpha = 255;
	/**
	 * Stays null until setLightMode is called. In that case toGpuFilterRes sets no filter type.
	 */
	private LightMode mode;
    private String group;
	/**
	 * Resources built without a border type count as a single-cell layout.
	 */
	private BorderInfo.BorderType indexType = BorderInfo.BorderType.ONE_SINGLE;

	public BorderInfo.BorderType getIndexType() {
		return indexType;
	}

	public void setIndexType(BorderInfo.BorderType indexType) {
		this.indexType = indexType;
	}

	public LightMode getLightMode() {
		return mode;
	}
	public void setLightMode(LightMode mode) {
		this.mode = mode;
	}
    public int getDefaultAlpha() {
        return defaultAlpha;
    }
    public void setDefaultAlpha(int defaultAlpha) {
        this.defaultAlpha = defaultAlpha;
    }
    public int getMinAlpha() {
        return minAlpha;
    }
    public void setMinAlpha(int minAlpha) {
        this.minAlpha = minAlpha;
    }
    public int getMaxAlpha() {
        return maxAlpha;
    }
    public void setMaxAlpha(int maxAlpha) {
        this.maxAlpha = maxAlpha;
    }
    public String getGroup() {
        return group;
    }
    public void setGroup(String group) {
        this.group = group;
    }


    /**
     * Copies the name, icon file name and image file name. It sets both locations to asset
     * whatever the source's types were, and does not copy alpha, group or border type. All nine
     * LightMode constants have a branch. For example, MULTIPLY becomes BLEND_MULTIPLY, and a null
     * mode leaves the filter type unset.
     */
    public static GPUFilterRes toGpuFilterRes(Context context, FrameBorderRes lightRes) 
    {
    	GPUFilterRes res = new GPUFilterRes();

		res.setContext(context);
		res.setName(lightRes.getName());
    	res.setIconFileName(lightRes.getIconFileName());
		res.setIconType(LocationType.ASSERT);

    	res.setImageFileName(lightRes.getImageFileName());
		res.setImageType(LocationType.ASSERT);

		if(lightRes.getLightMode()==LightMode.BLEND_HARD_LIGHT)
			res.setFilterType(GPUFilterType.BLEND_HARD_LIGHT);
		else if(lightRes.getLightMode()==LightMode.BLEND_SOFT_LIGHT)
			res.setFilterType(GPUFilterType.BLEND_SOFT_LIGHT);
		else if(lightRes.getLightMode()==LightMode.MULTIPLY)
			res.setFilterType(GPUFilterType.BLEND_MULTIPLY);
		else if(lightRes.getLightMode()==LightMode.SCREEN)
			res.setFilterType(GPUFilterType.BLEND_SCREEN);
		else if (lightRes.getLightMode()==LightMode.OVERLAY)
			res.setFilterType(GPUFilterType.BLEND_OVERLAY);
		else if(lightRes.getLightMode()==LightMode.LIGHTEN)
			res.setFilterType(GPUFilterType.BLEND_LIGHTEN);
		else if(lightRes.getLightMode()==LightMode.DARKEN)
			res.setFilterType(GPUFilterType.BLEND_DARKEN);
		else if(lightRes.getLightMode()==LightMode.LINEAR_BURN)
			res.setFilterType(GPUFilterType.BLEND_LINEAR_BURN);
		else if(lightRes.getLightMode()==LightMode.COLOR_BURN)
			res.setFilterType(GPUFilterType.BLEND_COLOR_BURN);

		return res;
	}
}
