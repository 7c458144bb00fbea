/*
 * Runs the square-picture editor. It loads the picture named by the intent into a SizeView whose
 * height is set to the screen width, and lets tool buttons change the square's background, frame,
 * shadow, geometry and text before the result is saved or shared. Most tool taps first clear the
 * bottom toolbar and restore the button icons, then either toggle their own bar or seek bar in the
 * toolbar or apply an effect directly; resetSquarePicContent then re-fits the picture area around
 * whatever the toolbar holds. Shared flags track which background-style effect is active, whether
 * anything changed since the last save (isChangeEffect) and whether a saved file is current
 * (isSaved), while isUsedEffect collects effect usage for analytics. Sharing renders the composed
 * square plus the text layer into filteredBmp and hands this activity to ShareDialog as its
 * ShareFunctionInterface, and save outcomes come back through mHandler.
 */
package com.miribex.squaremaker.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader.TileMode;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.Toast;

import com.miribex.instatextview.online.OnlineInstaTextView;
import com.miribex.instatextview.textview.AndroidBug5497Workaround;
import com.miribex.lib.activity.FragmentActivityTemplate;
import com.miribex.lib.bitmap.AsyncBitmapCropExecute;
import com.miribex.lib.bitmap.BitmapCrop;
import com.miribex.lib.bitmap.OnBitmapCropListener;
import com.miribex.squaremaker.bitmap.output.save.SaveDIR;
import com.miribex.squaremaker.bitmap.output.save.SaveDoneListener;
import com.miribex.squaremaker.bitmap.output.save.SaveToSD;
import com.miribex.lib.filter.cpu.normal.FastBlurFilter;
import com.miribex.lib.onlinestore.activity.OnlineBgStoreActivity;
import com.miribex.lib.resource.WBColorRes;
import com.miribex.lib.resource.WBImageRes;
import com.miribex.lib.resource.WBImageRes.FitType;
import com.miribex.lib.resource.WBRes;
import com.miribex.lib.resource.WBRes.LocationType;
import com.miribex.lib.sysutillib.ScreenInfoUtil;
import com.miribex.lib.widget.colorgradient.ColorGradientDialogView;
import com.miribex.lib.widget.listener.OnColorChangedListener;
import com.miribex.squaremaker.R;
import com.miribex.squaremaker.application.SquareMakerApplication;
import com.miribex.squaremaker.share.ShareDialog;
import com.miribex.squaremaker.share.ShareFunctionInterface;
import com.miribex.squaremaker.view.OnFinishedProcessListener;
import com.miribex.squaremaker.view.SizeView;
import com.miribex.squaremaker.widget.AsyncMosaicProcess;
import com.miribex.squaremaker.widget.AsyncMosaicProcess.OnMosaicProcessFinishListener;
import com.miribex.squaremaker.widget.SquareAdjustView;
import com.miribex.squaremaker.widget.SquareAdjustView.OnSquareFinishAdjustListener;
import com.miribex.squaremaker.widget.SquareBorderBarView;
import com.miribex.squaremaker.widget.SquareBorderBarView.OnSquareBorderChangedListener;
import com.miribex.squaremaker.widget.SquareEditBarView;
import com.miribex.squaremaker.widget.SquareEditBarView.OnSizeEditBarViewListener;
import com.miribex.squaremaker.widget.bg.BgRes;
import com.miribex.squaremaker.widget.bg.GradientRes;
import com.miribex.squaremaker.widget.bg.ViewbgBar;
import com.miribex.squaremaker.widget.bg.ViewbgBar.OnBgChangedListener;
import com.miribex.squaremaker.widget.label.OnlineISInstaTextView;
import com.flurry.android.FlurryAgent;

import it.sephiroth.android.library.imagezoom.ImageViewTouchBase;

import java.io.File;
import java.util.HashMap;

/**
 * Serves as the color listener for solid-color backgrounds and as the ShareFunctionInterface
 * passed to each ShareDialog, so the save and share callbacks near the end of the class read this
 * activity's bitmaps and flags.
 */
