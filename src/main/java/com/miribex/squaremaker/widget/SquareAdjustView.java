/*
 * Hosts a photo-adjustment panel in which a GPUImageView previews the source bitmap through one
 * GPUImageFilterGroup, a mode bar picks which of fourteen adjustments the single 0–100 seek bar
 * drives, and OK and cancel buttons close the panel. Each slider move goes through
 * adjustOnProgressChange to a per-mode method that saves the progress, maps it through
 * GPUAdjustRange, and either updates the matching filter in the group or appends a new one, then
 * re-renders. On OK the whole group is run again over the source bitmap off-screen and the result
 * goes to the OnSquareFinishAdjustListener. Cancel, or OK with every slider at its default,
 * reports onAdjustBack instead. The preview and the OK result both depend on setSrcBitmap having
 * been called.
 */
package com.miribex.squaremaker.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.SeekBar;

import com.miribex.instafilter.GPUAdjust;
import com.miribex.instafilter.GPUAdjustRange;
import com.miribex.instafilter.GPUFilter;
import com.miribex.lib.filter.gpu.GPUImageView;
import com.miribex.lib.filter.gpu.adjust.GPUImageBrightnessFilter;
import com.miribex.lib.filter.gpu.adjust.GPUImageContrastFilter;
import com.miribex.lib.filter.gpu.adjust.GPUImageExposureFilter;
import com.miribex.lib.filter.gpu.adjust.GPUImageGammaFilter;
import com.miribex.lib.filter.gpu.adjust.GPUImageHighlightShadowFilter;
import com.miribex.lib.filter.gpu.adjust.GPUImageHueFilter;
import com.miribex.lib.filter.gpu.adjust.GPUImageRGBFilter;
import com.miribex.lib.filter.gpu.adjust.GPUImageSaturationFilter;
import com.miribex.lib.filter.gpu.adjust.GPUImageSharpenFilter;
import com.miribex.lib.filter.gpu.adjust.GPUImageWhiteBalanceFilter;
import com.miribex.lib.filter.gpu.father.GPUImageFilter;
import com.miribex.lib.filter.gpu.father.GPUImageFilterGroup;
import com.miribex.lib.filter.gpu.vignette.GPUImageVignetteFilter;
import com.miribex.lib.filter.listener.OnPostFilteredListener;
import com.miribex.lib.resource.view.ResImageLayout;
import com.miribex.squaremaker.R;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * State is held in fields: strengthfilter is the preview's filter chain, and one progress field
 * per mode remembers that mode's slider position so that switching modes can restore it.
 */
public class SquareAdjustView extends FrameLayout {

	Context mContext;

    /**
     * The preview's filter is strengthfilter from init onward, because every setFilter call in
     * this class passes that same group; the adjustWith methods rely on this when they cast
     * getFilter() back to a group.
     */
    private GPUImageView filtered;
    /**
     * The chain starts with a brightness filter at 0.0, and other filters are appended in the
     * order their modes are first moved. For example, moving saturation and then hue gives the
     * chain brightness, saturation, hue.
     */
    private GPUImageFilterGroup strengthfilter;

	
    private FrameLayout toolBarLayout;
    private AdjustModeBar adjustModeBar;
    private View bt_cancel,bt_ok;
    /**
     * One slider is shared by all modes. Its 0–100 value means whatever mCurrentAdjustType
     * currently selects.
     */
    private SeekBar percentSeekBar;
    
    /**
     * This is the bitmap the OK path filters. It is set to null once a distinct filtered result
     * has been handed to the listener.
     */
    private Bitmap srcBitmap;

    /**
     * Both constructors funnel into init, which inflates the layout and wires every child view, so
     * filtered and the buttons exist as soon as construction returns.
     */
    public SquareAdjustView(Context context) {
        super(context);
        init(context);
    }

    public SquareAdjustView(Context context,AttributeSet attrs) {
        super(context,attrs);
        mContext = context;
        init(context);

    }

    /**
     * Stores the bitmap the OK path filters and shows it in the preview through the current filter
     * chain.
     */
    public void setSrcBitmap(Bitmap bitmap) {
        srcBitmap = bitmap;

        filtered.setImage(srcBitmap);
    }

    /**
     * Inflates square_adjust with attachToRoot true, so findViewById on this view reaches the
     * children. It then installs the one-member filter group and hooks up the mode bar, the two
     * buttons and the slider, in that order.
     */
    private void init(Context context) {

        //Initial GPUImage
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.square_adjust, this, true);
        filtered  = (GPUImageView) findViewById(R.id.square_adjust_gpuimageview);

