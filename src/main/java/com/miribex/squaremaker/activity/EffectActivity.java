/*
 * Shows the bitmap taken from the application's swap slot in a square SizeView and lets the user
 * switch effects on it: a blurred copy of the source as background (strength set by a seekbar), a
 * shadow, straw mode and a reset to the original. The share button renders the view at the
 * source's larger side into filteredBmp and opens ShareDialog, which calls back through the
 * ShareFunctionInterface methods to fetch the bitmap or file URI or to save locally. Saving goes
 * through SaveToSD, whose listener posts results to mHandler. isChangeEffect and isSaved together
 * decide whether a save writes again or only reports the earlier file. On exit, whether srcBitmap
 * is recycled depends on SquareMakerApplication.isSwapRecycle().
 */
package com.miribex.squaremaker.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import com.miribex.lib.activity.FragmentActivityTemplate;
import com.miribex.lib.bitmap.BitmapCrop;
import com.miribex.squaremaker.bitmap.output.save.SaveDIR;
import com.miribex.squaremaker.bitmap.output.save.SaveDoneListener;
import com.miribex.squaremaker.bitmap.output.save.SaveToSD;
import com.miribex.lib.filter.cpu.normal.FastBlurFilter;
import com.miribex.lib.sysutillib.ScreenInfoUtil;
import com.miribex.lib.widget.listener.OnColorChangedListener;
import com.miribex.squaremaker.R;
import com.miribex.squaremaker.application.SquareMakerApplication;
import com.miribex.squaremaker.share.ShareDialog;
import com.miribex.squaremaker.share.ShareFunctionInterface;
import com.miribex.squaremaker.view.SizeView;
import com.flurry.android.FlurryAgent;

import java.io.File;

