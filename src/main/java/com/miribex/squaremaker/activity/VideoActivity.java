/*
 * Plays one chosen video in a square preview, lets the user mirror, rotate, trim and restyle it,
 * then encodes a 640x640 copy and offers to share it. onCreate sizes the layout and reads the
 * intent, and then opens the player. Once the TextureView's surface exists, the player is prepared
 * and starts, and playback runs only inside a start/end window of at most 15 s. That window lives
 * in mBundle and is read through getStartTime and getEndTime. Two runnables on one handler drive
 * the progress bar and the pause at the window's end. beginSaveVideo turns the window, rotation,
 * mirror, fit and background state into a VideoConvertParam for VideoConvert, whose finish or stop
 * callbacks close the dialog.
 */
package com.miribex.squaremaker.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.miribex.lib.activity.FragmentActivityTemplate;
import com.miribex.lib.filter.cpu.normal.FastBlurFilter;
import com.miribex.lib.sysutillib.ScreenInfoUtil;
import com.miribex.squaremaker.R;
import com.miribex.squaremaker.bean.VideoInfo;
import com.miribex.squaremaker.ffmpeg.VideoConvert;
import com.miribex.squaremaker.ffmpeg.VideoConvertParam;
import com.miribex.squaremaker.share.ShareVideoDialog;
import com.miribex.squaremaker.util.CpuInfoUtil;
import com.miribex.squaremaker.util.VideoUtil;
import com.miribex.squaremaker.widget.CutBarView;
import com.miribex.squaremaker.widget.VideoBgBarView;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;
import it.sephiroth.android.library.imagezoom.ImageViewTouchBase;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.TimeZone;

/**
 * The activity is its own listener for the texture surface, the cut bar, the background bar and
 * the converter, so callbacks from all four land in methods of this class.
 */