        // Seeding the group with a brightness filter means the brightness lookup in
        // adjustWithBrightnessProgressChange finds a member, so its append branch is not taken.
        List<GPUImageFilter> filters = new LinkedList<GPUImageFilter>();
        filters.add(new GPUImageBrightnessFilter(0.0f));
        strengthfilter = new GPUImageFilterGroup(filters);
        filtered.setFilter(strengthfilter);


        toolBarLayout = (FrameLayout)findViewById(R.id.square_adjust_toolbar);
        adjustModeBar=(AdjustModeBar)findViewById(R.id.square_adjust_ModeBar);
        adjustModeBar.loadAdapter();
        adjustModeBar.setItemClickListener(new ResImageLayout.OnItemClickListener() {

            @Override
            public void ItemClick(View vw, int id, String strMessage) {
                // mCurrentAdjustType is set before setProgress for a reason. SeekBar.setProgress
                // fires onProgressChanged when the value differs, and that callback must route the
                // saved value to the new mode's filter, not the old one. For example, leaving
                // brightness at 70 and picking hue (saved 0) results in
                // adjustWithHueProgressChange(0). If the saved value equals the current one, no
                // callback runs.
                switch (id) {
                    case AdjustModeBar.BRIGHTNESS:
                        mCurrentAdjustType = AdjustModeBar.BRIGHTNESS;
                        percentSeekBar.setProgress(mBrightnessProgress);
                        break;
                    case AdjustModeBar.CONTRAST:
                        mCurrentAdjustType = AdjustModeBar.CONTRAST;
                        percentSeekBar.setProgress(mContrastProgress);
                        break;
                    case AdjustModeBar.SATURATION:
                        mCurrentAdjustType = AdjustModeBar.SATURATION;
                        percentSeekBar.setProgress(mSaturationProgress);
                        break;
                    case AdjustModeBar.EXPOSURE:
                        mCurrentAdjustType = AdjustModeBar.EXPOSURE;
                        percentSeekBar.setProgress(mExposureProgress);
                        break;
                    case AdjustModeBar.TEMPERATURE:
                        mCurrentAdjustType = AdjustModeBar.TEMPERATURE;
                        percentSeekBar.setProgress(mTemperatureProgress);
                        break;
                    case AdjustModeBar.SHARPEN:
                        mCurrentAdjustType = AdjustModeBar.SHARPEN;
                        percentSeekBar.setProgress(mSharpenProgress);
                        break;
                    case AdjustModeBar.GAMMA:
                        mCurrentAdjustType = AdjustModeBar.GAMMA;
                        percentSeekBar.setProgress(mGammaProgress);
                        break;
                    case AdjustModeBar.HUE:
                        mCurrentAdjustType = AdjustModeBar.HUE;
                        percentSeekBar.setProgress(mHueProgress);
                        break;
                    case AdjustModeBar.SHADOW:
                        mCurrentAdjustType = AdjustModeBar.SHADOW;
                        percentSeekBar.setProgress(mShadowProgress);
                        break;
                    case AdjustModeBar.HIGHLIGHT:
                        mCurrentAdjustType = AdjustModeBar.HIGHLIGHT;
                        percentSeekBar.setProgress(mHighlightProgress);
                        break;
                    case AdjustModeBar.RCHANNEL:
                        mCurrentAdjustType = AdjustModeBar.RCHANNEL;
                        percentSeekBar.setProgress(mRProgress);
                        break;
                    case AdjustModeBar.GCHANNEL:
                        mCurrentAdjustType = AdjustModeBar.GCHANNEL;
                        percentSeekBar.setProgress(mGProgress);
                        break;
                    case AdjustModeBar.BCHANNEL:
                        mCurrentAdjustType = AdjustModeBar.BCHANNEL;
                        percentSeekBar.setProgress(mBProgress);
                        break;
                    case AdjustModeBar.VIGNEETE:
                        mCurrentAdjustType = AdjustModeBar.VIGNEETE;
                        percentSeekBar.setProgress(mVigProgress);
                        break;
                    default:
                        break;
                }
            }
        });
        bt_cancel = findViewById(R.id.square_adjust_Cancel);
        bt_cancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                
            	// The GL preview is paused before the panel is reported closed.
            	filtered.onPause();
            	
				if (adjustModeBar != null)
					adjustModeBar.dispose();
				
				// The listener is optional here; with none set, cancel only pauses the preview and
				// disposes the mode bar.
				if (mListener != null)
					mListener.onAdjustBack();