public class EffectActivity extends FragmentActivityTemplate implements
OnColorChangedListener, ShareFunctionInterface {
    /**
     * Message codes for mHandler; for SAVESUCCESS, SAVESUCCESS_SHARE and SAVEFAILURE, msg.obj
     * carries a file path or error text as a String.
     */
    private static final int SAVESUCCESS = 17;
    private static final int SAVESUCCESS_SHARE = 18;
    private static final int SAVEFAILURE = 19;
    private static final int ISSAVED = 20;
    private static final int RESHARE = 21;
    
    
    protected static final String TAG = "SquareMaker";
    private SizeView effectView = null;
    private SeekBar blurSeekBar = null;
    private FrameLayout seekbarlayout = null;

    /**
     * Decoded icons for the frosted glass and straw buttons; each is recycled before it is
     * replaced, so only the current icon stays in memory.
     */
    private Bitmap frosted_glass_bitmap = null;
    private Bitmap straw_bitmap = null;
    /**
     * onResume calls fitView while this is false.
     */
    private boolean fited = false;
    private int backTimeCount = 0;

    /*frosted glass effect*/
    boolean isUsedGlassEffect = false;

    /* shadown effect */
    boolean isUsedShadownEffect = false;
    
    
    /* straw effect */
    boolean isStrawing = false;

    /**
     * Source for the blurred background; setBlurBackground falls back to srcBitmap whenever this
     * is null or recycled.
     */
    private Bitmap bgBitmap;
    /**
     * Bitmap taken from the application's swap slot in onResume; it is shared with the
     * application, so recycling it is gated on isSwapRecycle().
     */
    private Bitmap srcBitmap;
    /**
     * Rendered result from SizeView.getSizeBitmap on share; during a local save it may point at
     * srcBitmap, and the save listener then clears it.
     */
    private Bitmap filteredBmp;
    /**
     * Seekbar value from 0 to 100, kept while the seekbar is removed and rebuilt; the default 20
     * maps to blur 0.2 and a radius of (int)(0.2 * 55) = 11.
     */
    private int mBlurProgress = 20;
    private boolean isUsedStrawEffect = false;
    /**
     * Set true by every effect change and by a failed save, and cleared only by
     * saveShareSaveBitmapToLocal; while false, the last saved file still matches what is shown.
     */
    private boolean isChangeEffect = false;
    private String mSaveFilePath;
    /**
     * Makes Zoom(0.98f) apply once; only the original-effect button clears it, so the next effect
     * zooms again.
     */
    private boolean isEffectZoom = false;
    /**
     * Set by mHandler on a successful save and cleared on failure or by the first save after an
     * effect change; when true, a save only reports the earlier path.
     */
    private boolean isSaved = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before setContentView, or the window feature request
        // fails.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_effect);
        initView();

        // Without ads the banner is collapsed, so setContentSize subtracts nothing for it.
        if (!SysConfig.isShowAd) {
            onWithOutAdInit();
        }
    }

    private void onWithOutAdInit() {
        // Changes the banner's existing layout params in place; setContentSize later reads this
        // height back.
        LinearLayout.LayoutParams para = (LinearLayout.LayoutParams) findViewById(R.id.ad_banner)
                .getLayoutParams();
        para.height = 0;
    }

    /**
     * Wires the six buttons and resets effect state. isChangeEffect starts true, so the first
     * local save always writes a file.
     */
    private void initView() {
        findViewById(R.id.effect_back).setOnClickListener(
                new BtnBackOnClickListener());
        findViewById(R.id.effect_share).setOnClickListener(
                new BtnShareOnClickListener());

        findViewById(R.id.effect_src_container).setOnClickListener(
                new BtnSrcEffectOnClickListener());
        findViewById(R.id.effect_frosted_glass_container).setOnClickListener(
                new BtnFrostedGlassEffectOnClickListener());
        findViewById(R.id.effect_shadown_container).setOnClickListener(
                new BtnShadownEffectOnClickListener());

        findViewById(R.id.effect_straw_container).setOnClickListener(
                new BtnStrawEffectOnClickListener());

        seekbarlayout = (FrameLayout) findViewById(R.id.seekbarlayout);
        filteredBmp = null;
        bgBitmap = null;
        srcBitmap = null;
        backTimeCount = 0;
        isUsedGlassEffect = false;
        isUsedShadownEffect = false;
        isUsedStrawEffect = false;
        isStrawing = false;
        isChangeEffect = true;
        effectView = (SizeView) findViewById(R.id.effectImageView);
    }

    /**
     * Alpha 0 makes all four effect containers transparent whatever the RGB part is.
     */
    private void clearButtomBackground() {
        int clearColor = Color.argb(0, 255, 255, 255);
        findViewById(R.id.effect_src_container).setBackgroundColor(clearColor);
        findViewById(R.id.effect_frosted_glass_container).setBackgroundColor(
                clearColor);
        findViewById(R.id.effect_shadown_container).setBackgroundColor(
                clearColor);
        findViewById(R.id.effect_straw_container).setBackgroundColor(
                clearColor);
    }


    @Override
    protected void onResume() {
        super.onResume();
        if(!fited){
            fitView();
        }
        // The swap bitmap is fetched again only when no usable source is held, so a resume keeps
        // the bitmap already in use.
        if (srcBitmap == null || srcBitmap.isRecycled()) {
            srcBitmap = SquareMakerApplication.getSwapBitmap();
            if (srcBitmap != null && !srcBitmap.isRecycled()) {
                effectView.setPictureImageBitmap(srcBitmap);
            }
        }
        effectView.setSizeRotationEnable(true);
        effectView.setSizeScaleEnable(true);
        effectView.updateSquareBackground();

        // Runs on each resume so the square follows the current screen size.
        setContentSize();
    }

    /**
     * The side of the square is the smaller of the screen width and the height left after the top
     * bar, effect bar and ad banner. Example: a 1080x1920 screen with bars of 120, 200 and 100
     * leaves 1500, which is more than 1080, so the view is 1080x1080. When the two are equal, the
     * else branch gives the same result.
     */
    private void setContentSize() {
        int layoutHeight = ScreenInfoUtil.screenHeight(this)
                        - findViewById(R.id.effect_topbar).getLayoutParams().height
                        - findViewById(R.id.effects).getLayoutParams().height
                        - findViewById(R.id.ad_banner).getLayoutParams().height;
        int layoutWidth = ScreenInfoUtil.screenWidth(this);
        FrameLayout.LayoutParams ly = (FrameLayout.LayoutParams) effectView
                .getLayoutParams();

        if (layoutHeight > layoutWidth) {
            ly.width = layoutWidth;
            ly.height = layoutWidth;
        } else {
            ly.width = layoutHeight;
            ly.height = layoutHeight;
        }
    }
    
    
    @Override
    protected void onDestroy(){
        
        // bgBitmap is only dropped, not recycled, because it normally points at srcBitmap, which
        // is handled below.
        bgBitmap = null;
        if (filteredBmp != null) {
            if (!filteredBmp.isRecycled()) {
                filteredBmp.recycle();
            }
            filteredBmp = null;
            // The swap bitmap is cleared before it is recycled so no later reader gets a recycled
            // bitmap; this happens only when filteredBmp was set and the application allows the
            // swap bitmap to be recycled.
            filteredBmp = SquareMakerApplication.getSwapBitmap();
            if (filteredBmp != null && SquareMakerApplication.isSwapRecycle()) {
                SquareMakerApplication.setSwapBitmap(null);
                if (!filteredBmp.isRecycled()) {
                    filteredBmp.recycle();
                }
                filteredBmp = null;
            }
        }

        // The source belongs to the application's swap slot, so it is recycled only when the
        // application allows it.
        if (SquareMakerApplication.isSwapRecycle()) {
            if (srcBitmap != null) {
                if (!srcBitmap.isRecycled()) {
                    srcBitmap.recycle();
                }
                srcBitmap = null;
            }
        }
        
        // Removes the seekbar before the view is torn down.
        resetBlurSeekBar();
        if (effectView != null) {
            effectView.setStrawable(false);
            // The view's picture is srcBitmap, so it is kept under the same rule.
            if (SquareMakerApplication.isSwapRecycle()) {
                effectView.resetClear();
            } else {
                effectView.recycleBackgroud();
            }
        }
        super.onDestroy();        
    }

    private void fitView(){
         
    }
    
    /**
     * Removes the blur seekbar on each pause and asks for a garbage collection pass before the
     * activity leaves the foreground.
     */
    @Override
    protected void onPause() {
        resetBlurSeekBar();
        System.gc();
        super.onPause();
    }

    /**
     * Back shows a confirm dialog and returns true so the key does not finish the activity
     * directly. The positive button exits, and the negative button has a null listener, so it only
     * closes the dialog. Other keys go to the superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Log.i("SQUAREMAKER", "Key Press : " + keyCode + " " + event.toString());
        boolean result = true;
        if(keyCode == KeyEvent.KEYCODE_BACK){
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(EffectActivity.this);
            alertDialog.setMessage( R.string.exit_alert_content_cancle);
            alertDialog.setNegativeButton(R.string.exit_yes_new,
                    null);
            alertDialog.setPositiveButton(R.string.exit_alert_cancle,
                    new android.content.DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    if (effectView != null) {
                        effectView.setStrawable(false);
                    }
                    // The swap slot is cleared before srcBitmap is recycled, and only when
                    // recycling is allowed, so no later reader gets a recycled bitmap from the
                    // application.
                    if (srcBitmap != null) {
                        if (SquareMakerApplication.isSwapRecycle()
                                && !srcBitmap.isRecycled()) {
                            SquareMakerApplication.setSwapBitmap(null);
                            srcBitmap.recycle();
                            srcBitmap = null;
                        }
                    }
                    System.gc();
                    EffectActivity.this.finish();
                }
            });
            alertDialog.create().show();
            
            Log.i("SQUAREMAKER", "Back Press");
        }else{
            result =  super.onKeyDown(keyCode, event);
        }
        
        return result;
    }

    /**
     * Toolbar back: on confirm it resets the view and clears the swap slot whatever
     * isSwapRecycle() says, then recycles the source and filtered bitmaps only when recycling is
     * allowed.
     */
    class BtnBackOnClickListener implements View.OnClickListener {
        public void onClick(View v) {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(EffectActivity.this);
            alertDialog.setMessage( R.string.exit_alert_content_cancle);
            alertDialog.setPositiveButton(R.string.exit_alert_cancle,
                    new android.content.DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    if (effectView != null) {
                        effectView.resetClear();
                    }
                    SquareMakerApplication.setSwapBitmap(null);
                    if (SquareMakerApplication.isSwapRecycle()) {
                        if (srcBitmap != null) {
                            if (!srcBitmap.isRecycled()) {
                                srcBitmap.recycle();
                            }
                            srcBitmap = null;
                        }
                    }

                    if (SquareMakerApplication.isSwapRecycle()) {
                        if (filteredBmp != null) {
                            if (!filteredBmp.isRecycled()) {
                                filteredBmp.recycle();
                            }
                            filteredBmp = null;
                        }
                    }

                    System.gc();
                    EffectActivity.this.finish();
                }
            });
            alertDialog.setNegativeButton(R.string.exit_yes_new,
                    null);
            alertDialog.create().show();
        }
    }

    /**
     * Toggles frosted glass. Turning it on zooms once, shows the seekbar, applies the blur at
     * mBlurProgress and swaps in the pressed icon. Turning it off only removes the seekbar; the
     * blurred background stays on the view.
     */
    class BtnFrostedGlassEffectOnClickListener implements View.OnClickListener {
        public void onClick(View v) {
            isStrawing = false;
            effectView.setStrawable(isStrawing);
            // resetPressButton first restores both icons to unpressed, so only the icon set below
            // ends up pressed.
            resetPressButton();
            if (!isUsedGlassEffect) {
                if (!isEffectZoom) {
                    effectView.Zoom(0.98f);
                    isEffectZoom = true;
                }
                isUsedGlassEffect = true;
                isUsedStrawEffect = false;
                isStrawing = false;
                FlurryAgent.logEvent("ClickFrostedGlassEffect");
                // setBlurSeekBar also applies the blur and marks the effect as changed.
                setBlurSeekBar();
                ((ImageView) findViewById(R.id.effect_frosted_glass))
                        .setImageBitmap(null);
                recycleBitmap(frosted_glass_bitmap);
                frosted_glass_bitmap = BitmapFactory
                        .decodeResource(getResources(),
                                R.drawable.effect_frosted_glass_press);
                ((ImageView) findViewById(R.id.effect_frosted_glass))
                        .setImageBitmap(frosted_glass_bitmap);
            } else {
                isUsedGlassEffect = false;
                resetBlurSeekBar();
            }
        }
    }

    /* shadown */
    class BtnShadownEffectOnClickListener implements View.OnClickListener {
        public void onClick(View v) {
            resetBlurSeekBar();
            resetPressButton();
            if (!isUsedShadownEffect) {
                isUsedShadownEffect = true;
                effectView.setShadow(15);
                FlurryAgent.logEvent("ClickShadownEffect");
            } else {
                isUsedShadownEffect = false;
                effectView.setShadow(0);
            }
            isUsedGlassEffect = false;
            isChangeEffect = true;
            isStrawing = false;
            effectView.setStrawable(isStrawing);
        }
    }

    /* straw */
    class BtnStrawEffectOnClickListener implements View.OnClickListener {
        /**
         * Toggles straw mode. The pressed icon is set only when turning it on; otherwise
         * resetPressButton has already shown the unpressed icon.
         */
        public void onClick(View v) {
            resetPressButton();
            isStrawing = !isStrawing;
            effectView.setStrawable(isStrawing);
            if (isStrawing) {
                isChangeEffect = true;
                ((ImageView) findViewById(R.id.effect_straw))
                        .setImageBitmap(null);
                recycleBitmap(straw_bitmap);
                straw_bitmap = BitmapFactory.decodeResource(getResources(),
                        R.drawable.effect_straw_press);
                ((ImageView) findViewById(R.id.effect_straw))
                        .setImageBitmap(straw_bitmap);
            }
            effectView.invalidate();

            // Logs only the first use since the flag was last cleared by the frosted glass or
            // original-effect button.
            if (!isUsedStrawEffect) {
                FlurryAgent.logEvent("ClickStrawEffect");
            }

            if (!isEffectZoom) {
                isEffectZoom = true;
                effectView.Zoom(0.98f);
            }
            isUsedStrawEffect = true;
            isUsedGlassEffect = false;
            resetBlurSeekBar();
        }
    }

    /* original effect */
    class BtnSrcEffectOnClickListener implements View.OnClickListener {

        public void onClick(View v) {
            resetPressButton();
            effectView.setStrawable(false);
            effectView.setShadow(0);
            effectView.resetToOriEffect(null);
            resetBlurSeekBar();
            isUsedShadownEffect = false;
            isUsedGlassEffect = false;
            isUsedStrawEffect = false;
            isChangeEffect = true;
            isEffectZoom = false;
        }
    }

    /**
     * Renders the view at the source's larger side, logs which effects are on, clears the stored
     * save URI and opens the share dialog. Example: an 800x600 source gives getSizeBitmap(800).
     * The glass and shadow usage flags are cleared after logging.
     */
    class BtnShareOnClickListener implements View.OnClickListener {

        public void onClick(View v) {
            resetPressButton();
            if (srcBitmap != null && !srcBitmap.isRecycled()) {
                int size = (srcBitmap.getWidth() > srcBitmap.getHeight()) ? srcBitmap.getWidth() : srcBitmap.getHeight();
                filteredBmp = effectView.getSizeBitmap(size);


                if(isUsedShadownEffect && isUsedGlassEffect){
                    FlurryAgent.logEvent("UseFrostedGlassEffectAndShadownEffect");
                }
                
                if (isUsedShadownEffect) {
                    FlurryAgent.logEvent("UseShadownEffect");
                    isUsedShadownEffect = false;
                }

                if (isUsedGlassEffect) {
                    FlurryAgent.logEvent("UseFrostedGlassEffect");
                    isUsedGlassEffect = false;
                }
                if (isUsedStrawEffect) {
                    FlurryAgent.logEvent("UseStrawingEffect");
                }

                // Clears the previous save URI before the dialog opens.
                SquareMakerApplication.setSaveUri(null);
                ShareDialog dialog = new ShareDialog(EffectActivity.this,
                        EffectActivity.this);
                dialog.show();
            } else {
                Toast.makeText(getApplicationContext(), "Bitmap is null",
                        Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Does nothing when no seekbar exists; otherwise it empties seekbarlayout and drops the
     * seekbar, so setBlurSeekBar builds a new one next time with the kept mBlurProgress.
     */
    void resetBlurSeekBar() {
        if (blurSeekBar != null) {
            seekbarlayout.removeAllViews();
            blurSeekBar.destroyDrawingCache();
            blurSeekBar = null;
        }
    }

    /**
     * Puts both icons back to unpressed. Each ImageView is cleared before its bitmap is recycled,
     * so the view never draws a recycled bitmap.
     */
    void resetPressButton() {
        ((ImageView) findViewById(R.id.effect_frosted_glass))
                .setImageBitmap(null);
        recycleBitmap(frosted_glass_bitmap);
        frosted_glass_bitmap = BitmapFactory.decodeResource(getResources(),
                R.drawable.effect_frosted_glass);
        ((ImageView) findViewById(R.id.effect_frosted_glass))
                .setImageBitmap(frosted_glass_bitmap);
        ((ImageView) findViewById(R.id.effect_straw)).setImageBitmap(null);
        recycleBitmap(straw_bitmap);
        straw_bitmap = BitmapFactory.decodeResource(getResources(),
                R.drawable.effect_straw);
        ((ImageView) findViewById(R.id.effect_straw)).setImageBitmap(straw_bitmap);
    }

    /**
     * Recycles without clearing the caller's field; callers assign a new bitmap right after.
     */
    private void recycleBitmap(Bitmap bmp) {
        if (bmp != null && !bmp.isRecycled()) {
            bmp.recycle();
        }
    }

    /**
     * Expects the view's drawable to be a BitmapDrawable. The callback is cleared and the bitmap
     * recycled before the view lets go of it.
     */
    public void releaseImage(ImageView iv) {
        if (iv != null) {
            BitmapDrawable bmpDra = (BitmapDrawable) iv.getDrawable();
            if (bmpDra != null) {
                iv.setBackgroundResource(0);
                bmpDra.setCallback(null);
                Bitmap bmp = bmpDra.getBitmap();
                if (bmp != null && !bmp.isRecycled()) {
                    bmp.recycle();
                }
                iv.setImageBitmap(null);
            }
        }
    }

    /**
     * Builds the seekbar once (range 0 to 100), adds it to seekbarlayout only if it is not already
     * a child, and always reapplies the blur at mBlurProgress.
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
                    .setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                        // The blur is applied only when the thumb is released, not on each step.
                        // Example: releasing at 40 gives 0.4, a radius of 22, and marks the effect
                        // as changed.
                        @Override
                        public void onStopTrackingTouch(SeekBar seekBar) {
                            mBlurProgress = seekBar.getProgress();
                            float blurValue = (float) (seekBar.getProgress()) / 100;
                            setBlurBackground(blurValue);
                            isChangeEffect = true;
                        }

                        @Override
                        public void onStartTrackingTouch(SeekBar seekBar) {

                        }

                        // While dragging, only reaching 0 is applied at once, which shows the
                        // unblurred crop straight away.
                        @Override
                        public void onProgressChanged(SeekBar seekBar,
                                int progress, boolean fromUser) {
                            float blurValue = (float) (seekBar.getProgress()) / 100;
                            if (blurValue == 0) {
                                setBlurBackground(blurValue);
                            }
                        }
                    });
        }

        ViewGroup.LayoutParams lp = blurSeekBar.getLayoutParams();
        // A new seekbar has no layout params yet, so full width and wrap height are supplied for
        // the first add.
        if (lp == null) {
            lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        int index = seekbarlayout.indexOfChild(blurSeekBar);
        if (index < 0) {
            seekbarlayout.addView(blurSeekBar, lp);
        }
        setBlurBackground((float) mBlurProgress / 100);

        
        isChangeEffect = true;
    }

    /**
     * Crops the centre of the background source to 400x400 and retries at 200x200 if that gives
     * nothing usable. Unless blurValue is 0, it blurs the crop with radius (int)(blurValue * 55),
     * e.g. 1.0 gives 55. The result becomes the square's picture background. When neither crop
     * gives a usable bitmap, the background is left unchanged.
     */
    private void setBlurBackground(float blurValue) {
        // Applying a blur always ends straw mode.
        effectView.setStrawable(false);
        if (bgBitmap == null || bgBitmap.isRecycled()) {
            bgBitmap = srcBitmap;
        }

        Bitmap bitmap = BitmapCrop.cropCenterScaleBitmap(bgBitmap, 400, 400);
        if (bitmap == null || bitmap.isRecycled()) {
            try {
                int newSize = 200;
                bitmap = BitmapCrop.cropCenterScaleBitmap(bgBitmap, newSize,
                        newSize);
                if (bitmap != null) {
                    bitmap.isRecycled();
                }
            } catch (Exception e) {
            }
        }

        if (blurValue != 0) {
            if (bitmap != null && !bitmap.isRecycled()) {
                int radius = (int) (blurValue * 55);
                bitmap = FastBlurFilter.blur(bitmap, radius, true);
            }
        }

        if (bitmap != null && !bitmap.isRecycled()) {
            BitmapDrawable bmpDr = new BitmapDrawable(getResources(), bitmap);
            bmpDr.setDither(true);
            effectView.setSquareBackground(bmpDr, SizeView.BGType.PICTURE);
        }
    }

    /**
     * Replaces the square background with a solid colour.
     */
    @Override
    public void onColorChanged(int color) {
        ColorDrawable clrDrawable = new ColorDrawable(color);
        effectView.setSquareBackground(clrDrawable, SizeView.BGType.COLOR);
    }

    /**
     * Applies save results to the UI and the save state. A success records the path, sets isSaved
     * and stores the path as the application's save URI. A failure clears isSaved. ISSAVED shows
     * the path already stored and ignores msg.obj. The two share cases open a new ShareDialog.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SAVESUCCESS:
                    Toast.makeText(
                            EffectActivity.this,
                            new StringBuilder(getResources().getString(
                                    R.string.share_to)).append((String) msg.obj)
                                    .toString(), Toast.LENGTH_LONG).show();
                    isSaved = true;
                    mSaveFilePath = (String) msg.obj;
                    SquareMakerApplication
                            .setSaveUri(Uri.parse(mSaveFilePath));
                    break;
                case SAVESUCCESS_SHARE: {
                    isSaved = true;
                    mSaveFilePath = (String) msg.obj;
                    SquareMakerApplication
                            .setSaveUri(Uri.parse(mSaveFilePath));
                    ShareDialog dialog = new ShareDialog(EffectActivity.this,
                            EffectActivity.this);
                    dialog.show();
                }
                    break;
                case RESHARE: {
                    ShareDialog dialog = new ShareDialog(EffectActivity.this,
                            EffectActivity.this);
                    dialog.show();
                }
                    break;

                case SAVEFAILURE:
                    Toast.makeText(
                            EffectActivity.this,
                            new StringBuilder(getResources().getString(
                                    R.string.warning_failed_save)).append(" ")
                                    .append((String) msg.obj).toString(),
                            Toast.LENGTH_SHORT).show();
                    isSaved = false;
                    break;
                case ISSAVED:
                    Toast.makeText(
                            EffectActivity.this,
                            new StringBuilder(getResources().getString(
                                    R.string.warning_has_saved)).append(" ")
                                    .append(mSaveFilePath).toString(),
                            Toast.LENGTH_SHORT).show();
                    break;
            }
            // Passes every message on to the Handler superclass after the switch.
            super.handleMessage(msg);
        }
    };

    @Override
    public Activity saveShareGetActivity() {
        return EffectActivity.this;
    }

    /**
     * Returns null, so the share dialog gets no back button from this activity.
     */
    @Override
    public View saveShareGetBackButton() {
        return null;
    }

    /**
     * Prefers the rendered result, then the source, and returns null when neither is usable.
     */
    @Override
    public Bitmap saveShareGetResultBitmap() {
        if (filteredBmp != null && !filteredBmp.isRecycled()) {
            return filteredBmp;
        } else if (srcBitmap != null && !srcBitmap.isRecycled()) {
            return srcBitmap;
        }
        return null;
    }

    /**
     * A file URI is given only when no effect changed since the last save and a path is recorded;
     * otherwise null is returned.
     */
    @Override
    public Uri saveShareGetBitmapFilePathUri() {
        Uri uri = null;
        if (!isChangeEffect && mSaveFilePath != null && !mSaveFilePath.equals("")) {
            uri = Uri.fromFile(new File(mSaveFilePath));
        }
        return uri;
    }

    /**
     * Does nothing; this activity releases its bitmaps in onDestroy and in the exit dialogs.
     */
    @Override
    public void saveShareRecycleBitmap() {

    }

    /**
     * The first save after an effect change clears isSaved and isChangeEffect, so it writes a
     * file. Once the handler has set isSaved, later saves with no change only show the ISSAVED
     * toast. Example: change shadow, save (writes), save again (toast only).
     */
    @Override
    public void saveShareSaveBitmapToLocal() {
        if (isChangeEffect) {
            isSaved = false;
            isChangeEffect = false;
        }

        if (isSaved) {
            mHandler.obtainMessage(ISSAVED, " ").sendToTarget();
        } else {
            FlurryAgent.logEvent("ClickSaveLocal");
            // With no rendered result, the source itself is saved, and filteredBmp is pointed at
            // it for the save.
            if (filteredBmp == null || filteredBmp.isRecycled()) {
                Toast.makeText(this, "Filter Bitmap is null!",
                        Toast.LENGTH_SHORT).show();
                filteredBmp = srcBitmap;
                if (filteredBmp == null || filteredBmp.isRecycled()) {
                    Toast.makeText(this, "SrcBitmap Bitmap is null!",
                            Toast.LENGTH_SHORT).show();
                    return;
                }
            }
            // The progress dialog is dismissed by both listener callbacks.
            showProcessDialog();
            SaveToSD.saveImage(EffectActivity.this, filteredBmp,
                    SaveDIR.PICTURESAPPDIR, Bitmap.CompressFormat.JPEG,
                    new SaveDoneListener() {

                        @Override
                        public void onSavingException(Exception e) {
                            // The error text travels to mHandler as msg.obj.
                            mHandler.obtainMessage(SAVEFAILURE,
                                    e.getMessage()).sendToTarget();
                            // Nothing was saved, so the last saved file no longer matches.
                            isChangeEffect = true;
                            if (filteredBmp == srcBitmap) {
                                // Dropping the alias keeps onDestroy, which recycles filteredBmp,
                                // from recycling the shared source.
                                filteredBmp = null;
                            }
                            dismissProcessDialog();
                        }

                        @Override
                        public void onSaveDone(String filePath, Uri saveUri) {

                            /* report the saved file path */
                            mHandler.obtainMessage(SAVESUCCESS, filePath)
                                    .sendToTarget();
                         

                            /* drop the reference if it is the source bitmap */
                            if (filteredBmp == srcBitmap) {
                                // Without this, onDestroy would recycle the source through
                                // filteredBmp even when the application does not allow the swap
                                // bitmap to be recycled.
                                filteredBmp = null;
                            }

                           
                            dismissProcessDialog();

                        }
                    });
        }
    }
}