public class VideoActivity extends FragmentActivityTemplate implements TextureView.SurfaceTextureListener, CutBarView.OnCutListener,
        VideoBgBarView.OnVideoBgListener, VideoConvert.OnConvertFinishedListener {
    protected static final String TAG = "VideoActivity";
    private FrameLayout toolbar;
    private ImageView btn_back;
    private ImageView btn_share;
    private TextureView video_texture;
    /**
     * Sits behind the video and shows either the blurred current frame or a solid colour; initView
     * locks its touch handling so it cannot be zoomed.
     */
    private ImageViewTouch image_bg;
    private FrameLayout btn_revert;
    private FrameLayout btn_rotate;
    private FrameLayout btn_cut;
    private FrameLayout btn_bg;
    private FrameLayout btn_fitfull;
    //底层按钮
    private FrameLayout ly_bottom;
    //裁剪按钮
    private FrameLayout ly_bottom_cut;
    private ImageView btn_cut_ok;
    /**
     * Icon bitmaps for the bottom bar; bitmapBg is swapped between the normal and pressed
     * background icon, and both are recycled in recycleBottomBar.
     */
    private Bitmap bitmapFit;
    private Bitmap bitmapBg;

    private ImageView img_fitfull;
    private ImageView img_cut;
    private ImageView img_bg_1;
    private ImageView img_revert;
    private ImageView img_rotate;

    private ProgressBar video_progress;
    private ImageView btn_play;
    /**
     * Becomes true in onPrepared; it stops the player from being prepared a second time when the
     * surface is recreated.
     */
    private boolean isPrepared = false;
    //是否镜像
    private boolean isMirrored = false;
    //当前旋转角度
    private float currentRotation = 0;
    private CutBarView cut_bar;
    private VideoBgBarView bg_bar;
    /**
     * Holds start_time and end_time of the play and save window in milliseconds, plus location,
     * the fill/fit toggle flag; everything reads these through the getters below.
     */
    private Bundle mBundle = new Bundle();

    /**
     * Set by the pause runnable when playback reaches the window's end; start() clears it, and the
     * next frame update pauses the player while it is set.
     */
    private boolean playComplete = false;
    /**
     * Main-thread handler on which the progress tick and the window-end pause runnables are posted
     * and removed.
     */
    private Handler handler = new Handler();
    private MediaPlayer mMediaPlayer;
    /**
     * Blurred 64x64 frame shown behind the video; setBg recycles it before each refresh and
     * onDestroy recycles it at the end.
     */
    private Bitmap bgBitmap = null;
    private int mColor;
    private BgState bgState = BgState.BLUR;
    private FitState fitState = FitState.ORIGNIAL;
    private String mVideoPath;
    private VideoInfo mVideoInfo;
    private Dialog dialog;
    //底层操作界面是否展示
    private boolean isBottomOperationViewShow = false;
    /**
     * When set from the intent, onPrepared opens the cut bar as soon as the video is ready.
     */
    private boolean isNeedClip = false;
    private FrameLayout ly_texture;
    /**
     * Side in pixels of the square preview container, set by initLayout and used by every texture
     * size calculation.
     */
    private int containerWidth;
    /**
     * Pixel height of the centre area with no bottom bar open; setLyHeight shrinks from it and
     * resetLyHeight restores it.
     */
    private int ly_height = 0;

    /**
     * Shows save progress from msg.arg1 as both bar value and percent text; the two views exist
     * only after openDialog has run.
     */
    public Handler updateBarHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            video_save_progress.setProgress(msg.arg1);
            txt_video_save_progress.setText(msg.arg1 + "%");
            super.handleMessage(msg);
        }
    };

    /**
     * Any exception during setup finishes the activity. initView runs initLayout, which sets
     * containerWidth, and that value must be known before initVideoInfo sizes the texture.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video);
        try {
            initView();
            initBasicData();
            initVideoInfo();
        } catch (Exception ex) {
            ex.printStackTrace();
            finish();
        }
    }

    //初始化View
    private void initView() {
        image_bg = (ImageViewTouch) findViewById(R.id.img_bg);
        image_bg.setLockTouch(true);
        image_bg.setDisplayType(ImageViewTouchBase.DisplayType.FIT_TO_SCREEN);
        video_texture = (TextureView) findViewById(R.id.video_texture);
        video_texture.setSurfaceTextureListener(this);
        ly_texture = (FrameLayout) findViewById(R.id.ly_texture);
        video_progress = (ProgressBar) findViewById(R.id.video_progress);
        btn_play = (ImageView) findViewById(R.id.btn_start);
        toolbar = (FrameLayout) findViewById(R.id.toolbar);
        btn_revert = (FrameLayout) findViewById(R.id.btn_revert);
        btn_revert.setOnClickListener(new BtnRevertOnClickListener());
        btn_rotate = (FrameLayout) findViewById(R.id.btn_rotate);
        btn_rotate.setOnClickListener(new BtnRotateOnClickListener());
        btn_cut = (FrameLayout) findViewById(R.id.btn_cut);
        btn_cut.setOnClickListener(new BtnCutOnClickListener());
        btn_bg = (FrameLayout) findViewById(R.id.btn_bg);
        btn_bg.setOnClickListener(new BtnBgOnClickListener());
        btn_fitfull = (FrameLayout) findViewById(R.id.btn_fitfull);
        btn_fitfull.setOnClickListener(new BtnFitFullOnClickListener());
        btn_back = (ImageView) findViewById(R.id.btn_back);
        btn_back.setOnClickListener(new BtnBackOnClickListener());
        btn_share = (ImageView) findViewById(R.id.btn_share);
        btn_share.setOnClickListener(new BtnShareOnClickListener());
        ly_bottom = (FrameLayout) findViewById(R.id.ly_bottom);
        ly_bottom_cut = (FrameLayout) findViewById(R.id.ly_bottom_cut);
        btn_cut_ok = (ImageView) findViewById(R.id.btn_cut_ok);
        btn_cut_ok.setOnClickListener(new BtnCutOkOnClickListener());

        img_fitfull = (ImageView) findViewById(R.id.img_fitfull);
        img_cut = (ImageView) findViewById(R.id.img_cut);
        img_bg_1 = (ImageView) findViewById(R.id.img_bg_1);
        img_revert = (ImageView) findViewById(R.id.img_revert);
        img_rotate = (ImageView) findViewById(R.id.img_rotate);
        initLayout();

    }

    private void initLayout() {
        // Available height is the screen height less 100 dp and 70 dp for the surrounding bars;
        // the square's side is whichever is smaller, this or the screen width.
        int containerHeight = ScreenInfoUtil.dip2px(this, ScreenInfoUtil.screenHeightDp(this) - 100 - 70);
        int screenWidth = ScreenInfoUtil.screenWidth(this);
        FrameLayout.LayoutParams ly = (FrameLayout.LayoutParams) ly_texture.getLayoutParams();
        containerWidth = containerHeight > screenWidth ? screenWidth : containerHeight;
        ly.width = containerWidth;
        ly.height = containerWidth;
        ly_texture.setLayoutParams(ly);
        // The centre area takes the screen height less 110 dp; setLyHeight later subtracts another
        // 70 dp from it while a bar is open.
        ly_height = ScreenInfoUtil.dip2px(this, ScreenInfoUtil.screenHeightDp(this) - 110);
        findViewById(R.id.ly_center).getLayoutParams().height = ly_height;
    }

    /**
     * Changes the height only when it differs, and invalidates after setting it so the centre area
     * redraws with the full height again.
     */
    private void resetLyHeight() {
        if (findViewById(R.id.ly_center).getLayoutParams().height != ly_height) {
            findViewById(R.id.ly_center).getLayoutParams().height = ly_height;
            findViewById(R.id.ly_center).invalidate();
        }
    }

    /**
     * Shrinks the centre area by 70 dp to make room for the cut or background bar; it is called
     * just before either bar is added.
     */
    private void setLyHeight() {
        findViewById(R.id.ly_center).getLayoutParams().height = ly_height - ScreenInfoUtil.dip2px(this, 70);
    }

    //初始化基础数据
    private void initBasicData() {
        if (getIntent().getExtras().containsKey("videoUri")) {
            // The picked content URI is turned into a file path, because the player and the
            // converter both take a path.
            mVideoPath = VideoUtil.getRealPathFromURI(this, (Uri) getIntent().getParcelableExtra("videoUri"));
        }
        // With no usable path the activity finishes; onCreate still goes on to initVideoInfo,
        // which returns early on the same test.
        if (mVideoPath == null || mVideoPath.length() <= 0) {
            Toast.makeText(this, R.string.file_wrong, Toast.LENGTH_LONG).show();
            finish();
        } else {
            // The clip flag only takes effect when it is present and true, and it shows a hint
            // telling the user to cut the video.
            if (getIntent().getExtras().containsKey("isNeedClip")) {
                if (getIntent().getBooleanExtra("isNeedClip", false)) {
                    isNeedClip = true;
                    Toast.makeText(this, R.string.cut_prompt, Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    //初始化视频信息
    private void initVideoInfo() {
        try {
            if (mVideoPath == null || mVideoPath.length() <= 0) {
                return;
            }
            mMediaPlayer = new MediaPlayer();
            mMediaPlayer.setDataSource(mVideoPath);
            mVideoInfo = VideoInfo.getInstaVideoInfo(this, mVideoPath);
            //重设preview层尺寸
            float rate = 0;
            // Angle / 90 % 2 is nonzero for 90 and 270, where the stored frames lie sideways, so
            // width and height swap to give the displayed aspect ratio.
            if (mVideoInfo.getAngle() / 90.0f % 2.0f > 0) {
                rate = mVideoInfo.getHeight() / mVideoInfo.getWidth();
            } else {
                rate = mVideoInfo.getWidth() / mVideoInfo.getHeight();
            }
            int textureWidth;
            int textureHeight;
            // Portrait or square video fills the container's height and narrows; landscape fills
            // the width. With containerWidth 1000 and rate 0.5 the texture is 500 wide and 1000
            // high.
            if (rate <= 1) {
                textureHeight = containerWidth;
                textureWidth = (int) (textureHeight * rate);
            } else {
                textureWidth = containerWidth;
                textureHeight = (int) (textureWidth / rate);
            }
            FrameLayout.LayoutParams fl_video_texture = (FrameLayout.LayoutParams) video_texture
                    .getLayoutParams();
            fl_video_texture.width = textureWidth;
            fl_video_texture.height = textureHeight;
            video_texture.setLayoutParams(fl_video_texture);
        } catch (Exception e) {
            Toast.makeText(this, R.string.file_wrong, Toast.LENGTH_LONG).show();
            finish();
            return;
        }
        // Tapping anywhere in the preview container toggles play and pause.
        ly_texture.setOnClickListener(new BtnPlayOnClickListener());
        // The bar's range matches the default window from getEndTime, the whole video capped at
        // 15000 ms.
        video_progress.setMax(Math.min(mVideoInfo.getDuration(), 15000));
    }

    /**
     * Makes the current position the window start and sizes the window the same way
     * setVideoFrameWhenSeekbarChange does.
     */
    private void initProgress() {
        int currentPosition = mMediaPlayer.getCurrentPosition();
        video_progress.setProgress(0);
        mMediaPlayer.seekTo(currentPosition);
        mBundle.putInt("start_time", currentPosition);
        int lasted = mVideoInfo.getDuration() - currentPosition;
        // Example: duration 40000 and position 30000 leave 10000 ms, so end_time becomes 40000 and
        // the bar maximum 10000.
        if (lasted >= 15000) {
            mBundle.putInt("end_time", currentPosition + 15000);
            video_progress.setMax(15000);
        } else {
            mBundle.putInt("end_time", mVideoInfo.getDuration());
            video_progress.setMax(mVideoInfo.getDuration() - currentPosition);
        }
    }

    /**
     * Removes whichever bar is shown and restores the main bottom row and share button; it leaves
     * the centre height alone, so callers pair it with resetLyHeight or setLyHeight.
     */
    private void resetBarViewStats() {
        if (cut_bar != null) {
            toolbar.removeView(cut_bar);
            cut_bar = null;
            ly_bottom_cut.setVisibility(View.INVISIBLE);
            ly_bottom.setVisibility(View.VISIBLE);
            btn_share.setVisibility(View.VISIBLE);
        }
        if (bg_bar != null) {
            toolbar.removeView(bg_bar);
            bg_bar = null;
        }
        isBottomOperationViewShow = false;
    }


    /**
     * Toggles the cut bar. Opening it first removes any background bar, then builds a CutBarView
     * from the current window start, the video duration and the window length.
     */
    private void onBottomCutClick() {
        if (cut_bar != null) {
            resetBarViewStats();
            cut_bar = null;
            resetLyHeight();
        } else {
            setLyHeight();
            resetBarViewStats();
            if (cut_bar == null) {
                cut_bar = new CutBarView(this, getStartTime(), mVideoInfo.getDuration(), video_progress.getMax());
                cut_bar.setOnCutClickListener(this);
            }
            FrameLayout.LayoutParams lf = (FrameLayout.LayoutParams) cut_bar.getLayoutParams();
            if (lf == null) {
                lf = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            }
            lf.gravity = Gravity.BOTTOM;
            // The bar is added only when it is not already a child of the toolbar, so repeated
            // opens never add it twice.
            int idx = toolbar.indexOfChild(cut_bar);
            if (idx < 0)
                toolbar.addView(cut_bar, lf);
            ly_bottom_cut.setVisibility(View.VISIBLE);
            ly_bottom.setVisibility(View.INVISIBLE);
            btn_share.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Toggles the background bar the same way onBottomCutClick toggles the cut bar, and switches
     * the background icon to its pressed image while the bar is open.
     */
    private void onBottomBgClick() {
        if (bg_bar != null) {
            resetBarViewStats();
            bg_bar = null;
            resetLyHeight();
        } else {
            setLyHeight();
            resetBarViewStats();
            // The image is cleared from the view before the old bitmap is recycled, so the view
            // never draws a recycled bitmap.
            img_bg_1.setImageBitmap(null);
            recycleBitmap(bitmapBg);
            bitmapBg = BitmapFactory.decodeResource(getResources(), R.drawable.video_bg_press);
            img_bg_1.setImageBitmap(bitmapBg);
            if (bg_bar == null) {
                bg_bar = new VideoBgBarView(this);
                bg_bar.setOnVideoBgListener(this);
            }
            FrameLayout.LayoutParams lf = (FrameLayout.LayoutParams) bg_bar.getLayoutParams();
            if (lf == null) {
                lf = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            }
            lf.gravity = Gravity.BOTTOM;
            int idx = toolbar.indexOfChild(bg_bar);
            if (idx < 0)
                toolbar.addView(bg_bar, lf);
        }
    }

    //镜像翻转
    class BtnRevertOnClickListener implements View.OnClickListener {
        /**
         * Mirrors both the preview and the background by flipping the sign of scaleX. Clearing
         * isSaved makes the next share encode again rather than reuse the last file.
         */
        public void onClick(View v) {
            resetLyHeight();
            resetBarViewStats();
            initBottomBar();
            isSaved = false;
            video_texture.setScaleX(video_texture.getScaleX() * (-1));
            image_bg.setScaleX(image_bg.getScaleX() * (-1));
            isMirrored = !isMirrored;
        }
    }

    //旋转
    class BtnRotateOnClickListener implements View.OnClickListener {
        public void onClick(View v) {
            resetLyHeight();
            resetBarViewStats();
            initBottomBar();
            isSaved = false;
            // Each press adds a quarter turn and wraps at 360; beginSaveVideo passes the final
            // angle as param.rotate.
            currentRotation += 90;
            if (currentRotation >= 360) {
                currentRotation -= 360;
            }
            video_texture.setRotation(currentRotation);
            image_bg.setRotation(currentRotation);
        }
    }

    //裁剪
    class BtnCutOnClickListener implements View.OnClickListener {
        public void onClick(View v) {
            resetBarViewStats();
            initBottomBar();
            onBottomCutClick();
            isBottomOperationViewShow = true;
        }
    }

    /**
     * Returns a new w x h ARGB_4444 bitmap holding the input with the current mirror and rotation
     * applied. The input is recycled, so callers must not use it afterwards. A quarter turn
     * stretches the result back into the original box; a 200x100 input rotated 90 becomes 100x200
     * and is drawn into 200x100.
     */
    Bitmap convert(Bitmap bitmap) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        Bitmap newBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_4444); // 建立一个空的BItMap
        Canvas cv = new Canvas(newBitmap);// 初始化画布绘制的图像到icon上
        Matrix m = new Matrix();
        // The mirror is applied before the rotation because postScale comes first, which matches
        // the order the preview shows them in.
        if (isMirrored) {
            m.postScale(-1, 1);
        }
        m.postRotate(currentRotation);
        Bitmap rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, w, h, m, true);
        cv.drawBitmap(rotatedBitmap, new Rect(0, 0, rotatedBitmap.getWidth(), rotatedBitmap.getHeight()), new Rect(0, 0, w, h), null);
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
        if (rotatedBitmap != null && !rotatedBitmap.isRecycled()) {
            rotatedBitmap.recycle();
        }
        return newBitmap;
    }

    //设置背景
    class BtnBgOnClickListener implements View.OnClickListener {
        /**
         * initBottomBar resets the icon first; onBottomBgClick then opens or closes the bar,
         * switching to the pressed icon only when it opens.
         */
        public void onClick(View v) {
            initBottomBar();
            onBottomBgClick();
            // The same button closes an open bar.
            isBottomOperationViewShow = bg_bar != null;
        }
    }

    //填充/完整
    class BtnFitFullOnClickListener implements View.OnClickListener {
        public void onClick(View v) {
            // Toggles fitState and its icon, then resizes the texture; the location flag in
            // mBundle moves in step with fitState, starting at 0 and ORIGNIAL.
            resetLyHeight();
            resetBarViewStats();
            initBottomBar();
            isSaved = false;
            if (fitState == FitState.FULL) {
                fitState = FitState.ORIGNIAL;
                img_fitfull.setImageBitmap(null);
                img_fitfull.setImageResource(R.drawable.btn_video_fit);
            } else if (fitState == FitState.ORIGNIAL) {
                fitState = FitState.FULL;
                img_fitfull.setImageBitmap(null);
                img_fitfull.setImageResource(R.drawable.btn_video_fit_ori);
            }
            //刷新预览
            float rate = 0;
            if (mVideoInfo.getAngle() / 90.0f % 2.0f > 0) {
                rate = mVideoInfo.getHeight() / mVideoInfo.getWidth();
            } else {
                rate = mVideoInfo.getWidth() / mVideoInfo.getHeight();
            }
            int textureWidth;
            int textureHeight;
            // Location 0 switches to fill: the short side matches the container and the long side
            // overflows, so container 1000 and rate 0.5 give 1000 wide and 2000 high. Location 1
            // goes back to the fit sizing from initVideoInfo.
            if (getLocation() == 0) {
                if (rate <= 1) {
                    textureWidth = containerWidth;
                    textureHeight = (int) (textureWidth / rate);
                } else {
                    textureHeight = containerWidth;
                    textureWidth = (int) (textureHeight * rate);
                }
                setLocation(1);
            } else {
                if (rate <= 1) {
                    textureHeight = containerWidth;
                    textureWidth = (int) (textureHeight * rate);
                } else {
                    textureWidth = containerWidth;
                    textureHeight = (int) (textureWidth / rate);
                }
                setLocation(0);
            }
            FrameLayout.LayoutParams fl_video_texture = (FrameLayout.LayoutParams) video_texture
                    .getLayoutParams();
            fl_video_texture.width = textureWidth;
            fl_video_texture.height = textureHeight;
            video_texture.setLayoutParams(fl_video_texture);
        }
    }

    //返回按钮
    protected class BtnBackOnClickListener implements View.OnClickListener {
        /**
         * Asks for confirmation before leaving; only the positive button finishes the activity,
         * and the negative one simply closes the dialog.
         */
        public void onClick(View v) {
            AlertDialog.Builder builder = new AlertDialog.Builder(VideoActivity.this);
            builder.setMessage(R.string.exit_prompt_new);
            builder.setPositiveButton(R.string.exit_no_new, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            });
            builder.setNegativeButton(R.string.exit_yes_new, null);
            builder.create().show();
        }
    }

    //下一步分享
    protected class BtnShareOnClickListener implements android.view.View.OnClickListener {
        @Override
        public void onClick(View v) {
            beginSaveVideo();
        }
    }

    //裁剪完成
    protected class BtnCutOkOnClickListener implements android.view.View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Hides the cut bar and restores the main bottom row; the window stays as the cut
            // bar's callbacks last stored it.
            resetBarViewStats();
            ly_bottom_cut.setVisibility(View.INVISIBLE);
            ly_bottom.setVisibility(View.VISIBLE);
            btn_share.setVisibility(View.VISIBLE);
        }
    }

    //播放/暂停
    class BtnPlayOnClickListener implements View.OnClickListener {
        /**
         * Toggles playback and shows the play icon only while paused.
         */
        public void onClick(View v) {
            if (isPlaying()) {
                pause();
                btn_play.setVisibility(View.VISIBLE);
            } else {
                start();
                btn_play.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        try {
            mMediaPlayer.setSurface(new Surface(surface));
            if (!isPrepared) {
                mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mediaPlayer) {
                        isPrepared = true;
                        start();
                        if (isNeedClip) {
                            onBottomCutClick();
                        } else {
                            ly_bottom_cut.setVisibility(View.INVISIBLE);
                            ly_bottom.setVisibility(View.VISIBLE);
                            btn_share.setVisibility(View.VISIBLE);
                        }
                        dismissProcessDialog();
                    }
                });
                showProcessDialog();
                mMediaPlayer.prepare();
            }
            // Seeking to the current position makes the player render that frame onto the newly
            // attached surface.
            mMediaPlayer.seekTo(mMediaPlayer.getCurrentPosition());
        } catch (Exception ex) {
            ex.printStackTrace();
            // A video the player cannot prepare closes the screen, as an unreadable one does.
            if (!isPrepared) {
                dismissProcessDialog();
                Toast.makeText(this, R.string.file_wrong, Toast.LENGTH_LONG).show();
                finish();
            }
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        if (mMediaPlayer != null) {
            stopVideoMediaPlay();
            btn_play.setVisibility(View.VISIBLE);
        }
        // Returning true lets the TextureView release the SurfaceTexture.
        return true;

    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
        if (surface.getTimestamp() > 0 && bgState == BgState.BLUR) {
            setBg();
        } else if (playComplete) {
            pause();
        }
    }

    @Override
    public void cutCancelled() {
        if (cut_bar != null) {
            resetBarViewStats();
            cut_bar = null;
        }
    }

    @Override
    public void cutConfirmed(int startMillisecond, int endMillisecond) {
        mBundle.putInt("start_time", startMillisecond);
        mBundle.putInt("end_time", Math.min(endMillisecond, getStartTime() + 15000));
        resetLyHeight();
    }

    @Override
    public void setVideoFrameWhenSeekbarChange(int currentSeekbarValue) {
        isSaved = false;
        pause();
        video_progress.setProgress(0);
        mMediaPlayer.seekTo(currentSeekbarValue);
        mBundle.putInt("start_time", currentSeekbarValue);
        int lasted = mVideoInfo.getDuration() - currentSeekbarValue;
        if (lasted >= 15000) {
            mBundle.putInt("end_time", currentSeekbarValue + 15000);
            video_progress.setMax(15000);
        } else {
            mBundle.putInt("end_time", mVideoInfo.getDuration());
            video_progress.setMax(mVideoInfo.getDuration() - currentSeekbarValue);
        }
    }

    /**
     * Refreshes the background from the current state. In BLUR it grabs a 64x64 frame from the
     * texture and blurs it; in COLOR the image stays empty and only the view's background colour
     * is set.
     */
    public void setBg() {
        image_bg.setImageBitmap(null);
        if (bgBitmap != null) {
            if (!bgBitmap.isRecycled()) {
                bgBitmap.recycle();
            }
            bgBitmap = null;
        }
        if (bgState == BgState.BLUR) {
            bgBitmap = video_texture.getBitmap(64, 64);
            // No frame is available yet, so the background is left empty until a later update.
            if (bgBitmap == null || bgBitmap.isRecycled()) {
                return;
            }
            float ratio = 0.2f;
            // The blur radius is 55 times 0.2, which gives 11.
            bgBitmap = FastBlurFilter.blur(bgBitmap, (int) (55 * ratio), true);
            image_bg.setImageBitmap(bgBitmap);
            if (isMirrored) {
                // This sets scaleX to -1 outright rather than toggling it, so the background keeps
                // matching the mirrored preview across refreshes.
                image_bg.setScaleX(-1);
            }
            image_bg.setRotation(currentRotation);
        } else if (bgState == BgState.COLOR) {
            image_bg.setBackgroundColor(mColor);
        }
        // After the pause runnable flags completion, the next frame update stops the player here.
        // onSurfaceTextureUpdated only calls setBg in BLUR mode, and pauses itself otherwise.
        if (playComplete) {
            pause();
        }
    }

    /**
     * Pauses only when the player is playing, so the pending callbacks are cleared only in that
     * case.
     */
    public void stopVideoMediaPlay() {
        if (isPlaying()) {
            pause();
        }
    }

    /**
     * 0 means the next fit/full press switches to fill, and 1 means it switches back to fit.
     */
    public int getLocation() {
        return mBundle.getInt("location", 0);
    }

    public void setLocation(int flag) {
        mBundle.putInt("location", flag);
    }

    public int getStartTime() {
        return mBundle.getInt("start_time", 0);
    }

    /**
     * With no window chosen yet, the end is the video's duration capped at 15000 ms.
     */
    public int getEndTime() {
        return mBundle.getInt("end_time", Math.min(mVideoInfo.getDuration(), 15000));
    }

    /**
     * Pauses first so the seek lands while the player is stopped.
     */
    public void seekTo(int position) {
        if (mMediaPlayer.isPlaying()) {
            mMediaPlayer.pause();
        }
        mMediaPlayer.seekTo(position);

    }

    private boolean isPlaying() {
        return mMediaPlayer.isPlaying();
    }

    private void startPlayProgressRunning() {
        // The progress bar advances by one tick per second of playback.
        handler.postDelayed(mVideoPlayRunnable, 1000);
    }

    private void stopPlayProgressRunning() {
        handler.removeCallbacks(mVideoPlayRunnable);
    }

    private int getCurrentPosition() {
        return mMediaPlayer.getCurrentPosition();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mMediaPlayer != null) {
            stopVideoMediaPlay();
            btn_play.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Both runnables are removed so neither fires while paused; startPlay reposts the pause
     * runnable with the time remaining.
     */
    public void pause() {
        btn_play.setVisibility(View.VISIBLE);
        removePauseCallback();
        stopPlayProgressRunning();
        mMediaPlayer.pause();
    }

    /**
     * A position outside the window restarts from the window start; with a 5000–20000 window and
     * position 20000, playback seeks to 5000 and the bar resets to 0.
     */
    public void start() {
        int position = getCurrentPosition();
        int start = getStartTime();
        int end = getEndTime();
        if (position < start || position >= end) {
            seekTo(start);
            video_progress.setProgress(0);
        }
        if (playComplete == true) {
            playComplete = false;
            video_progress.setProgress(0);
        }
        startPlay();
    }

    private void startPlay() {
        // The pause runnable is timed to what is left of the window from the current position.
        // With a 0–15000 window resumed at 10000, it fires 5000 ms later.
        handler.postDelayed(mVideoPauseRunnable, getEndTime() - getCurrentPosition());
        // The tick is removed before it is reposted, so only one chain of ticks runs at a time.
        handler.removeCallbacks(mVideoPlayRunnable);
        startPlayProgressRunning();
        mMediaPlayer.start();
    }

    private void removePauseCallback() {
        handler.removeCallbacks(mVideoPauseRunnable);
    }

    /**
     * At the window's end this fills the bar to the window length, rewinds to the start and flags
     * completion. It does not pause the player itself; the next frame update does that.
     */
    private Runnable mVideoPauseRunnable = new Runnable() {
        @Override
        public void run() {
            video_progress.setProgress(getEndTime() - getStartTime());
            mMediaPlayer.seekTo(getStartTime());
            playComplete = true;
            btn_play.setVisibility(View.VISIBLE);
        }
    };

    /**
     * Adds 1000 ms to the bar and reposts itself only while playing, so the chain ends as soon as
     * playback stops.
     */
    private Runnable mVideoPlayRunnable = new Runnable() {
        @Override
        public void run() {
            if (isPlaying()) {
                video_progress.setProgress(video_progress.getProgress() + 1000);
                startPlayProgressRunning();
            }
        }
    };

    /**
     * Cancels both runnables before releasing the player, so neither touches it afterwards;
     * setting the field to null makes the null checks in onPause and onSurfaceTextureDestroyed
     * skip it.
     */
    public void recycle() {
        handler.removeCallbacks(mVideoPauseRunnable);
        handler.removeCallbacks(mVideoPlayRunnable);
        if (mMediaPlayer != null) {
            mMediaPlayer.stop();
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }

    @Override
    protected void onDestroy() {
        // Image views are cleared before their bitmaps are recycled, and the player is released
        // last.
        image_bg.setImageBitmap(null);
        if (bgBitmap != null) {
            if (!bgBitmap.isRecycled()) {
                bgBitmap.recycle();
            }
            bgBitmap = null;
        }
        recycleBottomBar();
        recycle();
        super.onDestroy();
    }

    private void recycleBottomBar() {
        img_bg_1.setImageBitmap(null);
        img_fitfull.setImageBitmap(null);
        recycleBitmap(bitmapBg);
        recycleBitmap(bitmapFit);
    }

    private void initBottomBar() {
        // Resets the background button to its normal, unpressed icon, recycling the previous icon
        // bitmap.
        img_bg_1.setImageBitmap(null);
        recycleBitmap(bitmapBg);
        bitmapBg = BitmapFactory.decodeResource(getResources(), R.drawable.video_bg);
        img_bg_1.setImageBitmap(bitmapBg);
    }

    /********************
     * VideoBgBarView
     ********************/
    @Override
    public void setBlurBg() {
        // Called from the background bar; any change of background clears isSaved, so the next
        // share encodes again.
        isSaved = false;
        bgState = BgState.BLUR;
        setBg();
    }

    @Override
    public void setBgColor(int color) {
        // The colour is stored so beginSaveVideo can pass it to the converter as hex.
        isSaved = false;
        mColor = color;
        bgState = BgState.COLOR;
        setBg();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes an open bar when one is showing, and otherwise asks for confirmation the
        // same way the back button does; the key is always consumed.
        boolean flag = true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (isBottomOperationViewShow) {
                initBottomBar();
                resetBarViewStats();
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(R.string.exit_prompt_new);
                builder.setPositiveButton(R.string.exit_no_new, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                });
                builder.setNegativeButton(R.string.exit_yes_new, null);
                builder.create().show();
            }
        } else {
            flag = super.onKeyDown(keyCode, event);
        }
        return flag;
    }

    /**
     * Null and already recycled bitmaps are skipped, so callers can pass either.
     */
    private void recycleBitmap(Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

    /*****
     *SAVE
     ****/
    private VideoConvertParam param;
    /**
     * Name of the folder created under the public Pictures directory for saved videos.
     */
    private String appName = "SquareMaker";
    private VideoConvert convert = null;

    /**
     * Returns an empty string when external storage is not mounted, and beginSaveVideo treats that
     * as no sdcard.
     */
    private String getFolder() {
        String path = "";
        boolean bHaveSdcard = false;
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            bHaveSdcard = true;
        }
        if (bHaveSdcard) {
            path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).toString();
            path += "/" + appName;
            File file = new File(path);
            if (!file.exists()) {
                file.mkdirs();
            }
        }
        return path;
    }

    /**
     * Formats milliseconds as a time of day in GMT, so 3000 becomes 00:00:03 and 14500 becomes
     * 00:00:14; the milliseconds are dropped.
     */
    private String getHHmmssByMillis(int millis) {
        SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss");
        formatter.setTimeZone(TimeZone.getTimeZone("GMT+00:00")); //时区定义并进行时间获取
        return formatter.format(millis);
    }

    private TextView txt_cancel_desc;
    private TextView txt_video_save_progress;
    private ProgressBar video_save_progress;
    private ImageView bt_save_cancel;

    /**
     * The progress dialog cannot be dismissed by the user; its cancel button asks the converter to
     * cancel, and the stop callback later closes the dialog. It also creates the views that
     * updateBarHandler and the converter write progress into.
     */
    private void openDialog() {
        dialog = new Dialog(this, R.style.Dialog_loading);
        dialog.setCancelable(false);
        View dialogView = View.inflate(this, R.layout.dialog_save_video, null);
        bt_save_cancel = (ImageView) dialogView.findViewById(R.id.btn_save_cancel);
        txt_cancel_desc = (TextView) dialogView.findViewById(R.id.txt_cancel_desc);
        bt_save_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    txt_cancel_desc.setText(R.string.cancel_save);
                    convert.cancelConverting();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        txt_video_save_progress = (TextView) dialogView.findViewById(R.id.txt_video_save_progress);
        txt_video_save_progress.setText("0%");
        video_save_progress = (ProgressBar) dialogView.findViewById(R.id.video_save_progress);
        dialog.setContentView(dialogView);
        dialog.show();
    }

    private void beginSaveVideo() {
        // Playback is paused first; encoding needs an ARMv7 CPU, and an unchanged edit that was
        // already saved goes straight to sharing.
        pause();
        if (!checkIsCpuSupported()) {
            Toast.makeText(this, R.string.cpu_unsupport, Toast.LENGTH_LONG).show();
        } else {
            //检测当前是否保存
            if (isSaved) {
                openShareDialog();
            } else {
                String folder = getFolder();
                if (folder == null || folder.length() <= 0) {
                    Toast.makeText(this, "no sdcard", Toast.LENGTH_LONG).show();
                } else {
                    if (!new File(folder).exists()) {
                        new File(folder).mkdirs();
                    }
                    String outputFilePath = new File(folder, "SquareMaker_" + System.currentTimeMillis() + ".mp4").getPath();
                    param = new VideoConvertParam();
                    param.inputFileName = mVideoPath;
                    param.outputFileName = outputFilePath;
                    videoSavedPath = outputFilePath;
                    int startMs = getStartTime();
                    int endMs = getEndTime();
                    // A window longer than 15 s is trimmed from the front, so 0–20000 becomes
                    // 5000–20000.
                    if (endMs - startMs > 15000) {
                        int m = (endMs - startMs - 15000);
                        startMs += m;
                    }
                    // A window shorter than 3 s is extended at its end. With 10000–11000 in a
                    // 12000 ms video, 2000 ms are needed but only 1000 remain, so the save stops
                    // without a message.
                    if (endMs - startMs < 3000) { // 保证视频的长度 >= 3s
                        int m = 3000 - (endMs - startMs);
                        if (mVideoInfo.getDuration() - endMs < m) {
                            return;
                        }
                        endMs += m;
                    }
                    param.startSec = getHHmmssByMillis(startMs);
                    param.duration = getHHmmssByMillis(endMs - startMs);
                    // 解决vfilter不是2的倍数
                    int DEFINE_SIZE = 640;//默认输出大小为640Size
                    int scale_init_width, scale_init_height, cropWidth, cropHeight, cropX, cropY, scaleWidth, scaleHeight, overlayX, overlayY, padScaleWidth, padScaleHeight, padOutWidth, padOutHeight, padLeft, padTop;
                    float width = mVideoInfo.getWidth();
                    float height = mVideoInfo.getHeight();
                    // Portrait example, 720x1280: the fill scales to 640x1138 and is cropped from
                    // y 250, and the fit is 360x640 placed at x 140.
                    if (width <= height) {
                        scale_init_width = DEFINE_SIZE;
                        scale_init_height = getEvenNumber(DEFINE_SIZE * height / width);
                        cropWidth = DEFINE_SIZE;
                        cropHeight = DEFINE_SIZE;
                        cropX = 0;
                        cropY = getEvenNumber((scale_init_height - DEFINE_SIZE) / 2f);
                        scaleHeight = DEFINE_SIZE;
                        scaleWidth = getEvenNumber(DEFINE_SIZE * width / height);
                        // A 90 or 270 turn stands the fitted picture on its other axis, so the
                        // centring offset moves from x to y.
                        if (currentRotation / 90 % 2 > 0) {
                            overlayX = 0;
                            overlayY = getEvenNumber((DEFINE_SIZE - scaleWidth) / 2f);
                        } else {
                            overlayX = getEvenNumber((DEFINE_SIZE - scaleWidth) / 2f);
                            overlayY = 0;
                        }
                        padScaleHeight = DEFINE_SIZE;
                        padScaleWidth = getEvenNumber(DEFINE_SIZE * width / height);
                        padOutWidth = DEFINE_SIZE;
                        padOutHeight = DEFINE_SIZE;
                        if (currentRotation / 90 % 2 > 0) {
                            padTop = getEvenNumber((DEFINE_SIZE - padScaleWidth) / 2f);
                            padLeft = 0;
                        } else {
                            padTop = 0;
                            padLeft = getEvenNumber((DEFINE_SIZE - padScaleWidth) / 2f);
                        }
                    } else {
                        // Landscape example, 1920x1080: the fill scales to 1138x640 and is cropped
                        // from x 250, and the fit is 640x360 placed at y 140.
                        scale_init_height = DEFINE_SIZE;
                        scale_init_width = getEvenNumber(DEFINE_SIZE * width / height);
                        cropHeight = DEFINE_SIZE;
                        cropWidth = DEFINE_SIZE;
                        cropX = getEvenNumber((scale_init_width - DEFINE_SIZE) / 2f);
                        cropY = 0;
                        scaleWidth = DEFINE_SIZE;
                        scaleHeight = getEvenNumber(DEFINE_SIZE * height / width);
                        if (currentRotation / 90 % 2 > 0) {
                            overlayX = getEvenNumber((DEFINE_SIZE - scaleHeight) / 2f);
                            overlayY = 0;
                        } else {
                            overlayX = 0;
                            overlayY = getEvenNumber((DEFINE_SIZE - scaleHeight) / 2f);
                        }
                        padScaleWidth = DEFINE_SIZE;
                        padScaleHeight = getEvenNumber(DEFINE_SIZE * height / width);
                        padOutWidth = DEFINE_SIZE;
                        padOutHeight = DEFINE_SIZE;
                        if (currentRotation / 90 % 2 > 0) {
                            padLeft = getEvenNumber((DEFINE_SIZE - padScaleHeight) / 2f);
                            padTop = 0;
                        } else {
                            padLeft = 0;
                            padTop = getEvenNumber((DEFINE_SIZE - padScaleHeight) / 2f);
                        }
                    }
                    param.cropScaleWidth = scale_init_width;
                    param.cropScaleHeight = scale_init_height;
                    param.cropWidth = cropWidth;
                    param.cropHeight = cropHeight;
                    param.cropX = cropX;
                    param.cropY = cropY;
                    param.scaleWidth = scaleWidth;
                    param.scaleHeight = scaleHeight;
                    param.overlayX = overlayX;
                    param.overlayY = overlayY;
                    param.padScaleWidth = padScaleWidth;
                    param.padScaleHeight = padScaleHeight;
                    param.padOutWidth = padOutWidth;
                    param.padOutHeight = padOutHeight;
                    param.padTop = padTop;
                    param.padLeft = padLeft;
                    if (bgState == BgState.COLOR) {
                        // toHexString of an ARGB colour such as 0xFF336699 gives ff336699, and
                        // dropping the first two characters leaves 336699, the colour without
                        // alpha.
                        String colorHex = Integer.toHexString(mColor);
                        param.colorHex = colorHex.substring(2, colorHex.length());
                    }
                    param.rotate = (int) currentRotation;
                    if (isMirrored) {
                        // Because % binds tighter than +, this tests the angle plus rotation/90 %
                        // 2. Any nonzero source angle or a quarter turn chooses a vertical flip;
                        // otherwise the flip is horizontal.
                        if (mVideoInfo.getAngle() + currentRotation / 90 % 2 > 0) {
                            param.vflip = true;
                        } else {
                            param.hflip = true;
                        }
                    }
                    if (fitState == FitState.FULL) {
                        param.filled = true;
                    }
                    // Whole seconds, truncated, so a 14500 ms window gives 14.
                    param.durationSecs = (endMs - startMs) / 1000;
                    convert = new VideoConvert(this, param);
                    convert.setOnConvertFinishedListener(this);
                    // openDialog must run before startConverting, because it creates the progress
                    // bar and label passed in.
                    openDialog();
                    convert.startConverting(video_save_progress, txt_video_save_progress);
                }
            }
        }
    }

    /**
     * Truncates toward zero and then bumps odd values up by one, so 1137.78 becomes 1138 and 249.0
     * becomes 250.
     */
    private int getEvenNumber(float number) {
        int intNum = (int) number;
        if (intNum % 2 != 0) {
            intNum++;
        }
        return intNum;
    }

    /**
     * Only the ARMv7 CPU type is accepted for conversion.
     */
    private boolean checkIsCpuSupported() {
        return CpuInfoUtil.getCpuType() == CpuInfoUtil.CpuType.ARMV7;
    }

    /**
     * The path is static, so it is shared across instances. It is set before conversion starts and
     * read by the share dialog and by the delete in onConvertStopped.
     */
    private static String videoSavedPath = null;

    @Override
    public void onConvertFinished() {
        isSaved = true;
        dialog.dismiss();
        Toast.makeText(this, getResources().getString(R.string.share_to) + videoSavedPath, Toast.LENGTH_LONG).show();
        scanFileSys(videoSavedPath);
        openShareDialog();
    }

    private void scanFileSys(String filepathname) {
        // The scan callback is left empty and scan errors are ignored; the file is already written
        // either way.
        try {
            MediaScannerConnection.scanFile(this, new String[]{filepathname}, null, new MediaScannerConnection.OnScanCompletedListener() {
                @Override
                public void onScanCompleted(String path, Uri uri) {

                }
            });
        } catch (Exception e1) {

        }

    }

    private void openShareDialog() {
        // Shares whatever file videoSavedPath currently points to.
        new ShareVideoDialog(this, this, videoSavedPath).show();
    }

    /**
     * Every edit handler clears this flag, and onConvertFinished sets it.
     */
    private boolean isSaved = false;

    /**
     * The fit button toggles between FULL and ORIGNIAL, and FULL sets param.filled when saving.
     */
    private enum FitState {
        FULL, ORIGNIAL, NONE;
    }

    /**
     * BLUR redraws the background from video frames, while COLOR uses mColor and passes it to the
     * converter.
     */
    private enum BgState {
        BLUR, COLOR, NONE;
    }

    @Override
    public void onConvertStopped() {
        if(videoSavedPath!=null){
            File file=new File(videoSavedPath);
            if(file!=null&&file.exists()){
                file.delete();
            }
        }
        dialog.dismiss();
    }
}