                try {
                    finalize();
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        });

        bt_ok = findViewById(R.id.square_adjust_Accept);
        bt_ok.setOnClickListener(new OnClickListener(){

            @Override
            public void onClick(View v) {
                // All OK logic, including the 50 ms deferral, lives in adjustOnOkClick.
                adjustOnOkClick();
            }
        });

        percentSeekBar = (SeekBar) findViewById(R.id.square_adjust_seekBarAdjust);
        // Max 100 matches the 0–100 progress fields. The initial 50 is set before the change
        // listener is attached, so no filter update runs during init.
        percentSeekBar.setMax(100);
        percentSeekBar.setProgress(50);
        percentSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // This runs for user drags and also for the setProgress calls made by mode
                // switches. Both paths go through the same dispatcher.
                adjustOnProgressChange(progress);
            }
        });
    }

    /**
     * onAdjustFinish receives the filtered bitmap when OK produces a result distinct from the
     * source. onAdjustBack is sent by cancel, including the cancel click that an unchanged OK
     * triggers.
     */
    public static interface OnSquareFinishAdjustListener {
        void onAdjustFinish(Bitmap bitmap);
        void onAdjustBack();
    }

    public  OnSquareFinishAdjustListener mListener;
    public void setOnSquareFinishAdjustListener(OnSquareFinishAdjustListener listener) {
        mListener = listener;
    }
    /**
     * The mode the slider currently drives. It starts on brightness, which matches the slider's
     * initial 50 and mBrightnessProgress.
     */
    private int mCurrentAdjustType = AdjustModeBar.BRIGHTNESS;
    /**
     * These are the saved slider positions, each 0–100. Their initial values are exactly what
     * adjustOnOkClick compares against to decide that nothing changed: 50 for most modes, and 0
     * for hue, shadow, highlight and vignette.
     */
    private int mBrightnessProgress = 50;
    private int mContrastProgress = 50;
    private int mSaturationProgress = 50;
    private int mExposureProgress = 50;
    private int mTemperatureProgress = 50;
    private int mSharpenProgress = 50;
    private int mGammaProgress = 50;
    private int mHueProgress = 0;
    private int mShadowProgress = 0;
    private int mHighlightProgress = 0;
    private int mRProgress = 50;
    private int mGProgress = 50;
    private int mBProgress = 50;
    private int mVigProgress = 0;
    /**
     * Holds the last slider value of whichever mode was active. The adjustOn...Result methods read
     * it through adjustGetProgressValue.
     */
    private int curPercent = 50;
    /**
     * Records the raw value, then dispatches to the active mode's adjustWith method. An unknown
     * mode only updates curPercent.
     */
    protected void adjustOnProgressChange(int progress) {
        curPercent = progress;
        switch (mCurrentAdjustType) {
            case AdjustModeBar.BRIGHTNESS:
                adjustWithBrightnessProgressChange(progress);
                break;
            case AdjustModeBar.CONTRAST:
                adjustWithConstrastProgressChange(progress);
                break;
            case AdjustModeBar.SATURATION:
                adjustWithSaturationProgressChange(progress);
                break;
            case AdjustModeBar.EXPOSURE:
                adjustWithExposureProgressChange(progress);
                break;
            case AdjustModeBar.TEMPERATURE:
                adjustWithTemperatureProgressChange(progress);
                break;
            case AdjustModeBar.SHARPEN:
                adjustWithSharpenProgressChange(progress);
                break;
            case AdjustModeBar.GAMMA:
                adjustWithGammaProgressChange(progress);
                break;
            case AdjustModeBar.HUE:
                adjustWithHueProgressChange(progress);
                break;
            case AdjustModeBar.SHADOW:
                adjustWithShadowProgressChange(progress);
                break;
            case AdjustModeBar.HIGHLIGHT:
                adjustWithHighlightProgressChange(progress);
                break;
            case AdjustModeBar.RCHANNEL:
                adjustWithRProgressChange(progress);
                break;
            case AdjustModeBar.GCHANNEL:
                adjustWithGProgressChange(progress);
                break;
            case AdjustModeBar.BCHANNEL:
                adjustWithBProgressChange(progress);
                break;
            case AdjustModeBar.VIGNEETE:
                adjustWithVigneeteProgressChange(progress);
                break;
            default:
                break;
        }
    }
    /**
     * Returns curPercent widened to float. Callers cast it back to int, which is exact for 0–100.
     */
    private float adjustGetProgressValue() {
    	return curPercent;
    }
    /**
     * Pauses the preview first, then defers the decision by 50 ms. It then takes one of two exits:
     * the unchanged path, or a full off-screen render of the chain.
     */
    private void adjustOnOkClick() {

		filtered.onPause();
        
        // A no-argument Handler posts to the looper of the thread that built it, which is the UI
        // thread when this runs from a click.
        new Handler().postDelayed(new Runnable() {
            public void run() {

				// nothing changed: hand back the source and close
				if(mBrightnessProgress == 50
						&&mContrastProgress == 50
						&&mSaturationProgress == 50
						&&mExposureProgress == 50
						&&mTemperatureProgress == 50
						&&mSharpenProgress == 50
						&&mGammaProgress == 50
						&&mHueProgress == 0
						&&mShadowProgress == 0
						&&mHighlightProgress == 0
						&&mRProgress == 50
						&&mGProgress == 50
						&&mBProgress == 50
						&&mVigProgress == 0)
				{
					// Because the argument is srcBitmap itself, adjustFilteredToApp fails its
					// guard. It skips the listener, keeps srcBitmap, and only disposes the mode
					// bar.
					adjustFilteredToApp(srcBitmap);

					// The simulated cancel click pauses the preview again, disposes the bar and
					// sends onAdjustBack, so an unchanged OK looks like a cancel to the listener.
					bt_cancel.performClick();

					return;
				}
				// The source is rendered through the preview's own group, so the result carries
				// every adjustment in the chain's order, not just the active mode. The callback
				// forwards that bitmap to adjustFilteredToApp.
				GPUFilter.asyncFilterForFilter(srcBitmap, filtered.getFilter(), new OnPostFilteredListener() {
					@Override
					public void postFiltered(Bitmap item) {
						adjustFilteredToApp(item);
					}
				});
            }
        }, 50);
    }
    /**
     * A result is delivered only when it is a live bitmap distinct from the source and the source
     * is still held. Clearing srcBitmap afterwards makes any repeated delivery fail the guard. The
     * mode bar is disposed whether or not anything was delivered.
     */
    private void adjustFilteredToApp(Bitmap bmp) {

		if (bmp != null && srcBitmap != null && bmp != srcBitmap && !bmp.isRecycled()) {
			Bitmap bt=null;
			// The preview drops its image before the result leaves this view.
			filtered.setImage(bt);

			// This call has no null check, so a listener must be set before OK whenever a distinct
			// result can arrive.
			mListener.onAdjustFinish(bmp);

			srcBitmap = null;
		}

		if (adjustModeBar != null)
			adjustModeBar.dispose();

        try {
            finalize();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }


    //region AdjustResult
    protected void adjustOnBrightnessResult() {

        // This is a single-effect exit. After 50 ms it applies only brightness, at curPercent, to
        // srcBitmap via GPUAdjust, ignoring the rest of the chain.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                // curPercent is read when the runnable runs, not when it was posted. A slider move
                // within the 50 ms is therefore picked up.
                int progress = (int) adjustGetProgressValue();
                // Progress 50 hands back srcBitmap. adjustFilteredToApp does not forward that to
                // the listener and only disposes the mode bar.
                if (progress == 50) {
                	adjustFilteredToApp(srcBitmap);
                    return;
                }

                float realValue = GPUAdjustRange.getBrightnessRange(progress);
                GPUAdjust.filterBrightness(srcBitmap, realValue, new OnPostFilteredListener() {
                    @Override
                    public void postFiltered(Bitmap item) {
                        adjustFilteredToApp(item);
                    }
                });
            }
        }, 50);
    }
    /**
     * Follows the same shape as the brightness exit, with the contrast mapping and
     * GPUAdjust.filterContrast.
     */
    protected void adjustOnContrastResult() {

        new Handler().postDelayed(new Runnable() {
            public void run() {
                int progress = (int) adjustGetProgressValue();
                if (progress == 50) {
                	adjustFilteredToApp(srcBitmap);
                    return;
                }

                float realValue = GPUAdjustRange.getContrastRange(progress);
                GPUAdjust.filterContrast(srcBitmap, realValue, new OnPostFilteredListener() {
                    @Override
                    public void postFiltered(Bitmap item) {
                        adjustFilteredToApp(item);
                    }
                });
            }
        }, 50);
    }
    /**
     * Follows the same shape, with the saturation mapping and GPUAdjust.filterSaturation.
     */
    protected void adjustOnSaturationResult() {

        new Handler().postDelayed(new Runnable() {
            public void run() {
                int progress = (int) adjustGetProgressValue();
                if (progress == 50) {
                	adjustFilteredToApp(srcBitmap);
                    return;
                }

                float realValue = GPUAdjustRange.getSaturationRange(progress);
                GPUAdjust.filterSaturation(srcBitmap, realValue, new OnPostFilteredListener() {
                    @Override
                    public void postFiltered(Bitmap item) {
                        adjustFilteredToApp(item);
                    }
                });
            }
        }, 50);
    }
    /**
     * Follows the same shape, with the exposure mapping and GPUAdjust.filterExposure.
     */
    protected void adjustOnExposureResult() {

        new Handler().postDelayed(new Runnable() {
            public void run() {
                int progress = (int) adjustGetProgressValue();
                if (progress == 50) {
                	adjustFilteredToApp(srcBitmap);
                    return;
                }

                float realValue = GPUAdjustRange.getExposureRange(progress);
                GPUAdjust.filterExposure(srcBitmap, realValue, new OnPostFilteredListener() {
                    @Override
                    public void postFiltered(Bitmap item) {
                        adjustFilteredToApp(item);
                    }
                });
            }
        }, 50);
    }
    /**
     * The temperature exit goes through filterWhiteBalance and passes only the temperature value.
     */
    protected void adjustOnTemperatureResult() {

        new Handler().postDelayed(new Runnable() {
            public void run() {
                int progress = (int) adjustGetProgressValue();
                if (progress == 50) {
                	adjustFilteredToApp(srcBitmap);
                    return;
                }

                float realValue = GPUAdjustRange.getTemperatureRange(progress);
                GPUAdjust.filterWhiteBalance(srcBitmap, realValue, new OnPostFilteredListener() {
                    @Override
                    public void postFiltered(Bitmap item) {
                        adjustFilteredToApp(item);
                    }
                });
            }
        }, 50);
    }
    /**
     * Follows the same shape, with the sharpen mapping and GPUAdjust.filterSharpen.
     */
    protected void adjustOnSharpenResult() {

        new Handler().postDelayed(new Runnable() {
            public void run() {
                int progress = (int) adjustGetProgressValue();
                if (progress == 50) {
                	adjustFilteredToApp(srcBitmap);
                    return;
                }

                float realValue = GPUAdjustRange.getSharpenRange(progress);
                GPUAdjust.filterSharpen(srcBitmap, realValue, new OnPostFilteredListener() {
                    @Override
                    public void postFiltered(Bitmap item) {
                        adjustFilteredToApp(item);
                    }
                });
            }
        }, 50);
    }
    //endregion


    //region AdjustResult OnProgressChange
    protected void adjustWithBrightnessProgressChange(int progress){

        // The progress is saved before it is applied. The saved value feeds both mode-switch
        // restores and the unchanged check on OK.
        mBrightnessProgress = progress;
    	// GPUAdjustRange converts the 0–100 progress into the filter's own parameter scale.
    	float realValue = GPUAdjustRange.getBrightnessRange(progress);

        Boolean hasFilter = false;

        // The cast holds because the preview's filter is strengthfilter; installing any other
        // filter type would make it throw.
        GPUImageFilterGroup group = (GPUImageFilterGroup)filtered.getFilter();
        List<GPUImageFilter> filters = group.getFilters();
        // There is no break, so every brightness member in the chain gets the value. init's member
        // is found, so the append branch below does not run for brightness.
        for(Iterator iterator = filters.iterator(); iterator.hasNext(); ) {
            GPUImageFilter gpuImageFilter = (GPUImageFilter) iterator.next();
            if (gpuImageFilter instanceof GPUImageBrightnessFilter) {
                GPUImageBrightnessFilter filter = (GPUImageBrightnessFilter)gpuImageFilter;
                filter.setBrightness(realValue);
                hasFilter = true;
            }
        }

        // setFilter is called again only after the chain has grown. When an existing member's
        // value changes, requestRender alone redraws.
        if (!hasFilter) {
            strengthfilter.addFilter(new GPUImageBrightnessFilter(realValue));
            filtered.setFilter(strengthfilter);
        }

     
        filtered.requestRender();
    }
    /**
     * Uses the same find-or-append pattern as brightness. The first contrast move appends a
     * contrast filter at the end of the chain, so chain order follows the order in which modes are
     * first moved.
     */
    protected void adjustWithConstrastProgressChange(int progress){
        mContrastProgress = progress;
    	float realValue = GPUAdjustRange.getContrastRange(progress);

        Boolean hasFilter = false;

        GPUImageFilterGroup group = (GPUImageFilterGroup)filtered.getFilter();
        List<GPUImageFilter> filters = group.getFilters();
        for(Iterator iterator = filters.iterator(); iterator.hasNext(); ) {
            GPUImageFilter gpuImageFilter = (GPUImageFilter) iterator.next();
            if (gpuImageFilter instanceof GPUImageContrastFilter) {
                GPUImageContrastFilter filter = (GPUImageContrastFilter)gpuImageFilter;
                filter.setContrast(realValue);
                hasFilter = true;
            }
        }

        if (!hasFilter) {
            strengthfilter.addFilter(new GPUImageContrastFilter(realValue));
            filtered.setFilter(strengthfilter);
        }

        filtered.requestRender();

    }
    /**
     * The first saturation move appends its filter; later moves only call setSaturation on it.
     */
    protected void adjustWithSaturationProgressChange(int progress){
        mSaturationProgress = progress;
    	float realValue = GPUAdjustRange.getSaturationRange(progress);

        Boolean hasFilter = false;

        GPUImageFilterGroup group = (GPUImageFilterGroup)filtered.getFilter();
        List<GPUImageFilter> filters = group.getFilters();
        for(Iterator iterator = filters.iterator(); iterator.hasNext(); ) {
            GPUImageFilter gpuImageFilter = (GPUImageFilter) iterator.next();
            if (gpuImageFilter instanceof GPUImageSaturationFilter) {
                GPUImageSaturationFilter filter = (GPUImageSaturationFilter)gpuImageFilter;
                filter.setSaturation(realValue);
                hasFilter = true;
            }
        }

        if (!hasFilter) {
            strengthfilter.addFilter(new GPUImageSaturationFilter(realValue));
            filtered.setFilter(strengthfilter);
        }

     
        filtered.requestRender();
    }
    protected void adjustWithExposureProgressChange(int progress){
        mExposureProgress = progress;
    	float realValue = GPUAdjustRange.getExposureRange(progress);

        Boolean hasFilter = false;

        GPUImageFilterGroup group = (GPUImageFilterGroup)filtered.getFilter();
        List<GPUImageFilter> filters = group.getFilters();
        for(Iterator iterator = filters.iterator(); iterator.hasNext(); ) {
            GPUImageFilter gpuImageFilter = (GPUImageFilter) iterator.next();
            if (gpuImageFilter instanceof GPUImageExposureFilter) {
                GPUImageExposureFilter filter = (GPUImageExposureFilter)gpuImageFilter;
                filter.setExposure(realValue);
                hasFilter = true;
            }
        }

        if (!hasFilter) {
            strengthfilter.addFilter(new GPUImageExposureFilter(realValue));
            filtered.setFilter(strengthfilter);
        }

     
        filtered.requestRender();
    }
    /**
     * Looks up a GPUImageWhiteBalanceFilter and changes only its temperature through
     * setTemperature.
     */
    protected void adjustWithTemperatureProgressChange(int progress){
        mTemperatureProgress = progress;
    	float realValue = GPUAdjustRange.getTemperatureRange(progress);

        Boolean hasFilter = false;

        GPUImageFilterGroup group = (GPUImageFilterGroup)filtered.getFilter();
        List<GPUImageFilter> filters = group.getFilters();
        for(Iterator iterator = filters.iterator(); iterator.hasNext(); ) {
            GPUImageFilter gpuImageFilter = (GPUImageFilter) iterator.next();
            if (gpuImageFilter instanceof GPUImageWhiteBalanceFilter) {
                GPUImageWhiteBalanceFilter filter = (GPUImageWhiteBalanceFilter)gpuImageFilter;
                filter.setTemperature(realValue);
                hasFilter = true;
            }
        }

        if (!hasFilter) {
            // Only the temperature follows the slider, as in adjustOnTemperatureResult; the tint
            // stays 0.
            strengthfilter.addFilter(new GPUImageWhiteBalanceFilter(realValue, 0.0f));
            filtered.setFilter(strengthfilter);
        }

     
        filtered.requestRender();
    }
    /**
     * The first sharpen move appends its filter; later moves only call setSharpness on it.
     */
    protected void adjustWithSharpenProgressChange(int progress){
        mSharpenProgress = progress;
    	float realValue = GPUAdjustRange.getSharpenRange(progress);

        Boolean hasFilter = false;

        GPUImageFilterGroup group = (GPUImageFilterGroup)filtered.getFilter();
        List<GPUImageFilter> filters = group.getFilters();
        for(Iterator iterator = filters.iterator(); iterator.hasNext(); ) {
            GPUImageFilter gpuImageFilter = (GPUImageFilter) iterator.next();
            if (gpuImageFilter instanceof GPUImageSharpenFilter) {
                GPUImageSharpenFilter filter = (GPUImageSharpenFilter)gpuImageFilter;
                filter.setSharpness(realValue);
                hasFilter = true;
            }
        }

        if (!hasFilter) {
            strengthfilter.addFilter(new GPUImageSharpenFilter(realValue));
            filtered.setFilter(strengthfilter);

        }

     
        filtered.requestRender();
    }
    /**
     * The first gamma move appends its filter; later moves only call setGamma on it.
     */
    protected void adjustWithGammaProgressChange(int progress){
        mGammaProgress = progress;
    	float realValue = GPUAdjustRange.getGammaRange(progress);

        Boolean hasFilter = false;

        GPUImageFilterGroup group = (GPUImageFilterGroup)filtered.getFilter();
        List<GPUImageFilter> filters = group.getFilters();
        for(Iterator iterator = filters.iterator(); iterator.hasNext(); ) {
            GPUImageFilter gpuImageFilter = (GPUImageFilter) iterator.next();
            if (gpuImageFilter instanceof GPUImageGammaFilter) {
                GPUImageGammaFilter filter = (GPUImageGammaFilter)gpuImageFilter;
                filter.setGamma(realValue);
                hasFilter = true;
            }
        }

        if (!hasFilter) {
            strengthfilter.addFilter(new GPUImageGammaFilter(realValue));
            filtered.setFilter(strengthfilter);

        }

     
        filtered.requestRender();
    }
    /**
     * Hue's saved default is 0, not 50, so the unchanged check on OK expects 0 for this mode.
     */
    protected void adjustWithHueProgressChange(int progress){
        mHueProgress = progress;
    	float realValue = GPUAdjustRange.getHueRange(progress);

        Boolean hasFilter = false;

        GPUImageFilterGroup group = (GPUImageFilterGroup)filtered.getFilter();
        List<GPUImageFilter> filters = group.getFilters();
        for(Iterator iterator = filters.iterator(); iterator.hasNext(); ) {
            GPUImageFilter gpuImageFilter = (GPUImageFilter) iterator.next();
            if (gpuImageFilter instanceof GPUImageHueFilter) {
                GPUImageHueFilter filter = (GPUImageHueFilter)gpuImageFilter;
                filter.setHue(realValue);
                hasFilter = true;
            }
        }

        if (!hasFilter) {
            strengthfilter.addFilter(new GPUImageHueFilter(realValue));
            filtered.setFilter(strengthfilter);
        }

     
        filtered.requestRender();
    }
    /**
     * Shadow and highlight share one GPUImageHighlightShadowFilter, since each lookup matches that
     * class. If shadow moves first, it creates the filter with the slider value as the first
     * argument and 1.0 as the second. Later shadow moves only call setShadows.
     */
    protected void adjustWithShadowProgressChange(int progress){
        mShadowProgress = progress;
    	float realValue = GPUAdjustRange.getShadowRange(progress);

        Boolean hasFilter = false;

        GPUImageFilterGroup group = (GPUImageFilterGroup)filtered.getFilter();
        List<GPUImageFilter> filters = group.getFilters();
        for(Iterator iterator = filters.iterator(); iterator.hasNext(); ) {
            GPUImageFilter gpuImageFilter = (GPUImageFilter) iterator.next();
            if (gpuImageFilter instanceof GPUImageHighlightShadowFilter) {
                GPUImageHighlightShadowFilter filter = (GPUImageHighlightShadowFilter)gpuImageFilter;
                filter.setShadows(realValue);
                hasFilter = true;
            }
        }

        if (!hasFilter) {
            strengthfilter.addFilter(new GPUImageHighlightShadowFilter(realValue, 1.0f));
            filtered.setFilter(strengthfilter);

        }

     
        filtered.requestRender();
    }
    /**
     * If highlight moves first, it creates the shared filter with 0.0 as the first argument and
     * the slider value as the second. A filter already made by the shadow path is reused, and only
     * setHighlights changes.
     */
    protected void adjustWithHighlightProgressChange(int progress){
        mHighlightProgress = progress;
    	float realValue = GPUAdjustRange.getHighlightRange(progress);

        Boolean hasFilter = false;

        GPUImageFilterGroup group = (GPUImageFilterGroup)filtered.getFilter();
        List<GPUImageFilter> filters = group.getFilters();
        for(Iterator iterator = filters.iterator(); iterator.hasNext(); ) {
            GPUImageFilter gpuImageFilter = (GPUImageFilter) iterator.next();
            if (gpuImageFilter instanceof GPUImageHighlightShadowFilter) {
                GPUImageHighlightShadowFilter filter = (GPUImageHighlightShadowFilter)gpuImageFilter;
                filter.setHighlights(realValue);
                hasFilter = true;
            }
        }

        if (!hasFilter) {
            strengthfilter.addFilter(new GPUImageHighlightShadowFilter(0.0f, realValue));
            filtered.setFilter(strengthfilter);
        }

     
        filtered.requestRender();
    }
    /**
     * One GPUImageRGBFilter serves all three channel modes. The channel that moves first creates
     * it with 1.0 in the other two positions. For example, G first at progress p gives (1.0,
     * getGRange(p), 1.0). Later R, G or B moves replace only their own channel.
     */
    protected void adjustWithRProgressChange(int progress){
        mRProgress = progress;
        float realValue = GPUAdjustRange.getRRange(progress);

        Boolean hasFilter = false;

        GPUImageFilterGroup group = (GPUImageFilterGroup)filtered.getFilter();
        List<GPUImageFilter> filters = group.getFilters();
        for(Iterator iterator = filters.iterator(); iterator.hasNext(); ) {
            GPUImageFilter gpuImageFilter = (GPUImageFilter) iterator.next();
            if (gpuImageFilter instanceof GPUImageRGBFilter) {
                GPUImageRGBFilter filter = (GPUImageRGBFilter)gpuImageFilter;
                filter.setRed(realValue);
                hasFilter = true;
            }
        }

        if (!hasFilter) {
            strengthfilter.addFilter(new GPUImageRGBFilter(realValue,1.0f,1.0f));
            filtered.setFilter(strengthfilter);
        }

     
        filtered.requestRender();
    }
    /**
     * The green channel writes through setGreen into the same shared RGB filter the red and blue
     * modes use.
     */
    protected void adjustWithGProgressChange(int progress){
        mGProgress = progress;
        float realValue = GPUAdjustRange.getGRange(progress);

        Boolean hasFilter = false;

        GPUImageFilterGroup group = (GPUImageFilterGroup)filtered.getFilter();
        List<GPUImageFilter> filters = group.getFilters();
        for(Iterator iterator = filters.iterator(); iterator.hasNext(); ) {
            GPUImageFilter gpuImageFilter = (GPUImageFilter) iterator.next();
            if (gpuImageFilter instanceof GPUImageRGBFilter) {
                GPUImageRGBFilter filter = (GPUImageRGBFilter)gpuImageFilter;
                filter.setGreen(realValue);
                hasFilter = true;
            }
        }

        if (!hasFilter) {
            strengthfilter.addFilter(new GPUImageRGBFilter(1.0f,realValue,1.0f));
            filtered.setFilter(strengthfilter);

        }

     
        filtered.requestRender();
    }
    /**
     * The blue channel writes through setBlue into that shared RGB filter. Its default of 50 is
     * part of the unchanged check on OK.
     */
    protected void adjustWithBProgressChange(int progress){
        mBProgress = progress;
        float realValue = GPUAdjustRange.getBRange(progress);

        Boolean hasFilter = false;

        GPUImageFilterGroup group = (GPUImageFilterGroup)filtered.getFilter();
        List<GPUImageFilter> filters = group.getFilters();
        for(Iterator iterator = filters.iterator(); iterator.hasNext(); ) {
            GPUImageFilter gpuImageFilter = (GPUImageFilter) iterator.next();
            if (gpuImageFilter instanceof GPUImageRGBFilter) {
                GPUImageRGBFilter filter = (GPUImageRGBFilter)gpuImageFilter;
                filter.setBlue(realValue);
                hasFilter = true;
            }
        }

        if (!hasFilter) {
            strengthfilter.addFilter(new GPUImageRGBFilter(1.0f,1.0f,realValue));
            filtered.setFilter(strengthfilter);

        }

     
        filtered.requestRender();
    }
    /**
     * The vignette filter is built with its no-argument constructor, and only its start is driven
     * by the slider. Every other vignette setting keeps the filter's own values, and the saved
     * default for this mode is 0.
     */
    protected void adjustWithVigneeteProgressChange(int progress){
        mVigProgress = progress;
        float realValue = GPUAdjustRange.getVigneeteRange(progress);

        Boolean hasFilter = false;

        GPUImageFilterGroup group = (GPUImageFilterGroup)filtered.getFilter();
        List<GPUImageFilter> filters = group.getFilters();
        for(Iterator iterator = filters.iterator(); iterator.hasNext(); ) {
            GPUImageFilter gpuImageFilter = (GPUImageFilter) iterator.next();
            if (gpuImageFilter instanceof GPUImageVignetteFilter) {
                GPUImageVignetteFilter filter = (GPUImageVignetteFilter)gpuImageFilter;
                filter.setVignetteStart(realValue);
                hasFilter = true;
            }
        }

        if (!hasFilter) {

            GPUImageVignetteFilter filter = new GPUImageVignetteFilter();

            filter.setVignetteStart(realValue);

            strengthfilter.addFilter(filter);
            filtered.setFilter(strengthfilter);
        }

     
        filtered.requestRender();
    }
    //endregion
}