public class SquareActivity extends FragmentActivityTemplate implements
        OnColorChangedListener, ShareFunctionInterface {

    /**
     * Effects counted for analytics. Apart from CLEANALLEFFECT, which clears every flag, each
     * value owns one slot of isUsedEffect in declaration order, from ADJUSTEFFECT at 0 to
     * MOSAICEFFECT at 10. Adding a value therefore needs a larger array plus a new case in
     * setUsedEffectRecord and a new check in RecordEffectUsed.
     */
    enum UsedEffectType {
        CLEANALLEFFECT, ADJUSTEFFECT, COLORFULBACKGROUNDEFFECT, EDITEFFECT, FILLSCALEEFFECT, FRAMEEFFECT, FROSTEDGLASSEFFECT, GRADIENTEFFECT, SHADOWNEFFECT, STRAWEFFECT, TEXTEFFECT, MOSAICEFFECT;
    }

    /**
     * Intent extra key under which the caller passes the Uri of the picture to edit; onCreate
     * reads it with getParcelableExtra.
     */
    private static final String SELECTPICTUREPATH = "SelectPicturePath";
    /**
     * Message codes handled by mHandler; they are compared in a single switch, so each must be
     * distinct.
     */
    private static final int SAVESUCCESS = 17;
    private static final int SAVESUCCESS_SHARE = 18;
    private static final int SAVEFAILURE = 19;
    private static final int ISSAVED = 20;
    private static final int RESHARE = 21;

    protected static final String TAG = "SquareMaker";

    /**
     * The square editing view; the tools call into it to change the background, border, shadow,
     * zoom and rotation, and the share path asks it for the composed bitmap.
     */
    private SizeView effectView;
    private SquareEditBarView sizeEditBar;
    private SeekBar blurSeekBar;
    private SeekBar mosaicSeekBar;
    /**
     * Current picture: set by onCropFinish, replaced by the result of the adjust tool (which
     * recycles the old one), and the fallback for bgBitmap, filteredBmp and the share result.
     */
    private Bitmap srcBitmap;
    /**
     * Source for the blur and mosaic backgrounds. When null or recycled it is re-pointed at
     * srcBitmap, so it normally refers to the same bitmap as srcBitmap rather than holding its own
     * copy.
     */
    private Bitmap bgBitmap;
    /**
     * Composed square built when sharing; saveShareSaveBitmapToLocal may point it at srcBitmap for
     * the length of one save.
     */
    private Bitmap filteredBmp;
    private OnlineInstaTextView instaTextView;
    /**
     * Decoded icons for the straw, frosted-glass and mosaic buttons; each is recycled before its
     * replacement is decoded, so at most one decoded copy per button is held.
     */
    private Bitmap straw_bitmap;
    private Bitmap frosted_glass_bitmap;
    private Bitmap mosaic_bitmap;
    private boolean fited = false;
    /**
     * One usage flag per UsedEffectType value except CLEANALLEFFECT, read by RecordEffectUsed when
     * sharing; indexes are fixed in setUsedEffectRecord.
     */
    boolean[] isUsedEffect = new boolean[11];
    ColorGradientDialogView colorGradientView;
    AlertDialog colorGradientDialog;
    private ViewbgBar mViewbgBar;
    private FrameLayout mColorBar;
    /**
     * Last blur seek-bar position on a 0..100 scale. It outlives the seek bar, so a rebuilt blur
     * bar starts where the user left it. The default 20 gives ratio 0.2 and blur radius (int)(55 *
     * 0.2) = 11.
     */
    private int mBlurProgress = 20;
    /**
     * Whether the effect view is in straw mode; code that changes it also passes the new value to
     * effectView.setStrawable so the flag and the view agree.
     */
    boolean isStrawing = false;
    /**
     * Toggle state of the background-style tools. Choosing one of them clears the others, and
     * isUsedGlassEffect and isUsedShadownEffect decide whether the next tap on their buttons turns
     * the effect on or off.
     */
    private boolean isUsedStrawEffect = false;
    private boolean isUsedColorfulbgEffect = false;
    private boolean isUsedGradientEffect = false;
    private boolean isUsedGlassEffect = false;
    private boolean isUsedShadownEffect = false;
    /**
     * Set when the background store is opened or returns result code 257; onResume then rebuilds
     * the background bar and clears the flag.
     */
    private boolean updatebgBarFlag = false;
    /**
     * Path of the last successful save, shown in the ISSAVED toast and turned into a file Uri for
     * sharing while nothing has changed since that save.
     */
    private String mSaveFilePath;

    /**
     * Guards the one-time 0.98 zoom done by the frosted-glass, mosaic and straw tools. It is true
     * for non-square pictures and after that zoom has been applied; initView and the fill button
     * clear it.
     */
    private boolean isEffectZoom = false;
    /**
     * Full height of the picture area when no tool bar squeezes it: screen height minus top bar,
     * tool strip and ad banner. Tools that shrink the area restore it from this value.
     */
    private int pic_content_height = 0;
    private FrameLayout toolbar;
    SquareBorderBarView mBorderBarView;

    /**
     * True when the on-screen result may differ from the last saved file. Saving clears it at the
     * start; a failed save and any edit set it again. initView sets it true, so the first save
     * always writes a file.
     */
    private boolean isChangeEffect = false;
    /**
     * Running product of the zoom factors applied by the edit bar's zoom-in and zoom-out items,
     * starting at 1.0; it decides which factor the next tap applies.
     */
    private float currentScale = 1.0f;

    /**
     * True after a save succeeded and before anything changed; a true value makes the next save
     * report the earlier path instead of writing again.
     */
    private boolean isSaved = false;

    @SuppressLint("InlinedApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature must run before setContentView, so the title-less full-screen
        // window is set up before the layout is inflated.
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_square);

        Intent intent = getIntent();
        Uri fileUri = (Uri) intent.getParcelableExtra(SELECTPICTUREPATH);
        // The cropped bitmap reaches the activity only through onCropFinish, which uses
        // effectView; effectView is assigned in initView, so the listener must fire after initView
        // has run.
        AsyncBitmapCropExecute.asyncBitmapCrop(this, fileUri,
                1200, new OnBitmapCropListener() {
                    @Override
                    public void onBitmapCropFinish(Bitmap bmp) {
                        onCropFinish(bmp);
                    }
                });

        initView();
        // Without ads the banner collapses to zero height and the sizes computed in initView are
        // recomputed for the larger free space.
        if (!SysConfig.isShowAd) {
            onWithOutAdInit();
        }
    }

    /**
     * Recomputes the layout for ad-free mode. The banner height is zeroed first, so every later
     * sum that adds or subtracts the banner height uses 0. The toolbar is then lifted just above
     * the tool strip, the picture area grows by the former banner height, and pic_content_height
     * is refreshed because resetToolbar, resetSquarePicContent and the background bar restore and
     * measure against it.
     */
    private void onWithOutAdInit() {
        // 设置广告模块高度是0
        LinearLayout.LayoutParams adlp = (LinearLayout.LayoutParams) findViewById(
                R.id.square_ad_banner).getLayoutParams();
        adlp.height = 0;

        // 调整工具栏位置
        RelativeLayout.LayoutParams rp = (RelativeLayout.LayoutParams) findViewById(
                R.id.square_toolbar).getLayoutParams();
        rp.bottomMargin = findViewById(R.id.squareTools).getLayoutParams().height
                + findViewById(R.id.square_ad_banner).getLayoutParams().height;

        // 调整图片和特效区的高度，
        findViewById(R.id.square_pic_content).getLayoutParams().height = ScreenInfoUtil
                .screenHeight(this)
                - findViewById(R.id.square_topbar).getLayoutParams().height
                - findViewById(R.id.squareTools).getLayoutParams().height
                - findViewById(R.id.square_ad_banner).getLayoutParams().height;
        // Stored after the assignment above so that restoring the picture area elsewhere brings
        // back this ad-free height rather than the one computed in initView.
        pic_content_height = findViewById(R.id.square_pic_content)
                .getLayoutParams().height;

        // Keeps the picture view as tall as the screen is wide; resetSquarePicContent and
        // initViewbgBar both measure free space as the picture area height minus this screen
        // width.
        findViewById(R.id.squareImageView).getLayoutParams().height = ScreenInfoUtil
                .screenWidth(this);
    }

    /**
     * Adopts the cropped picture as srcBitmap and shows it. A null result leaves the view empty
     * and srcBitmap null, which the share button reports with a toast. Any non-square picture,
     * e.g. 1200x900, sets isEffectZoom, so later background tools skip their extra 0.98 zoom.
     */
    void onCropFinish(Bitmap bmp) {
        srcBitmap = bmp;
        if (srcBitmap != null) {
            effectView.setPictureImageBitmap(srcBitmap);
            if (srcBitmap.getWidth() != srcBitmap.getHeight())
                isEffectZoom = true;
            Log.i(TAG, "srcBitmap width:" + srcBitmap.getWidth() + " height:"
                    + srcBitmap.getHeight());
        }
    }

    /**
     * Wires each tool button to its listener, sizes the picture area and the text layer, and
     * resets the effect flags. isChangeEffect is set true here so the first save writes a file.
     */
    private void initView() {
        findViewById(R.id.square_back).setOnClickListener(
                new BtnBackOnClickListener());
        findViewById(R.id.square_share).setOnClickListener(
                new BtnShareOnClickListener());

        findViewById(R.id.square_fill_container).setOnClickListener(
                new BtnFillScaleEffectOnClickListener());
        findViewById(R.id.square_colorfulbg_container).setOnClickListener(
                new BtnColorfulBgEffectOnClickListener());
        findViewById(R.id.square_frosted_glass_container)
                .setOnClickListener(new BtnFrostedGlassEffectOnClickListener());
        findViewById(R.id.square_shadown_container).setOnClickListener(
                new BtnShadownEffectOnClickListener());
        findViewById(R.id.square_straw_container).setOnClickListener(
                new BtnStrawEffectOnClickListener());
        findViewById(R.id.square_mosaic_container).setOnClickListener(
                new BtnMosaicEffectOnClickListener());
        findViewById(R.id.square_gradient_container).setOnClickListener(new BtnGradientEffectOnClickListener());
        findViewById(R.id.square_edit_container).setOnClickListener(new BtnEditEffectOnClickListener());
        findViewById(R.id.square_frame_container).setOnClickListener(new BtnFrameEffectOnClickListener());
        findViewById(R.id.square_text_container).setOnClickListener(new BtnTextEffectOnClickListener());
        findViewById(R.id.square_src_container).setOnClickListener(new BtnSrcEffectOnClickListener());
        findViewById(R.id.square_basic_container).setOnClickListener(new BtnBasicEffectOnClickListener());
        findViewById(R.id.square_adjust_container).setOnClickListener(new BtnAdjustEffectOnClickListener());

        // The picture area gets the vertical space left between the top bar, the tool strip and
        // the ad banner; for a 1280-pixel-high screen with bars of 100, 150 and 100 pixels this is
        // 930.
        findViewById(R.id.square_pic_content).getLayoutParams().height = ScreenInfoUtil
                .screenHeight(this)
                - findViewById(R.id.square_topbar).getLayoutParams().height
                - findViewById(R.id.squareTools).getLayoutParams().height
                - findViewById(R.id.square_ad_banner).getLayoutParams().height;
        pic_content_height = findViewById(R.id.square_pic_content)
                .getLayoutParams().height;
        findViewById(R.id.squareImageView).getLayoutParams().height = ScreenInfoUtil
                .screenWidth(this);

        mColorBar = (FrameLayout) findViewById(R.id.square_color_bar);
        toolbar = (FrameLayout) findViewById(R.id.square_toolbar);

        instaTextView = (OnlineISInstaTextView) findViewById(R.id.square_instatextview);
        // Applied before the text view is sized, so the activity's content resizing is adjusted
        // while the keyboard is shown for text entry.
        AndroidBug5497Workaround.assistActivity(this);
        // Top offset of the text layer, 60dp or 80dp in pad mode, converted to pixels; the layer
        // is then a screen-width square starting there, e.g. 120 px on a 720-wide screen gives
        // RectF(0, 120, 720, 840).
        int topDp = 60;
        if (SysConfig.isPadScreenMode(this))
            topDp = 80;
        int top = ScreenInfoUtil.dip2px(this, topDp);
        int width = ScreenInfoUtil.screenWidth(this);
        instaTextView.setTextSize(new RectF(0, top, width, top + width));

        effectView = (SizeView) findViewById(R.id.squareImageView);
        effectView.setSizeRotationEnable(true);
        effectView.setSizeScaleEnable(true);
        // Rotation and scaling are enabled on the view before its background is first drawn.
        effectView.updateSquareBackground();

        // Starts with every background-style effect off and straw mode off, matching the fresh
        // view.
        isUsedGlassEffect = false;
        isUsedShadownEffect = false;
        isUsedStrawEffect = false;
        isUsedColorfulbgEffect = false;
        isUsedGradientEffect = false;
        isStrawing = false;
        isChangeEffect = true;
        isEffectZoom = false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a result code of 257 marks the background bar for rebuilding; onActivityResult runs
        // before onResume, which performs the rebuild.
        if (resultCode == 257) {
            updatebgBarFlag = true;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        findViewById(R.id.square_adjust_view).setVisibility(View.INVISIBLE);
        if (mViewbgBar != null) {
            mColorBar.removeAllViews();
            mViewbgBar.dispose();
            mViewbgBar = null;
        }
        if (updatebgBarFlag) {
            initViewbgBar();
            updatebgBarFlag = false;
            mColorBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Recycles only a non-null bitmap that is not yet recycled, so repeated calls on the same
     * bitmap have no further effect.
     */
    private void recycleBitmap(Bitmap bmp) {
        if (bmp != null && !bmp.isRecycled()) {
            bmp.recycle();
        }
    }

    private void releaseImage(ImageView iv) {
        if (iv != null) {
            BitmapDrawable bDrawable = (BitmapDrawable) iv.getDrawable();
            if (bDrawable != null) {
                iv.setBackgroundResource(0);
                bDrawable.setCallback(null);
                Bitmap bitmap = bDrawable.getBitmap();
                if (bitmap != null && !bitmap.isRecycled())
                    bitmap.recycle();
                iv.setImageBitmap(null);
            }
        }

    }

    @Override
    protected void onDestroy() {
        recycleBitmap(frosted_glass_bitmap);
        recycleBitmap(straw_bitmap);
        recycleBitmap(mosaic_bitmap);

        bgBitmap = null;
        if (bgBitmap != null && bgBitmap != srcBitmap) {
            recycleBitmap(bgBitmap);
        }

        if (SquareMakerApplication.isSwapRecycle() && srcBitmap != null) {
            recycleBitmap(srcBitmap);
        }

        // srcBitmap is reused to hold the application's swap bitmap; the application's reference
        // is cleared before recycling so the application no longer returns a bitmap that is about
        // to be recycled.
        srcBitmap = SquareMakerApplication.getSwapBitmap();
        if (srcBitmap != null) {
            SquareMakerApplication.setSwapBitmap(null);
            recycleBitmap(srcBitmap);
        }

        recycleBitmap(filteredBmp);

        if (mViewbgBar != null) {
            mColorBar.removeAllViews();
            mViewbgBar.dispose();
            mViewbgBar = null;
            mColorBar.setVisibility(View.INVISIBLE);
        }

        // Emptying the toolbar detaches the border, edit and seek bars before their references are
        // dropped below.
        toolbar.removeAllViews();
        if (mBorderBarView != null) {
            mBorderBarView.dispose();
            mBorderBarView = null;
        }

        if (blurSeekBar != null) {
            blurSeekBar.destroyDrawingCache();
            blurSeekBar = null;
        }

        if (sizeEditBar != null) {
            sizeEditBar = null;
        }

        if (effectView != null) {
            // Straw mode is switched off after resetClear so the view does not keep it.
            effectView.resetClear();
            isStrawing = false;
            effectView.setStrawable(isStrawing);
        }

        if (instaTextView != null) {
            instaTextView.dispose();
            instaTextView = null;
        }

        System.gc();
        super.onDestroy();
    }

    private void fitView() {
    }

    private void resetBarViewStats() {
        if (mBorderBarView != null) {
            mBorderBarView.dispose();
            toolbar.removeView(mBorderBarView);
            mBorderBarView = null;
        }
    }

    /**
     * Returns the bottom toolbar to empty: removes all children, drops the blur seek bar, restores
     * the picture area to pic_content_height if a tool had shrunk it, and releases the border,
     * edit and mosaic bars, so the next tap on their buttons builds them again. The background bar
     * held in mColorBar is left alone.
     */
    private void resetToolbar(boolean isCleanView) {
        toolbar.removeAllViews();
        resetBlurSeekBar();

        if (findViewById(R.id.square_pic_content).getLayoutParams().height != pic_content_height) {

            findViewById(R.id.square_pic_content).getLayoutParams().height = pic_content_height;
            // Editing LayoutParams.height in place does not trigger a layout pass by itself, so a
            // layout is requested for the new height to take effect.
            findViewById(R.id.squareImageView).requestLayout();
        }

        if (mBorderBarView != null) {
            mBorderBarView.dispose();
            mBorderBarView = null;
        }

        if (sizeEditBar != null) {
            sizeEditBar = null;
        }

        if (mosaicSeekBar != null) {
            mosaicSeekBar.destroyDrawingCache();
            mosaicSeekBar = null;
        }
    }

    @SuppressWarnings("unused")
    private void resetToolBarExcept(int exceptId) {
        toolbar.removeAllViews();

        if (mBorderBarView != null) {
            mBorderBarView.dispose();
            mBorderBarView = null;
        }

        if (sizeEditBar != null) {
            sizeEditBar = null;
        }

        resetBlurSeekBar();
        if (mViewbgBar != null) {
            mColorBar.removeAllViews();
            mViewbgBar.dispose();
            mViewbgBar = null;
        }

    }

    @Override
    protected void onPause() {
        if (mViewbgBar != null) {
            mColorBar.removeAllViews();
            mViewbgBar.dispose();
            mViewbgBar = null;
            mColorBar.setVisibility(View.INVISIBLE);
        }

        toolbar.removeAllViews();

        if (mBorderBarView != null) {
            mBorderBarView.dispose();
            mBorderBarView = null;
        }

        if (blurSeekBar != null) {
            blurSeekBar.destroyDrawingCache();
            blurSeekBar = null;
        }

        if (sizeEditBar != null) {
            sizeEditBar = null;
        }

        System.gc();
        super.onPause();
    }

    /**
     * Asks before leaving. The positive button drops the blur source reference, clears the view
     * and all effect records, clears the application's swap bitmap, and recycles srcBitmap and
     * filteredBmp only when isSwapRecycle() is true, then finishes; the negative button only
     * closes the dialog.
     */
    class BtnBackOnClickListener implements OnClickListener {
        public void onClick(View v) {
            new AlertDialog.Builder(SquareActivity.this)
                    .setMessage(R.string.exit_prompt_new)
                    .setPositiveButton(R.string.exit_no_new,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                        int which) {
                                    bgBitmap = null;
                                    effectView.resetClear();
                                    setUsedEffectRecord(UsedEffectType.CLEANALLEFFECT);
                                    SquareMakerApplication.setSwapBitmap(null);
                                    if (SquareMakerApplication.isSwapRecycle()
                                            && srcBitmap != null) {
                                        if (!srcBitmap.isRecycled())
                                            srcBitmap.recycle();
                                        srcBitmap = null;
                                    }

                                    if (SquareMakerApplication.isSwapRecycle()
                                            && filteredBmp != null) {
                                        if (!filteredBmp.isRecycled())
                                            filteredBmp.recycle();
                                        filteredBmp = null;
                                    }
                                    System.gc();
                                    SquareActivity.this.finish();
                                }
                            })
                    .setNegativeButton(R.string.exit_yes_new, null).create()
                    .show();
        }
    }

    /**
     * Toggles the edit bar: a tap while the bar exists just empties the toolbar; otherwise the
     * toolbar is emptied, a new bar is built and docked at its bottom, and the picture area is
     * re-fitted around it.
     */
    class BtnEditEffectOnClickListener implements OnClickListener {

        @Override
        public void onClick(View v) {
            resetPressButton();
            isStrawing = false;
            effectView.setStrawable(isStrawing);
            if (sizeEditBar != null) {
                sizeEditBar = null;
                resetToolbar(true);
            } else {
                resetToolbar(true);
                if (sizeEditBar == null) {
                    sizeEditBar = new SquareEditBarView(SquareActivity.this);
                    sizeEditBar
                            .setOnSizeEditBarViewListener(new OnSizeEditBarViewListener() {

                                @Override
                                public void onSizeEditItemClick(int itemId) {
                                    try {
                                        // Analytics record keyed by the item id, e.g. item 3 sends
                                        // the pair "Edit_3" to "Edit_3"; any failure in logging is
                                        // ignored so the edit still happens.
                                        String str = "Edit_"
                                                + String.valueOf(itemId);
                                        HashMap<String, String> EditName = new HashMap<String, String>();
                                        EditName.put(str, str);
                                        FlurryAgent
                                                .logEvent("EditUse", EditName);
                                    } catch (Exception e) {
                                    }
                                    setUsedEffectRecord(UsedEffectType.EDITEFFECT);
                                    switch (itemId) {
                                    case SquareEditBarView.ZOOM:// 放大
                                        // Zoom-in: at a scale of 1 or more each tap multiplies by
                                        // 1.1 (1.0 to 1.1 to 1.21); below 0.95 it undoes one 0.9
                                        // step instead (0.9 back to 1.0). A scale from 0.95 up to
                                        // just under 1 takes neither branch.
                                        if (currentScale >= 1) {
                                            effectView.Zoom((float) 1.1);
                                            currentScale = currentScale * 1.1f;
                                        } else if (currentScale < 0.95f) {
                                            effectView
                                                    .Zoom((float) (1 / 0.9));
                                            currentScale = currentScale * 1.0f
                                                    / 0.9f;
                                        }

                                        break;
                                    case SquareEditBarView.NARROW:// 缩小
                                        // Zoom-out mirrors zoom-in: at 1 or below each tap
                                        // multiplies by 0.9 (1.0 to 0.9 to 0.81); above 1.05 it
                                        // undoes one 1.1 step (1.1 back to 1.0). A scale above 1
                                        // but not above 1.05 takes neither branch.
                                        if (currentScale <= 1) {
                                            effectView.Zoom(0.9f);
                                            currentScale = currentScale * 0.9f;
                                        } else if (currentScale > 1.05f) {
                                            effectView.Zoom((float) (1 / 1.1));
                                            currentScale = currentScale * 1.0f
                                                    / 1.1f;
                                        }

                                        break;
                                    case SquareEditBarView.RIGHT90:// 向右翻转
                                        effectView.setSizeRotation(90);
                                        break;
                                    case SquareEditBarView.LEFT90:// 向左翻转
                                        effectView.setSizeRotation(-90);
                                        break;
                                    case SquareEditBarView.MIRRORH:// 水平翻转
                                        effectView.setSizeReversal(180);
                                        break;
                                    case SquareEditBarView.MIRRORV:// 垂直翻转
                                        effectView.setSizeReversal(0);
                                        break;
                                    case SquareEditBarView.ORIGNIAL:// 复位
                                        effectView.setOrignial();
                                        break;
                                    }
                                    // Every item, including an id with no matching case, marks the
                                    // result as changed.
                                    isChangeEffect = true;
                                }

                                @Override
                                public void onSizeEditBarDisappear() {
                                    // Only the reference is dropped, so the next edit tap builds a
                                    // new bar.
                                    if (sizeEditBar != null)
                                        sizeEditBar = null;
                                }
                            });
                }

                // A newly built view has no layout params yet, so MATCH_PARENT by WRAP_CONTENT
                // params are created, and gravity docks the bar at the toolbar bottom.
                FrameLayout.LayoutParams lf = (FrameLayout.LayoutParams) sizeEditBar
                        .getLayoutParams();
                if (lf == null) {
                    lf = new FrameLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                }
                lf.gravity = Gravity.BOTTOM;
                // ViewGroup.addView throws when the child already has a parent, so the bar is
                // added only when it is not yet in the toolbar.
                int idx = toolbar.indexOfChild(sizeEditBar);
                if (idx < 0)
                    toolbar.addView(sizeEditBar, lf);
                // Re-fits the picture area now that the toolbar has content to measure.
                resetSquarePicContent();
            }
        }
    }

    class BtnShareOnClickListener implements OnClickListener {

        /**
         * Builds the shareable square and opens the share dialog. The picture area is restored and
         * all tool bars are closed first. The square side is the longer source side, e.g. 1200x900
         * gives 1200, so the output keeps the source resolution along that side. With no usable
         * source only a toast is shown.
         */
        @Override
        public void onClick(View v) {
            if (findViewById(R.id.square_pic_content).getLayoutParams().height != pic_content_height) {

                findViewById(R.id.square_pic_content).getLayoutParams().height = pic_content_height;
                findViewById(R.id.squareImageView).requestLayout();
            }

            mColorBar.setVisibility(View.INVISIBLE);
            resetToolbar(true);
            resetPressButton();
            if (srcBitmap != null && !srcBitmap.isRecycled()) {
                int squareSide = srcBitmap.getWidth() > srcBitmap.getHeight() ? srcBitmap
                        .getWidth() : srcBitmap.getHeight();
                filteredBmp = effectView.getSizeBitmap(squareSide);

                // The draw filter adds anti-aliasing and bitmap filtering to every draw on this
                // canvas, so stretching the text layer up to the square size stays smooth.
                Canvas fontCanvas = new Canvas(filteredBmp);
                fontCanvas.setDrawFilter(new PaintFlagsDrawFilter(0,
                        Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
                Bitmap fontBitmap = instaTextView.getResultBitmap();

                if (fontBitmap != null) {
                    // The text layer is stretched from its own size onto the whole square, so text
                    // placed over the on-screen square lands at the same relative position in the
                    // output.
                    fontCanvas.drawBitmap(
                            fontBitmap,
                            new Rect(0, 0, fontBitmap.getWidth(), fontBitmap
                                    .getHeight()),
                            new RectF(0, 0, filteredBmp.getWidth(), filteredBmp
                                    .getHeight()), null);
                    // The text bitmap is only needed for this draw, so it is recycled right after.
                    if (!fontBitmap.isRecycled())
                        fontBitmap.recycle();
                }
                // Usage flags are logged on each share, so effects still flagged are reported
                // again on a later share.
                RecordEffectUsed();
                ShareDialog dialog = new ShareDialog(SquareActivity.this,
                        SquareActivity.this);
                dialog.show();
            } else {
                Toast.makeText(getApplicationContext(),
                        "Bitmap is null", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Switches the picture between its two display types. The button icon is chosen from the type
     * in effect before changeDisplayType runs.
     */
    class BtnFillScaleEffectOnClickListener implements OnClickListener {

        @Override
        public void onClick(View v) {
            resetPressButton();
            resetToolbar(true);
            if (effectView.getDisplayType() == ImageViewTouchBase.DisplayType.FIT_TO_SCREEN)
                ((ImageView) findViewById(R.id.square_fill))
                        .setImageResource(R.drawable.btn_square_scale);
            else
                ((ImageView) findViewById(R.id.square_fill))
                        .setImageResource(R.drawable.btn_square_fill);

            effectView.changeDisplayType();
            isStrawing = false;
            isChangeEffect = true;
            // Re-derives isEffectZoom from the picture shape: false for a square picture, so the
            // next frosted-glass, mosaic or straw tap applies its 0.98 zoom again, and true for
            // any other shape.
            isEffectZoom = false;
            if (srcBitmap != null
                    && srcBitmap.getWidth() != srcBitmap.getHeight())
                isEffectZoom = true;

            isUsedGlassEffect = false;
            effectView.setStrawable(isStrawing);
            resetBlurSeekBar();
            setUsedEffectRecord(UsedEffectType.FILLSCALEEFFECT);
        }
    }

    /**
     * Toggles the border bar the same way the edit bar is toggled: a tap while it exists only
     * empties the toolbar, otherwise a new bar is built, docked at the bottom and the picture area
     * re-fitted.
     */
    class BtnFrameEffectOnClickListener implements OnClickListener {
        @Override
        public void onClick(View v) {
            resetPressButton();
            if (mBorderBarView != null) {
                resetToolbar(true);
            } else {
                resetToolbar(true);
                mBorderBarView = new SquareBorderBarView(SquareActivity.this);
                mBorderBarView
                        .setOnSquareBorderChangedListener(new OnSquareBorderChangedListener() {

                            @Override
                            public void onBorderChanged(WBRes res) {

                                // A null resource is ignored. Otherwise a progress dialog covers
                                // the border work; both outcomes dismiss it, but only success
                                // marks the result changed and records FRAMEEFFECT, while a
                                // failure is only logged.
                                if (res != null) {
                                    showProcessDialog();
                                    effectView
                                            .setBorder(
                                                    res,
                                                    new OnFinishedProcessListener() {

                                                        @Override
                                                        public void postFinished() {
                                                            isChangeEffect = true;
                                                            dismissProcessDialog();
                                                            setUsedEffectRecord(UsedEffectType.FRAMEEFFECT);
                                                        }

                                                        @Override
                                                        public void postException(
                                                                String errStr) {
                                                            Log.e(TAG, errStr);
                                                            dismissProcessDialog();
                                                        }

                                                    });
                                }
                            }

                        });

                FrameLayout.LayoutParams lf = (FrameLayout.LayoutParams) mBorderBarView
                        .getLayoutParams();
                if (lf == null) {
                    lf = new FrameLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                }
                lf.gravity = Gravity.BOTTOM;
                int idx = toolbar.indexOfChild(mBorderBarView);
                if (idx < 0)
                    toolbar.addView(mBorderBarView, lf);
                resetSquarePicContent();
            }
        }
    }

    /**
     * Opens the background bar above the tools after emptying the toolbar, and turns straw mode
     * and the glass flag off so a chosen background is not mixed with them.
     */
    class BtnColorfulBgEffectOnClickListener implements OnClickListener {

        @Override
        public void onClick(View v) {

            resetPressButton();
            resetToolbar(true);
            // The bar is built on first use; when it already exists initViewbgBar only replays its
            // slide-in animation and re-fits the picture area.
            initViewbgBar();
            mColorBar.setVisibility(View.VISIBLE);
            FlurryAgent.logEvent("SquareClickColorBgEffect");

            resetBlurSeekBar();
            isStrawing = false;
            effectView.setStrawable(isStrawing);
            isUsedGlassEffect = false;
        }

    }

    /**
     * Toggles the frosted-glass background. Turning it on applies the one-time 0.98 zoom if
     * needed, shows the blur seek bar with an immediate blur at mBlurProgress, marks the button
     * pressed and records the effect; turning it off removes the seek bar and re-fits the picture
     * area.
     */
    class BtnFrostedGlassEffectOnClickListener implements OnClickListener {

        @Override
        public void onClick(View v) {
            // resetToolbar also drops the blur seek bar, so the on branch always builds a fresh
            // one in setBlurSeekBar.
            resetToolbar(false);

            resetPressButton();
            isStrawing = false;
            effectView.setStrawable(isStrawing);

            if (!isUsedGlassEffect) {

                if (!isEffectZoom) {
                    effectView.Zoom(0.98f);
                    isEffectZoom = true;
                }

                isUsedGlassEffect = true;
                isUsedStrawEffect = false;
                isUsedColorfulbgEffect = false;
                isStrawing = false;
                isChangeEffect = true;

                FlurryAgent.logEvent("SquareClickFrostedGlassEffect");

                // Creates and docks the seek bar and blurs the background at once at the stored
                // strength.
                setBlurSeekBar();

                ((ImageView) findViewById(R.id.square_frosted_glass))
                        .setImageBitmap(null);
                // The view is cleared before the old icon is recycled so it never draws a recycled
                // bitmap; the pressed icon is then decoded and shown.
                recycleBitmap(frosted_glass_bitmap);
                frosted_glass_bitmap = BitmapFactory
                        .decodeResource(getResources(),
                                R.drawable.effect_frosted_glass_press);

                ((ImageView) findViewById(R.id.square_frosted_glass))
                        .setImageBitmap(frosted_glass_bitmap);

                resetSquarePicContent();

                setUsedEffectRecord(UsedEffectType.FROSTEDGLASSEFFECT);
            } else {
                isUsedGlassEffect = false;
                resetBlurSeekBar();
                resetSquarePicContent();
            }
        }
    }

    /**
     * Toggles the mosaic background by the presence of its seek bar: a tap while the bar exists
     * removes it, otherwise the bar is built, a size-4 mosaic is rendered at once, the effect is
     * recorded and the button shows its pressed icon.
     */
    class BtnMosaicEffectOnClickListener implements OnClickListener {

        @Override
        public void onClick(View v) {
            resetPressButton();
            if (mosaicSeekBar != null) {
                toolbar.removeAllViews();
                mosaicSeekBar.destroyDrawingCache();
                mosaicSeekBar = null;
            } else {
                resetToolbar(true);

                if (mosaicSeekBar == null) {
                    isStrawing = false;
                    effectView.setStrawable(isStrawing);
                    if (!isEffectZoom) {
                        effectView.Zoom(0.98f);
                        isEffectZoom = true;
                    }

                    isUsedGlassEffect = false;
                    isUsedStrawEffect = false;

                    mosaicSeekBar = new SeekBar(SquareActivity.this);
                    // Range 0..10 maps to mosaic cell sizes of (p + 1) * 2 pixels, 2 to 22. The
                    // progress first set from mBlurProgress is superseded by setProgress(1)
                    // further down.
                    mosaicSeekBar.setMax(10);
                    mosaicSeekBar.setProgress(mBlurProgress);
                    mosaicSeekBar.setThumb(getResources().getDrawable(
                            R.drawable.effect_frosted_glass_seekthumb));
                    mosaicSeekBar.setProgressDrawable(getResources()
                            .getDrawable(R.drawable.effect_frosted_glass_seekbar));

                    mosaicSeekBar
                            .setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

                                @Override
                                public void onStopTrackingTouch(SeekBar seekBar) {
                                    // The mosaic is rendered only when the finger lifts, e.g.
                                    // progress 4 gives cells of (4 + 1) * 2 = 10 pixels; the
                                    // progress dialog opened here is dismissed by
                                    // setMosaicBackground on every outcome.
                                    int size = seekBar.getProgress();
                                    showProcessDialog();
                                    setMosaicBackground((size + 1) * 2);
                                }

                                @Override
                                public void onStartTrackingTouch(SeekBar seekBar) {
                                }

                                @Override
                                public void onProgressChanged(SeekBar seekBar,
                                        int progress, boolean fromUser) {

                                }
                            });
                }
                FrameLayout.LayoutParams lf = (FrameLayout.LayoutParams) mosaicSeekBar
                        .getLayoutParams();
                if (lf == null) {
                    lf = new FrameLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                }
                lf.gravity = Gravity.CENTER;
                int idx = toolbar.indexOfChild(mosaicSeekBar);
                if (idx < 0)
                    toolbar.addView(mosaicSeekBar, lf);

                // Starts at progress 1 and renders the matching size (1 + 1) * 2 = 4 right away,
                // so the bar position and the picture agree.
                mosaicSeekBar.setProgress(1);
                setMosaicBackground(4);

                setUsedEffectRecord(UsedEffectType.MOSAICEFFECT);

                ((ImageView) findViewById(R.id.square_mosaic))
                        .setImageBitmap(null);
                recycleBitmap(mosaic_bitmap);
                mosaic_bitmap = BitmapFactory.decodeResource(getResources(),
                        R.drawable.square_mosaic_press);
                ((ImageView) findViewById(R.id.square_mosaic))
                        .setImageBitmap(mosaic_bitmap);

                resetSquarePicContent();

            }
        }
    }

    /**
     * Toggles a drop shadow: on passes 15 to setShadow and records the effect, off passes 0 and
     * clears the record. Either way the glass flag and straw mode are switched off and the result
     * is marked changed.
     */
    class BtnShadownEffectOnClickListener implements OnClickListener {

        @Override
        public void onClick(View v) {
            resetPressButton();
            resetToolbar(false);
            resetBlurSeekBar();

            if (!isUsedShadownEffect) {
                isUsedShadownEffect = true;
                effectView.setShadow(15);
                FlurryAgent.logEvent("SquareClickShadownEffect");
                setUsedEffectRecord(UsedEffectType.SHADOWNEFFECT);
            } else {
                isUsedShadownEffect = false;
                effectView.setShadow(0);
                setUsedEffectRecord(UsedEffectType.SHADOWNEFFECT, false);
            }

            isUsedGlassEffect = false;
            isChangeEffect = true;
            isStrawing = false;
            effectView.setStrawable(isStrawing);
        }
    }

    /**
     * Toggles straw mode. Turning it on marks the result changed, shows the pressed icon and
     * records the effect; turning it off records nothing. Both directions drop the blur seek bar
     * and redraw the view.
     */
    class BtnStrawEffectOnClickListener implements OnClickListener {

        @Override
        public void onClick(View v) {
            resetToolbar(false);

            resetPressButton();
            // resetPressButton above has already restored the normal icon, so turning straw off
            // leaves the button unpressed.
            isStrawing = !isStrawing;

            effectView.setStrawable(isStrawing);

            if (isStrawing) {
                isChangeEffect = true;
                ((ImageView) findViewById(R.id.square_straw))
                        .setImageBitmap(null);
                recycleBitmap(straw_bitmap);
                straw_bitmap = BitmapFactory.decodeResource(getResources(),
                        R.drawable.effect_straw_press);
                ((ImageView) findViewById(R.id.square_straw))
                        .setImageBitmap(straw_bitmap);
                setUsedEffectRecord(UsedEffectType.STRAWEFFECT);
            }

            resetBlurSeekBar();
            effectView.invalidate();

            // The analytics event is sent only while isUsedStrawEffect is false, which is the
            // first straw tap since another tool or the reset cleared that flag.
            if (!isUsedStrawEffect) {
                FlurryAgent.logEvent("SquareClickStrawEffect");
            }

            // Applies the one-time 0.98 zoom when the picture has not been zoomed for a background
            // effect yet.
            if (!isEffectZoom) {
                isEffectZoom = true;
                effectView.Zoom(0.98f);
            }

            isUsedStrawEffect = true;
            isUsedGlassEffect = false;
            isUsedColorfulbgEffect = false;
        }
    }

    /**
     * Adds a new text item over the picture. The text layer is bounded to the square the picture
     * occupies on screen: its top-left is the view's screen position and its side is the screen
     * width, e.g. a view at (0, 180) on a 720-wide screen gives RectF(0, 180, 720, 900).
     */
    class BtnTextEffectOnClickListener implements OnClickListener {

        @Override
        public void onClick(View v) {

            resetToolbar(true);
            resetPressButton();

            int[] location = new int[2];
            effectView.getLocationOnScreen(location);

            instaTextView.setShowSize(new RectF(location[0], location[1],
                    ScreenInfoUtil.screenWidth(SquareActivity.this), location[1]
                            + ScreenInfoUtil.screenWidth(SquareActivity.this)));
            resetBlurSeekBar();
            instaTextView.addText();
            isChangeEffect = true;
            setUsedEffectRecord(UsedEffectType.TEXTEFFECT);
        }
    }

    /**
     * Returns the picture to its original look: straw mode and shadow off, the view's own effects
     * reset, all background-style flags cleared and every usage record cleared.
     */
    class BtnSrcEffectOnClickListener implements OnClickListener {

        @Override
        public void onClick(View v) {

            resetToolbar(true);
            resetPressButton();
            isStrawing = false;
            effectView.setStrawable(isStrawing);
            effectView.setShadow(0);
            effectView.resetToOriEffect(null);
            isUsedShadownEffect = false;
            isUsedGlassEffect = false;
            isUsedStrawEffect = false;
            isUsedColorfulbgEffect = false;
            isChangeEffect = true;

            setUsedEffectRecord(UsedEffectType.CLEANALLEFFECT);
        }
    }

    class BtnBasicEffectOnClickListener implements OnClickListener {

        @Override
        public void onClick(View v) {
            // The sub-menu is inflated anew on each tap and placed in the emptied toolbar; its
            // three buttons reuse the frosted-glass, shadow and straw listeners.
            View view = LayoutInflater.from(SquareActivity.this).inflate(
                    R.layout.square_basic_sub_menu, null);
            resetPressButton();
            resetToolbar(true);
            toolbar.addView(view);
            view.findViewById(R.id.square_frosted_glass).setOnClickListener(
                    new BtnFrostedGlassEffectOnClickListener());
            view.findViewById(R.id.square_shadown).setOnClickListener(
                    new BtnShadownEffectOnClickListener());
            view.findViewById(R.id.square_straw).setOnClickListener(
                    new BtnStrawEffectOnClickListener());
            resetSquarePicContent();
        }
    }

    /**
     * Fits the toolbar and picture area together. It measures the toolbar's natural height, then
     * compares it with the free space d = pic_content_height minus the screen width, which is the
     * space left around the square picture. Example with d = 280: a 100 px toolbar fits in half of
     * d, giving margin (140 - 100) / 2 = 20; a 200 px toolbar does not, but fits in d, so the
     * picture area shrinks by 200 and the margin is (280 - 200) / 4 = 20; a 300 px toolbar gets
     * margin 0.
     */
    private void resetSquarePicContent() {
        // resize squarepiccontent
        int w = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        int h = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);

        // Measuring with UNSPECIFIED specs gives the height the toolbar's current children want,
        // whatever its present layout size.
        findViewById(R.id.square_toolbar).measure(w, h);
        int height = findViewById(R.id.square_toolbar).getMeasuredHeight();
        findViewById(R.id.square_toolbar).getMeasuredWidth();

        RelativeLayout.LayoutParams lf = (RelativeLayout.LayoutParams) findViewById(
                R.id.square_toolbar).getLayoutParams();

        int Bottommargin;
        if ((pic_content_height - ScreenInfoUtil.screenWidth(this)) / 2 > height) {
            Bottommargin = ((pic_content_height - ScreenInfoUtil
                    .screenWidth(this)) / 2 - height) / 2;
            lf.bottomMargin = Bottommargin;
        } else if (pic_content_height - ScreenInfoUtil.screenWidth(this) > height) {
            findViewById(R.id.square_pic_content).getLayoutParams().height = pic_content_height
                    - height;
            findViewById(R.id.squareImageView).requestLayout();
            Bottommargin = (pic_content_height
                    - ScreenInfoUtil.screenWidth(this) - height) / 4;
        } else {
            Bottommargin = 0;
        }

        // The final margin also clears the tool strip and ad banner beneath the toolbar, so the
        // toolbar always sits above them; this value replaces any margin set in the first branch.
        Bottommargin = findViewById(R.id.squareTools).getLayoutParams().height
                + Bottommargin
                + findViewById(R.id.square_ad_banner).getLayoutParams().height;

        lf.bottomMargin = Bottommargin;
    }

    /**
     * Opens the adjust panel over the picture with a new SquareAdjustView working on the current
     * source. A finished adjustment replaces the picture, recycling the old source when a new
     * bitmap comes back, and closes the panel; going back only closes it.
     */
    class BtnAdjustEffectOnClickListener implements OnClickListener {

        @Override
        public void onClick(View v) {
            resetPressButton();
            resetToolbar(true);
            isStrawing = false;
            effectView.setStrawable(isStrawing);
            findViewById(R.id.square_adjust_view).setVisibility(View.VISIBLE);
            SquareAdjustView adjustView = new SquareAdjustView(
                    SquareActivity.this);
            adjustView
                    .setOnSquareFinishAdjustListener(new OnSquareFinishAdjustListener() {

                        @Override
                        public void onAdjustFinish(Bitmap res) {
                            if (res != null && !res.isRecycled()) {
                                setUsedEffectRecord(UsedEffectType.ADJUSTEFFECT);
                                effectView.setPictureImageBitmap(res, false);
                                // The adjust view may return the very bitmap it was given; only a
                                // different bitmap replaces srcBitmap and recycles the old one.
                                if (res != srcBitmap) {
                                    if (srcBitmap != null
                                            && !srcBitmap.isRecycled()) {
                                        srcBitmap.recycle();
                                        srcBitmap = null;
                                    }
                                    srcBitmap = res;
                                }

                                isChangeEffect = true;

                                ((FrameLayout) findViewById(R.id.square_adjust_view))
                                        .removeAllViews();

                                // 如果使用了模糊，那么此时重新调整一下模糊区域
                                if (isUsedGlassEffect) {
                                    // bgBitmap still refers to the old source, now recycled, so
                                    // setBlurBackground falls back to the new srcBitmap and the
                                    // blur follows the adjusted picture.
                                    setBlurSeekBar();
                                }
                            }
                        }

                        @Override
                        public void onAdjustBack() {
                            ((FrameLayout) findViewById(R.id.square_adjust_view))
                                    .removeAllViews();
                        }
                    });

            // The view is handed whatever srcBitmap holds now, which is null until the crop has
            // finished.
            adjustView.setSrcBitmap(srcBitmap);
            ((FrameLayout) findViewById(R.id.square_adjust_view))
                    .addView(adjustView);

        }
    }

    @Override
    public void onColorChanged(int color) {
        ColorDrawable colorDrawable = new ColorDrawable(color);
        effectView.setSquareBackground(colorDrawable,
                SizeView.BGType.COLOR);

    }

    /**
     * Shows the background bar above the tools. When a bar exists it is only slid in again and the
     * flags set for a colorful background; otherwise a 170dp bar is created, added to mColorBar
     * and given listeners. In both branches the picture area grows to the space left between the
     * top bar and the color bar, but only when that space still holds the square picture.
     */
    private void initViewbgBar() {
        if (mViewbgBar != null) {
            FrameLayout.LayoutParams lf = (FrameLayout.LayoutParams) mViewbgBar
                    .getLayoutParams();
            int height = ScreenInfoUtil.dip2px(this, 170);
            if (lf == null) {
                lf = new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, height);
            }
            // Animation initialization
            TranslateAnimation myAnimation_Translate = new TranslateAnimation(
                    0.0f, 0.0f, height, 0.0f);
            myAnimation_Translate.setDuration(300);

            FlurryAgent.logEvent("SquareClickColorBgEffect");
            isUsedStrawEffect = false;
            isUsedGlassEffect = false;
            isUsedColorfulbgEffect = true;
            resetBlurSeekBar();

            // 调整图片和特效区的高度，
            int tmph = ScreenInfoUtil.screenHeight(this)
                    - findViewById(R.id.square_topbar).getLayoutParams().height
                    - mColorBar.getLayoutParams().height;
            // The picture area takes the remaining height only when it is at least the screen
            // width, e.g. a 1280 screen minus a 100 top bar and a 340 px bar leaves 840, which
            // passes on a 720-wide screen.
            if (tmph >= ScreenInfoUtil.screenWidth(this)) {
                findViewById(R.id.square_pic_content).getLayoutParams().height = tmph;
                findViewById(R.id.squareImageView).requestLayout();
            }

            mViewbgBar.startAnimation(myAnimation_Translate);// 启动动画
        } else {
            mViewbgBar = new ViewbgBar(this, null);
            FrameLayout.LayoutParams lf = (FrameLayout.LayoutParams) mViewbgBar
                    .getLayoutParams();
            int height = ScreenInfoUtil.dip2px(this, 170);
            if (lf == null) {
                lf = new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, height);
            }
            mViewbgBar.setLayoutParams(lf);
            mColorBar.addView(mViewbgBar);
            // mColorBar gets the same height so the sum below subtracts the real bar height.
            mColorBar.getLayoutParams().height = height;

            // 调整图片和特效区的高度，
            int tmph = ScreenInfoUtil.screenHeight(this)
                    - findViewById(R.id.square_topbar).getLayoutParams().height
                    - mColorBar.getLayoutParams().height;
            if (tmph >= ScreenInfoUtil.screenWidth(this)) {
                findViewById(R.id.square_pic_content).getLayoutParams().height = tmph;
                findViewById(R.id.squareImageView).requestLayout();
            }

            mViewbgBar
                    .setBgOnClickListener(new OnBgChangedListener() {

                        @Override
                        public void moreOnClick() {
                            // Opens the background store with request code 257 and sets
                            // updatebgBarFlag at once, so onResume rebuilds the bar with newly
                            // downloaded backgrounds whatever result code comes back.
                            Intent intent = new Intent(SquareActivity.this,
                                    OnlineBgStoreActivity.class);
                            intent.putExtra("appName",
                                    "squaremaker");
                            intent.putExtra("functionName",
                                    "background");
                            startActivityForResult(intent,
                                    257);
                            updatebgBarFlag = true;
                            FlurryAgent.logEvent("SquareClickOnlineBgStore");
                        }

                        @Override
                        public void backOnClick() {

                            // Closing the bar restores the picture area to pic_content_height and
                            // hides the bar, keeping whatever background was chosen.
                            if (findViewById(R.id.square_pic_content)
                                    .getLayoutParams().height != pic_content_height) {

                                findViewById(R.id.square_pic_content)
                                        .getLayoutParams().height = pic_content_height;
                                findViewById(R.id.squareImageView)
                                        .requestLayout();
                            }

                            mColorBar.setVisibility(View.INVISIBLE);
                        }

                        @Override
                        public void resourceChanged(WBRes res, String type) {
                            // Any chosen resource records the colorful background and clears the
                            // other background records, even when the image branch below finds no
                            // bitmap.
                            setUsedEffectRecord(UsedEffectType.COLORFULBACKGROUNDEFFECT);

                            if (res instanceof WBColorRes) {
                                WBColorRes colorRes = (WBColorRes) res;
                                isStrawing = false;
                                effectView.setStrawable(isStrawing);

                                ColorDrawable colorDrawable = new ColorDrawable(
                                        colorRes.getColorValue());

                                effectView.backgroundColor = Color.WHITE;
                                effectView.setSquareBackground(colorDrawable,
                                        SizeView.BGType.COLOR);

                                isUsedStrawEffect = false;
                                isUsedGlassEffect = false;
                                isUsedColorfulbgEffect = true;
                                isChangeEffect = true;
                            } else if (res instanceof GradientRes) {
                                GradientRes gRes = (GradientRes) res;
                                isStrawing = false;
                                effectView.setStrawable(isStrawing);
                                GradientDrawable gradientDrawable = gRes
                                        .getGradientDrawable();

                                effectView.backgroundColor = Color.WHITE;
                                effectView.setSquareBackground(gradientDrawable,
                                        SizeView.BGType.GRADIENT);

                                isUsedStrawEffect = false;
                                isUsedGlassEffect = false;
                                isUsedColorfulbgEffect = true;
                                isChangeEffect = true;
                            } else if (res instanceof BgRes) {
                                // BgRes is a WBImageRes, so the chosen resource is copied into a
                                // new BgRes bound to this activity's context: file name, then
                                // location type and fit type. Only the ASSERT and CACHE locations
                                // and the TITLE and SCALE fits are copied over; any other value
                                // keeps the new object's default.
                                WBImageRes imgRes = (WBImageRes) res;

                                WBImageRes wbImageRes = new BgRes();
                                wbImageRes.setContext(SquareActivity.this);
                                wbImageRes.setImageFileName(imgRes
                                        .getImageFileName());
                                if (imgRes.getImageType() == LocationType.ASSERT) {
                                    wbImageRes
                                            .setImageType(LocationType.ASSERT);
                                } else if (imgRes.getImageType() == LocationType.CACHE) {
                                    wbImageRes.setImageType(LocationType.CACHE);
                                }

                                if (imgRes.getFitType() == FitType.TITLE) {
                                    wbImageRes.setScaleType(FitType.TITLE);
                                } else if (imgRes.getFitType() == FitType.SCALE) {
                                    wbImageRes.setScaleType(FitType.SCALE);
                                }

                                if (wbImageRes != null) {
                                    Bitmap bmp = wbImageRes
                                            .getLocalImageBitmap();
                                    if (bmp != null && !bmp.isRecycled()) {
                                        // TITLE fit repeats the image in both directions; other
                                        // fits draw it once. Both give the drawable 1280 by 1280
                                        // bounds.
                                        if (wbImageRes.getFitType() == FitType.TITLE) {
                                            BitmapDrawable drawable = new BitmapDrawable(
                                                    bmp);
                                            drawable.setTileModeXY(
                                                    TileMode.REPEAT,
                                                    TileMode.REPEAT);

                                            drawable.setDither(true);

                                            drawable.setBounds(0, 0, 1280,
                                                    1280);
                                            effectView
                                                    .setSquareBackground(
                                                            drawable,
                                                            SizeView.BGType.PICTURE);
                                        } else {
                                            BitmapDrawable drawable = new BitmapDrawable(
                                                    bmp);
                                            drawable.setDither(true);
                                            drawable.setBounds(0, 0, 1280,
                                                    1280);
                                            effectView
                                                    .setSquareBackground(
                                                            drawable,
                                                            SizeView.BGType.PICTURE);
                                        }

                                        // Flags change only when a bitmap was loaded, so a missing
                                        // image leaves the previous background flags as they were.
                                        isUsedStrawEffect = false;
                                        isUsedGlassEffect = false;
                                        isUsedColorfulbgEffect = true;
                                        isChangeEffect = true;
                                    }
                                }
                            }
                        }
                    });
        }
    }

    /**
     * Acts only when a blur seek bar exists, and then empties the whole toolbar, not just the seek
     * bar.
     */
    void resetBlurSeekBar() {
        if (blurSeekBar != null) {
            toolbar.removeAllViews();
            blurSeekBar.destroyDrawingCache();
            blurSeekBar = null;
        }
    }

    /**
     * Restores the unpressed icons of the frosted-glass, straw and mosaic buttons. Each view is
     * cleared before its old bitmap is recycled so it never draws a recycled bitmap, and a new
     * bitmap is decoded on every call.
     */
    void resetPressButton() {
        ((ImageView) findViewById(R.id.square_frosted_glass))
                .setImageBitmap(null);
        recycleBitmap(frosted_glass_bitmap);
        frosted_glass_bitmap = BitmapFactory.decodeResource(getResources(),
                R.drawable.effect_frosted_glass);
        ((ImageView) findViewById(R.id.square_frosted_glass))
                .setImageBitmap(frosted_glass_bitmap);

        ((ImageView) findViewById(R.id.square_straw)).setImageBitmap(null);
        recycleBitmap(straw_bitmap);
        straw_bitmap = BitmapFactory.decodeResource(getResources(),
                R.drawable.effect_straw);
        ((ImageView) findViewById(R.id.square_straw))
                .setImageBitmap(straw_bitmap);

        ((ImageView) findViewById(R.id.square_mosaic)).setImageBitmap(null);
        recycleBitmap(mosaic_bitmap);
        mosaic_bitmap = BitmapFactory.decodeResource(getResources(),
                R.drawable.square_mosaic);
        ((ImageView) findViewById(R.id.square_mosaic))
                .setImageBitmap(mosaic_bitmap);
    }

    /**
     * Builds the blur seek bar if needed, docks it centred in the toolbar unless already there,
     * and applies the blur at once at the stored mBlurProgress.
     */
    private void setBlurSeekBar() {
        if (blurSeekBar == null) {
            blurSeekBar = new SeekBar(this);
            blurSeekBar.setMax(100);
            blurSeekBar.setProgress(mBlurProgress);
            blurSeekBar.setThumb(getResources().getDrawable(
                    R.drawable.effect_frosted_glass_seekthumb));
            blurSeekBar.setProgressDrawable(getResources().getDrawable(
                    R.drawable.effect_frosted_glass_seekbar));

            blurSeekBar
                    .setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

                        @Override
                        public void onStopTrackingTouch(SeekBar seekBar) {
                            // Blur strength is stored and applied when the finger lifts, e.g.
                            // progress 40 gives ratio 0.4 and radius (int)(55 * 0.4) = 22.
                            mBlurProgress = seekBar.getProgress();
                            float ratio = seekBar.getProgress() / 100.0f;
                            setBlurBackground(ratio);
                            isChangeEffect = true;
                        }

                        @Override
                        public void onStartTrackingTouch(SeekBar seekBar) {
                        }

                        @Override
                        public void onProgressChanged(SeekBar seekBar, int progress,
                                boolean fromUser) {
                            float ratio = seekBar.getProgress() / 100.0f;
                            // While dragging, only reaching 0 redraws, which shows the unblurred
                            // crop at once; other positions wait for the release.
                            if (ratio == 0.0f)
                                setBlurBackground(ratio);
                        }
                    });
        }

        FrameLayout.LayoutParams lf = (FrameLayout.LayoutParams) blurSeekBar
                .getLayoutParams();
        if (lf == null) {
            lf = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        lf.gravity = Gravity.CENTER;
        int idx = toolbar.indexOfChild(blurSeekBar);
        if (idx < 0)
            toolbar.addView(blurSeekBar, lf);

        setBlurBackground(mBlurProgress / 100.0f);
    }

    /**
     * Builds a blurred square background from the picture. Straw mode is turned off first, the
     * blur source falls back to srcBitmap, and the result is a centre crop, blurred when ratio is
     * not 0, set as a PICTURE background. When no usable crop comes out the background is left
     * unchanged.
     */
    private void setBlurBackground(float ratio) {
        isStrawing = false;
        effectView.setStrawable(isStrawing);

        if (bgBitmap == null || bgBitmap.isRecycled()) {
            bgBitmap = srcBitmap;
        }

        // Centre crop to 400 by 400, retried at 200 by 200 if that gives no usable bitmap; an
        // exception from the retry is caught and leaves blurBitmap as it was.
        Bitmap blurBitmap = BitmapCrop.cropCenterScaleBitmap(bgBitmap, 400, 400);

        if (blurBitmap == null || blurBitmap.isRecycled()) {
            try {
                blurBitmap = BitmapCrop.cropCenterScaleBitmap(bgBitmap, 200,
                        200);
                if (blurBitmap != null && blurBitmap.isRecycled()) {
                }
            } catch (Exception e) {

            }
        }

        // Ratio 0 skips the filter and shows the plain crop; otherwise the radius is (int)(55 *
        // ratio), from 11 at 0.2 to 55 at 1.0.
        if (ratio != 0f && blurBitmap != null && !blurBitmap.isRecycled())
            blurBitmap = FastBlurFilter.blur(blurBitmap, (int) (55 * ratio),
                    true);

        if (blurBitmap != null && !blurBitmap.isRecycled()) {
            BitmapDrawable drawable = new BitmapDrawable(getResources(),
                    blurBitmap);
            drawable.setDither(true);

            effectView.setSquareBackground(drawable,
                    SizeView.BGType.PICTURE);
        }
    }

    /**
     * Renders a mosaic background from a centre crop of the blur source, handing the pixelation to
     * AsyncMosaicProcess and applying the result in its listener. Each path out, including a
     * failed crop, dismisses the progress dialog.
     */
    private void setMosaicBackground(int size) {
        if (bgBitmap == null || bgBitmap.isRecycled()) {
            bgBitmap = srcBitmap;
        }

        // Sizes below 2 are raised to 2, which also keeps the modulo below from dividing by zero.
        if (size < 2)
            size = 2;

        int bWidth = 400;
        // Rounds the crop side up to the next multiple of size strictly above 400, so cells tile
        // it exactly: size 4 gives 404, size 6 gives 402 (67 cells), size 22 gives 418 (19 cells).
        bWidth += size - (bWidth % size);

        Log.i(TAG, "Mosaic size:" + size + " bitmapWidth:" + bWidth);
        Bitmap cropBitmap = BitmapCrop.cropCenterScaleBitmap(bgBitmap, bWidth,
                bWidth);

        // The same rounding is retried from 200; if that crop is also unusable the method
        // dismisses the dialog and returns without changing the background.
        if (cropBitmap == null || cropBitmap.isRecycled()) {
            try {
                bWidth = 200;
                bWidth += size - (bWidth % size);
                cropBitmap = BitmapCrop.cropCenterScaleBitmap(bgBitmap, bWidth,
                        bWidth);
                if (cropBitmap == null || cropBitmap.isRecycled()) {
                    Log.i(TAG, "blurBitmap is null or isRecycled");
                    dismissProcessDialog();
                    return;
                }
            } catch (Exception e) {

            }
        }

        AsyncMosaicProcess.executeAsyncMosaic(cropBitmap, size,
                new OnMosaicProcessFinishListener() {
                    @Override
                    public void mosaicProcessFinish(Bitmap dst) {
                        if (dst != null && !dst.isRecycled()) {
                            BitmapDrawable drawable = new BitmapDrawable(
                                    getResources(), dst);
                            drawable.setDither(true);
                            // The drawable is applied with a value of one ninth of the longer
                            // source side, e.g. 1200x900 gives 133; it is computed from srcBitmap,
                            // not from the cell size used on the crop.
                            int mosaicSize = srcBitmap.getWidth() > srcBitmap
                                    .getHeight() ? srcBitmap.getWidth() / 9
                                    : srcBitmap.getHeight() / 9;
                            effectView.setSquareBackground(drawable,
                                    SizeView.BGType.MOSAIC, mosaicSize);
                            isChangeEffect = true;
                        }
                        // Dismissed whether or not a usable bitmap came back, so an empty result
                        // does not leave the dialog open.
                        dismissProcessDialog();
                    }

                    @Override
                    public void mosaicProcessException(String errStr) {
                        Log.i(TAG, "AsyncMosaicProcess:" + errStr);
                        dismissProcessDialog();
                    }

                }, true);
    }

    /**
     * Marks the effect as used; the two-argument form can also clear it.
     */
    private void setUsedEffectRecord(UsedEffectType effectType) {
        setUsedEffectRecord(effectType, true);
    }

    /**
     * Maps each effect to its slot in isUsedEffect. Slots 1, 5, 6, 8 and 10 (colorful background,
     * frosted glass, gradient, straw, mosaic) each replace the square background, so setting one
     * true clears the other four; clearing one leaves the rest alone. The other effects set only
     * their own slot, and CLEANALLEFFECT clears all eleven.
     */
    private void setUsedEffectRecord(UsedEffectType effectType, boolean used) {
        switch (effectType) {
        case CLEANALLEFFECT:
            for (int i = 0; i < isUsedEffect.length; i++) {
                isUsedEffect[i] = false;
            }
            break;
        case ADJUSTEFFECT:
            isUsedEffect[0] = used;
            break;
        case COLORFULBACKGROUNDEFFECT:
            isUsedEffect[1] = used;
            if (used) {
                isUsedEffect[5] = false;
                isUsedEffect[6] = false;
                isUsedEffect[8] = false;
                isUsedEffect[10] = false;
            }
            break;
        case EDITEFFECT:
            isUsedEffect[2] = used;
            break;
        case FILLSCALEEFFECT:
            isUsedEffect[3] = used;
            break;
        case FRAMEEFFECT:
            isUsedEffect[4] = used;
            break;
        case FROSTEDGLASSEFFECT:
            isUsedEffect[5] = used;
            if (used) {
                isUsedEffect[1] = false;
                isUsedEffect[6] = false;
                isUsedEffect[8] = false;
                isUsedEffect[10] = false;
            }
            break;
        case GRADIENTEFFECT:
            isUsedEffect[6] = used;
            if (used) {
                isUsedEffect[1] = false;
                isUsedEffect[5] = false;
                isUsedEffect[8] = false;
                isUsedEffect[10] = false;
            }
            break;
        case SHADOWNEFFECT:
            isUsedEffect[7] = used;
            break;
        case STRAWEFFECT:
            isUsedEffect[8] = used;
            if (used) {
                isUsedEffect[1] = false;
                isUsedEffect[5] = false;
                isUsedEffect[6] = false;
                isUsedEffect[10] = false;
            }
            break;
        case TEXTEFFECT:
            isUsedEffect[9] = used;
            break;
        case MOSAICEFFECT:
            isUsedEffect[10] = used;
            if (used) {
                isUsedEffect[1] = false;
                isUsedEffect[5] = false;
                isUsedEffect[6] = false;
                isUsedEffect[8] = false;
            }
            break;
        }
    }

    /**
     * Opens the gradient picker and turns off the other background-style flags and straw mode. The
     * gradient is applied and recorded only when the dialog's OK button is pressed; cancel changes
     * nothing.
     */
    class BtnGradientEffectOnClickListener implements OnClickListener {

        @Override
        public void onClick(View v) {
            resetPressButton();
            isUsedGradientEffect = true;
            isUsedGlassEffect = false;
            isUsedStrawEffect = false;
            isUsedColorfulbgEffect = false;
            FlurryAgent.logEvent("SquareGradientEffect");

            isStrawing = false;
            effectView.setStrawable(isStrawing);
            resetBlurSeekBar();

            // The dialog and its view are built once with the two resource colours and reused;
            // later taps refresh the view's gradient before showing it again.
            if (colorGradientDialog == null) {

                colorGradientView = new ColorGradientDialogView(
                        SquareActivity.this, new int[] {
                                getResources().getColor(
                                        R.color.gradient_start_color),
                                getResources().getColor(
                                        R.color.gradient_end_color) });

                colorGradientDialog = new AlertDialog.Builder(
                        SquareActivity.this)
                        .setTitle(null)
                        .setView(colorGradientView)
                        .setPositiveButton(R.string.alert_dialog_ok,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                            int whichButton) {
                                        isChangeEffect = true;
                                        effectView.setSquareBackground(
                                                colorGradientView
                                                        .getGradientDrawable(),
                                                SizeView.BGType.GRADIENT);
                                        setUsedEffectRecord(UsedEffectType.GRADIENTEFFECT);
                                    }
                                })
                        .setNegativeButton(R.string.alert_dialog_cancel,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                            int whichButton) {

                                    }
                                }).create();

            } else {
                colorGradientView.updateGradient();
            }
            colorGradientDialog.show();
        }
    }

    /**
     * Sends one analytics event per set slot of isUsedEffect.
     */
    private void RecordEffectUsed() {
        if (isUsedEffect[0])
            FlurryAgent.logEvent("SQUARE USE ADJUST EFFECT");
        if (isUsedEffect[1])
            FlurryAgent.logEvent("SQUARE USE BACKGROUND EFFECT");
        if (isUsedEffect[2])
            FlurryAgent.logEvent("SQUARE USE EDIT EFFECT");
        if (isUsedEffect[3])
            FlurryAgent.logEvent("SQUARE USE FILLSCALE EFFECT");
        if (isUsedEffect[4])
            FlurryAgent.logEvent("SQUARE USEF RAMEE FFECT");
        if (isUsedEffect[5])
            FlurryAgent.logEvent("SQUARE USEF ROSTEDGLASS EFFECT");
        if (isUsedEffect[6])
            FlurryAgent.logEvent("SQUARE USE GRADIENT EFFECT");
        if (isUsedEffect[7])
            FlurryAgent.logEvent("SQUARE USE SHADOWN EFFECT");
        if (isUsedEffect[8])
            FlurryAgent.logEvent("SQUARE USE STRAW EFFECT");
        if (isUsedEffect[9])
            FlurryAgent.logEvent("SQUARE USE TEXT EFFECT");
        if (isUsedEffect[10])
            FlurryAgent.logEvent("SQUARE USE MOSAIC EFFECT");
    }

    /**
     * Message codes are the constants declared at the top. SAVESUCCESS and SAVESUCCESS_SHARE both
     * record the path and set isSaved; only SAVESUCCESS_SHARE opens the share dialog. ISSAVED reports
     * the path from the earlier save.
     */
    Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case ISSAVED:
                Toast.makeText(
                        SquareActivity.this,
                        getResources().getString(R.string.warning_has_saved)
                                + " " + mSaveFilePath,
                        Toast.LENGTH_SHORT).show();
                break;
            case SAVEFAILURE:
                Toast.makeText(
                        SquareActivity.this,
                        getResources().getString(R.string.warning_failed_save)
                                + " " + ((String) msg.obj),
                        Toast.LENGTH_SHORT).show();
                // A failed save clears isSaved, so the next save writes again instead of reporting
                // an earlier path.
                isSaved = false;
                break;
            case SAVESUCCESS:
                Toast.makeText(
                        SquareActivity.this,
                        getResources().getString(R.string.share_to)
                                + ((String) msg.obj), Toast.LENGTH_LONG)
                        .show();
                isSaved = true;
                mSaveFilePath = (String) msg.obj;
                // The saved path is also stored on the application as a Uri so it can be read
                // outside this activity.
                SquareMakerApplication.setSaveUri(Uri.parse(mSaveFilePath));
                break;
            case SAVESUCCESS_SHARE:
                isSaved = true;
                mSaveFilePath = (String) msg.obj;
                SquareMakerApplication.setSaveUri(Uri.parse(mSaveFilePath));
                ShareDialog dialog = new ShareDialog(SquareActivity.this,
                        SquareActivity.this);
                dialog.show();
                break;
            case RESHARE:
                ShareDialog dialog2 = new ShareDialog(SquareActivity.this,
                        SquareActivity.this);
                dialog2.show();
                break;
            }
            super.handleMessage(msg);
        }
    };

    @Override
    public Activity saveShareGetActivity() {
        return this;
    }

    @Override
    public View saveShareGetBackButton() {
        return null;
    }

    @Override
    public Bitmap saveShareGetResultBitmap() {
        if (filteredBmp != null && !filteredBmp.isRecycled())
            return filteredBmp;
        else if (srcBitmap != null && !srcBitmap.isRecycled())
            return srcBitmap;
        return null;
    }

    @Override
    public Uri saveShareGetBitmapFilePathUri() {
        Uri uri = null;
        if (isChangeEffect == false && mSaveFilePath != null
                && !mSaveFilePath.equals("")) {
            uri = Uri.fromFile(new File(mSaveFilePath));
        }
        return uri;
    }

    @Override
    public void saveShareRecycleBitmap() {

    }

    @Override
    public void saveShareSaveBitmapToLocal() {
        // Any change since the last save invalidates the saved file. The change flag is cleared
        // here, at the start of the save, so edits made afterwards, or a failed save, mark the
        // result stale again.
        if (isChangeEffect) {
            isSaved = false;
            isChangeEffect = false;
        }

        // An unchanged result that was already saved is not written again; the ISSAVED toast shows
        // mSaveFilePath, and the message's " " object is not used.
        if (isSaved) {
            mHandler.obtainMessage(ISSAVED, " ").sendToTarget();
        } else {
            FlurryAgent.logEvent("ClickSaveLocal");

            // With no composed bitmap the plain source is saved instead, after a toast; with
            // neither usable the method returns before any dialog is opened.
            if (filteredBmp == null || filteredBmp.isRecycled()) {
                Toast.makeText(SquareActivity.this, "Filter Bitmap is null!",
                        Toast.LENGTH_SHORT).show();
                filteredBmp = srcBitmap;
                if (filteredBmp == null || filteredBmp.isRecycled()) {
                    Toast.makeText(SquareActivity.this,
                            "SrcBitmap Bitmap is null!", Toast.LENGTH_SHORT)
                            .show();
                    return;
                }
            }

            showProcessDialog();
            // Writes a JPEG into the SaveDIR.PICTURESAPPDIR directory. Outcomes are posted to
            // mHandler, which the activity created on its main thread, so the toasts and flags are
            // handled there.
            SaveToSD.saveImage(this, filteredBmp, SaveDIR.PICTURESAPPDIR,
                    CompressFormat.JPEG, new SaveDoneListener() {
                        @Override
                        public void onSavingException(Exception e) {
                            mHandler.obtainMessage(SAVEFAILURE, e.getMessage())
                                    .sendToTarget();
                            // Nothing was saved, so the last saved file no longer matches.
                            isChangeEffect = true;
                            // Drops the alias to srcBitmap made above, so filteredBmp again refers
                            // only to a composed share bitmap.
                            if (filteredBmp == srcBitmap) {
                                filteredBmp = null;
                            }
                            dismissProcessDialog();
                        }

                        @Override
                        public void onSaveDone(String filePath, Uri fileUri) {
                            mHandler.obtainMessage(SAVESUCCESS, filePath)
                                    .sendToTarget();
                            if (filteredBmp == srcBitmap) {
                                filteredBmp = null;
                            }
                            dismissProcessDialog();
                        }
                    });
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        boolean ret = false;
        Log.i("SQUAREMAKER", "Key Press : " + keyCode + " " + event.toString());

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            new AlertDialog.Builder(SquareActivity.this)
                    .setMessage(R.string.exit_prompt_new)
                    .setPositiveButton(R.string.exit_no_new, new DialogInterface.OnClickListener() {

                                public void onClick(DialogInterface dialog,
                                        int which) {
                                    isStrawing = false;
                                    effectView.setStrawable(isStrawing);
                                    if (srcBitmap != null
                                            && SquareMakerApplication
                                                    .isSwapRecycle()
                                            && !srcBitmap.isRecycled()) {
                                        srcBitmap.recycle();
                                        srcBitmap = null;
                                    }
                                    System.gc();
                                    finish();
                                }
                            })
                    .setNegativeButton(R.string.exit_yes_new, null).create()
                    .show();

            Log.i("SQUAREMAKER", "Back Press");
            // Returning true consumes the back key, so the activity finishes only through the
            // dialog; other keys go to the default handling.
            ret = true;
        } else
            ret = super.onKeyDown(keyCode, event);

        return ret;
    }

}
