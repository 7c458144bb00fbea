/*
 * Composes a square preview from a photo layered over a background, and renders square output
 * bitmaps from it. The original photo is held in src and the processed one in dst. updateImagePic
 * rebuilds dst from src: filter, vignette and border run asynchronously, then a shadow and an edge
 * fade are added when enabled, and the result is shown in a zoomable, rotatable image view.
 * Backgrounds change through two stacked image views: the top one fades in the new drawable, and
 * the bottom one takes it over when the fade ends. Bitmaps are recycled explicitly, so every swap
 * first checks whether src, dst and the incoming bitmap are the same object.
 */
package com.miribex.squaremaker.view;

import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Shader.TileMode;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.miribex.lib.resource.WBRes;
import com.miribex.lib.widget.colorstraw.ColorStraw;
import com.miribex.lib.widget.listener.OnViewColorChangedListener;
import com.miribex.lib.widget.pointer.TouchPointView;
import com.miribex.squaremaker.R;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;
import it.sephiroth.android.library.imagezoom.ImageViewTouchBase.DisplayType;

public class SizeView extends RelativeLayout implements
        ColorStraw.OnStrawingListener, OnViewColorChangedListener {
    /**
     * Touch-enabled view that shows dst when it exists, otherwise src; its matrix is reused by
     * getSizeBitmap and createViewCanvas.
     */
    private ImageViewTouch img_pic;
    /**
     * Processed result of the effect pipeline. It may be the same object as src when no effect
     * produced a new bitmap, which is why recycling code compares it with src first.
     */
    public Bitmap dst;
    /**
     * Unprocessed picture that every pipeline run starts from; replaced only through
     * setPictureImageBitmap.
     */
    private Bitmap src;
    private ImageView bg_bottom;
    private ImageView bg_top;
    private TouchPointView img_pointer;
    /**
     * Current background, drawn by the layer views and by getSizeBitmap. When it wraps a bitmap,
     * recycleBackgroud and onColorChanged recycle that bitmap.
     */
    public Drawable backgroundDrawable;
    /**
     * Used to fill both layers when a picture is set, and as the start value of the animated color
     * change; onColorChanged keeps it in sync.
     */
    public int backgroundColor = Color.WHITE;
    /**
     * Shadow radius reapplied on every pipeline run; zero or less means no shadow.
     */
    private int shadowRadius = 0;
    //动画
    AlphaAnimation fadeAnimation = new AlphaAnimation(0, 1);
    //河蟹效果
    private boolean isUsedMosaic = false;
    /**
     * Width in pixels of the faded edge band; getMosaicSrcBitmap raises values below 10 to 10.
     */
    private int mMosaicSize = 0;
    //全屏取色
    private Boolean isStrawable = false;
    /**
     * Created lazily on the first setStrawable call and reused afterwards.
     */
    private ColorStraw mColorStraw = null;
    private Context mContext;
    //变更监听
    private OnSizeChanged sizeChanged;
    /**
     * Effect selections fed to the asynchronous pipeline; null means the effect is off. A border
     * whose name is "ori" is cleared before each run.
     */
    private WBRes curFilterRes;
    private WBRes curBorderRes;
    private WBRes curVigRes;
    //背景模式
    public enum BGType {
        COLOR, GRADIENT, PICTURE, MOSAIC
    }

    /**
     * Each constructor inflates the layout into this view through initView, so the child views
     * exist before any other method is called.
     */
    public SizeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        initView();
    }

    public SizeView(Context context) {
        super(context);
        this.mContext = context;
        initView();
    }

    public SizeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.mContext = context;
        initView();
    }

    /**
     * Inflates the layout with this view as the attached root, looks up the three child views, and
     * sets up the 800 ms fade that backgrounds use to appear.
     */
    private void initView() {
        LayoutInflater inflate = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflate.inflate(R.layout.view_collage, this, true);
        bg_bottom = (ImageView) findViewById(R.id.img_bgTemp);
        bg_top = (ImageView) findViewById(R.id.img_bg);
        img_pic = (ImageViewTouch) findViewById(R.id.img_pic);
        img_pic.setDisplayType(DisplayType.FIT_TO_SCREEN);
        img_pointer = (TouchPointView) findViewById(R.id.img_pointer);
        backgroundDrawable = new ColorDrawable(Color.WHITE);
        //动画
        fadeAnimation.setDuration(800);
        // Fill-after keeps the top layer fully opaque once the fade finishes, instead of snapping
        // back to alpha 0.
        fadeAnimation.setFillAfter(true);
        fadeAnimation.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(Animation animation) {
            }

            public void onAnimationRepeat(Animation animation) {
            }

            // After the fade, the bottom layer is detached from its old drawable and that bitmap
            // is recycled unless it is the bitmap of the new background, so the view never draws a
            // recycled bitmap. The bottom then takes the new background, ready for the next fade.
            public void onAnimationEnd(Animation animation) {
                Drawable bgBottomDrawable = bg_bottom.getBackground();
                setBackgroudBottom(null);
                if (bgBottomDrawable instanceof BitmapDrawable) {
                    Bitmap bottomBitmap = ((BitmapDrawable) bgBottomDrawable).getBitmap();
                    if (backgroundDrawable instanceof BitmapDrawable) {
                        Bitmap topBitmap = ((BitmapDrawable) backgroundDrawable).getBitmap();
                        if (bottomBitmap != topBitmap) {
                            recycleDrawable(bgBottomDrawable);
                        }
                    } else {
                        recycleDrawable(bgBottomDrawable);
                    }
                }
                setBackgroudBottom(backgroundDrawable);
            }
        });
    }

    //资源回收
    public void resetClear() {
        recyclePic();
        recycleBackgroud();
    }

    /**
     * Clears the effect selections too, so a later pipeline run starts with no filter, vignette or
     * border.
     */
    public void recyclePic() {
        curFilterRes = null;
        curBorderRes = null;
        curVigRes = null;
        img_pic.setImageBitmap(null);
        recycleBitmap(src);
        recycleBitmap(dst);
    }

    private void recycleBitmap(Bitmap bmp) {
        if (bmp != null && !bmp.isRecycled()) {
            bmp.recycle();
        }
    }

    /**
     * Detaches the drawable from both layers before recycling its bitmap, then drops the
     * reference; later code such as updateSquareBackground recreates a white default.
     */
    public void recycleBackgroud() {
        setBackgroudBottom(null);
        setBackgroudTop(null);
        recycleDrawable(backgroundDrawable);
        backgroundDrawable = null;
    }

    /**
     * Only bitmap-backed drawables hold memory that needs recycling; color and gradient drawables
     * are ignored.
     */
    public void recycleDrawable(Drawable drawable) {
        if (drawable instanceof BitmapDrawable) {
            Bitmap bmp = ((BitmapDrawable) drawable).getBitmap();
            if (bmp != null && !bmp.isRecycled()) {
                bmp.recycle();
            }
        }
    }
//========================图片区操作封装========================

    //替换图片不操作
    public void setPictureImageBitmap(Bitmap bmp) {
        // Loads a new picture and wipes all state. References equal to bmp are cleared first so
        // resetClear does not recycle the bitmap being installed. Note that resetClear also
        // recycles the background, and both layers fall back to a plain fill of backgroundColor.
        if (bmp == null || bmp.isRecycled()) {
            return;
        }
        if (bmp == src) {
            src = null;
        }
        if (bmp == dst) {
            dst = null;
        }
        resetClear();
        src = bmp;
        img_pic.setImageBitmap(src);
        bg_bottom.setBackgroundColor(backgroundColor);
        bg_top.setBackgroundColor(backgroundColor);
    }

    //动作操作后
    public void setPictureImageBitmap(Bitmap bmp, boolean isInit) {
        if (bmp == null || bmp.isRecycled()) {
            return;
        }
        if (src != bmp) {
            recycleBitmap(src);
        }
        if (isInit) {
            if (src == bmp) {
                src = null;
            }
            if (bmp == dst) {
                dst = null;
            }
            resetClear();
            src = bmp;
            img_pic.setImageBitmap(src);
            bg_bottom.setBackgroundColor(backgroundColor);
            bg_top.setBackgroundColor(backgroundColor);
        } else {
            src = bmp;
            if (dst != src) {
                recycleBitmap(dst);
            }
            img_pic.setImageBitmapWithStatKeep(src);
            // With no filter, vignette, border or edge fade, the asynchronous pipeline would only
            // return src again, so the shadow is applied directly instead.
            if (curFilterRes == null && curBorderRes == null && curVigRes == null && !isUsedMosaic) {
                if (shadowRadius > 0) {
                    setShadow(shadowRadius);
                }
            } else {
                updateImagePic(new OnFinishedProcessListener() {
                    @Override
                    public void postFinished() {
                    }

                    @Override
                    public void postException(String errStr) {
                    }
                });
            }
        }
    }

    /**
     * Returns a white-backed copy of srcBmp whose four edge bands fade out. Each gradient goes
     * from a zero-alpha color to opaque white, and DST_IN keeps the existing pixels scaled by the
     * gradient's alpha. Example: size 50 on a 400-wide bitmap fades columns 0..50 and 350..400. A
     * null or recycled input is returned unchanged.
     */
    private Bitmap getMosaicSrcBitmap(Bitmap srcBmp) {
        if (srcBmp != null && !srcBmp.isRecycled()) {
            Bitmap dstBmp = Bitmap.createBitmap(srcBmp.getWidth(), srcBmp.getHeight(), Config.ARGB_8888);
            Canvas canvas = new Canvas(dstBmp);
            Paint wpaint = new Paint();
            wpaint.setColor(Color.WHITE);
            Rect dstRect = new Rect(0, 0, srcBmp.getWidth(), srcBmp.getHeight());
            // White is painted under the picture so transparent areas of srcBmp become white
            // before the edges fade.
            canvas.drawRect(dstRect, wpaint);
            canvas.drawBitmap(srcBmp, null, dstRect, wpaint);
            Paint paint = new Paint();
            //提升河蟹程度
            int gradientSize = mMosaicSize;
            if (gradientSize < 10) {
                gradientSize = 10;
            }
            int width = srcBmp.getWidth();
            int height = srcBmp.getHeight();
            LinearGradient shader = new LinearGradient(0, 0, gradientSize, 0,
                    0xffffff, Color.WHITE, TileMode.CLAMP);
            paint.setShader(shader);
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
            canvas.drawRect(0, 0, gradientSize, height, paint);
            shader = new LinearGradient(width - gradientSize, 0, width, 0,
                    Color.WHITE, 0xffffff, TileMode.CLAMP);
            paint.setShader(shader);
            canvas.drawRect(width - gradientSize, 0, width, height, paint);
            shader = new LinearGradient(0, 0, 0, gradientSize, 0xffffff,
                    Color.WHITE, TileMode.CLAMP);
            paint.setShader(shader);
            canvas.drawRect(0, 0, width, gradientSize, paint);
            shader = new LinearGradient(0, height - gradientSize, 0, height,
                    Color.WHITE, 0xffffff, TileMode.CLAMP);
            paint.setShader(shader);
            canvas.drawRect(0, height - gradientSize, width, height, paint);
            srcBmp = dstBmp;
        }
        return srcBmp;
    }

    /**
     * Uses an edge band of 50 when bgType is MOSAIC.
     */
    public void setSquareBackground(Drawable drawable, BGType bgType) {
        setSquareBackground(drawable, bgType, 50);
    }

    /**
     * Stores the drawable, fades it in on the top layer, switches the edge fade on only for
     * MOSAIC, and re-runs the pipeline so dst matches the new mode.
     */
    public void setSquareBackground(Drawable drawable, BGType bgType, int mosaicSize) {
        backgroundDrawable = drawable;
        this.setBackgroudTop(backgroundDrawable);
        bg_top.startAnimation(fadeAnimation);
        if (bgType == BGType.MOSAIC) {
            isUsedMosaic = true;
            mMosaicSize = mosaicSize;
        } else {
            isUsedMosaic = false;
            mMosaicSize = 0;
        }
        updateImagePic(null);
    }

    /**
     * Reapplies the current background sized to the view, or white when none is set. It passes
     * COLOR, so any edge fade is switched off.
     */
    public void updateSquareBackground() {
        if (backgroundDrawable == null) {
            backgroundDrawable = new ColorDrawable(Color.WHITE);
        }
        backgroundDrawable.setBounds(0, 0, getWidth(), getHeight());
        this.setSquareBackground(backgroundDrawable, BGType.COLOR);
    }

    //Drawable的setBackgroud 接口兼容
    private void setBackgroudTop(Drawable drawable) {
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN) {
            bg_top.setBackgroundDrawable(drawable);
        } else {
            //new Api
            setBackground16(bg_top, drawable);
        }
    }

    private void setBackgroudBottom(Drawable drawable) {
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN) {
            bg_bottom.setBackgroundDrawable(drawable);
        } else {
            //new Api
            setBackground16(bg_bottom, drawable);
        }
    }

    //直接调用会出现兼容性
    @TargetApi(value = Build.VERSION_CODES.JELLY_BEAN)
    private void setBackground16(ImageView view, Drawable drawable) {
        view.setBackground(drawable);
    }

    /**
     * Animates the color only where property animators exist, from HONEYCOMB on; earlier devices
     * switch it at once.
     */
    public void setBackgroundTopColor(int clr) {
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB) {
            bg_top.setBackgroundColor(clr);
        } else {
            this.animatorColor(clr);
        }
    }

    @TargetApi(value = Build.VERSION_CODES.HONEYCOMB)
    private void animatorColor(int clr) {
        ValueAnimator colorAnim = ObjectAnimator.ofInt(bg_top, "backgroundColor", backgroundColor, clr);
        colorAnim.setDuration(800);
        colorAnim.setEvaluator(new ArgbEvaluator());
        colorAnim.start();
    }

    /**
     * Renders a squareside-by-squareside output: white, then the background stretched to the full
     * square, then dst (or src) through the view's matrix scaled by squareside over the view
     * width. Example: view 720 wide, squareside 1080 gives scale 1.5, so an image at view x=100
     * lands at x=150.
     */
    public Bitmap getSizeBitmap(int squareside) {
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        Bitmap resultBitmap = Bitmap.createBitmap(squareside, squareside,
                Config.ARGB_8888);
        Canvas canvas = new Canvas(resultBitmap);
        canvas.drawColor(Color.WHITE);
        if (backgroundDrawable != null) {
            backgroundDrawable.setBounds(0, 0, squareside, squareside);
            backgroundDrawable.draw(canvas);
        }
        if (dst != null && !dst.isRecycled()) {
            Matrix touchMatrix = new Matrix();
            touchMatrix.set(img_pic.getImageViewMatrix());
            int viewwidth = img_pic.getWidth();
            float scale = (float) squareside / (float) viewwidth;
            touchMatrix.postScale(scale, scale);
            canvas.drawBitmap(dst, touchMatrix, paint);
            touchMatrix.postScale(1.0f / scale, 1.0f / scale);
        } else if (src != null && !src.isRecycled()) {
            Matrix touchMatrix = new Matrix();
            touchMatrix.set(img_pic.getImageViewMatrix());
            int viewwidth = img_pic.getWidth();
            float scale = (float) squareside / (float) viewwidth;
            touchMatrix.postScale(scale, scale);
            canvas.drawBitmap(src, touchMatrix, paint);
            touchMatrix.postScale(1.0f / scale, 1.0f / scale);
        }
        return resultBitmap;
    }

    public void setScale(float scale) {
        if (img_pic != null) {
            img_pic.changeScale(scale);
        }
    }

    public void setRotateDegree(float degree) {
        if (img_pic != null) {
            img_pic.changeRotation(degree);
        }
    }

    public float getSizeScale() {
        return img_pic.getScale();
    }

    public void setSizeRotationEnable(boolean Enable) {
        img_pic.SetRotationEnable(Enable);
    }

    public void setSizeScaleEnable(boolean Enable) {
        img_pic.setScaleEnabled(Enable);
    }

    public void setSizeRotation(float rotation) {
        img_pic.postRotation(rotation);
    }

    public void setSizeReversal(float rotation) {
        img_pic.Reversal(rotation);
    }

    public void Zoom(float scale) {
        img_pic.Zoom(scale);
    }

    /**
     * Passing the current bitmap back in makes the image view lay it out again.
     */
    public void setOrignial() {
        img_pic.setImageBitmap(img_pic.getImageBitmap());
    }

    //全屏取色开关
    public void setStrawable(Boolean strawable) {
        if (isStrawable == strawable) {
            return;
        }
        isStrawable = strawable;
        if (mColorStraw == null) {
            mColorStraw = new ColorStraw(mContext, img_pointer);
            mColorStraw.setListener(this, this);
        }
        if (strawable) {
            Bitmap strawBitmap = createViewCanvas();
            if (strawBitmap != null) {
                mColorStraw.setStrawBitmap(strawBitmap);
            } else {
                strawable = false;
            }
        }
        mColorStraw.setStrawable(strawable);
    }

    /**
     * Draws only the picture, not the background, at view size through the image view's matrix.
     * The draw filter adds anti-aliasing and bitmap filtering, so sampled colors match the
     * smoothed on-screen image.
     */
    public Bitmap createViewCanvas() {
        Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        Matrix touchMatrix = new Matrix();
        touchMatrix.set(img_pic.getImageViewMatrix());
        if (dst != null && !dst.isRecycled()) {
            canvas.drawBitmap(dst, touchMatrix, null);
        } else if (src != null && !src.isRecycled()) {
            canvas.drawBitmap(src, touchMatrix, null);
        }
        return bitmap;
    }

    @Override
    public void onColorChanged(int color, boolean init) {
        backgroundColor = color;
        if (init) {
            ColorDrawable colorDrawable = new ColorDrawable(color);
            this.setSquareBackground(colorDrawable, BGType.COLOR);
        } else {
            if (backgroundDrawable instanceof BitmapDrawable) {
                setBackgroudBottom(null);
                setBackgroudTop(null);
                recycleDrawable(backgroundDrawable);
            }
            backgroundDrawable = new ColorDrawable(color);
            setBackgroudBottom(backgroundDrawable);
            setBackgroudTop(backgroundDrawable);
        }
    }

    @Override
    public void Stawing(Boolean strawing) {
        img_pic.setLockTouch(strawing);
    }

    // ====================================Effect添加=============================
    public void setVignette(WBRes res, OnFinishedProcessListener listener) {
        if (res != null) {
            curVigRes = res;
            updateImagePic(listener);
        }
    }

    public void setFilter(WBRes res, OnFinishedProcessListener listener) {
        if (res != null) {
            curFilterRes = res;
            updateImagePic(listener);
        }
    }

    public void setBorder(WBRes res, OnFinishedProcessListener listener) {
        if (res != null) {
            curBorderRes = res;
            updateImagePic(listener);
        }
    }

    /**
     * While a border is active, the call only removes the border and rebuilds the image; the radii
     * are applied to the image view only when there is no border.
     */
    public void setRoundCorner(float xRadius, float yRadius) {
        if (curBorderRes != null) {
            curBorderRes = null;
            updateImagePic(null);
        } else {
            img_pic.postRoundRadius(xRadius, yRadius);
        }
    }

    /**
     * With the edge fade on, a positive radius switches the fade off and rebuilds, which applies
     * the shadow. Otherwise a positive radius adds the shadow on top of dst, or of src when there
     * is no dst. Zero or less rebuilds without a shadow. The image view is cleared before dst is
     * recycled.
     */
    public void setShadow(int radius) {
        shadowRadius = radius;
        if (radius > 0 && isUsedMosaic) {
            isUsedMosaic = false;
            updateImagePic(null);
        } else if (radius > 0) {
            if (dst != null && !dst.isRecycled()) {
                Bitmap sDst = Shadowfilter(dst, Color.BLACK, radius);
                if (!sDst.isRecycled()) {
                    img_pic.setImageBitmapWithStatKeep(null);
                    if (dst != src && sDst != dst) {
                        dst.recycle();
                    }
                    dst = sDst;
                    img_pic.setImageBitmapWithStatKeep(dst);
                }
            } else if (src != null && !src.isRecycled()) {
                dst = Shadowfilter(src, Color.BLACK, radius);
                if (!dst.isRecycled()) {
                    img_pic.setImageBitmapWithStatKeep(null);
                    img_pic.setImageBitmapWithStatKeep(dst);
                }
            }
        } else {
            updateImagePic(null);
        }
    }

    /**
     * Returns srcBmp unchanged when it is null, recycled or the radius is not positive, so callers
     * must check identity before recycling. The longer side is kept and the other is shrunk so the
     * aspect equals (h+2r)/(w+2r). With a 400x600 source and r=50, rate=700/500=1.4, the output is
     * 429x600 and the picture is drawn into 50..379 x 50..550.
     */
    public static Bitmap Shadowfilter(Bitmap srcBmp, int color, int radius) {
        if (srcBmp != null && !srcBmp.isRecycled() && radius > 0) {
            int srcWidth = srcBmp.getWidth();
            int srcHeight = srcBmp.getHeight();
            Bitmap dstBmp;
            if (srcHeight > srcWidth) {
                float rate = ((float) (radius * 2 + srcHeight)) / (radius * 2 + srcWidth);
                int width = (int) (srcHeight / rate + 0.5f);
                dstBmp = Bitmap.createBitmap(width, srcHeight, Config.ARGB_8888);
                Canvas dstCanvas = new Canvas(dstBmp);
                Paint paint = new Paint();
                paint.setColor(Color.WHITE);
                paint.setShadowLayer(radius, 0, 0, color);
                Rect dstRect = new Rect(radius, radius, width - radius, srcHeight - radius);
                Rect shadowRect = new Rect(dstRect);
                dstCanvas.drawRect(shadowRect, paint);
                paint.setShadowLayer(0, 0, 0, 0);
                dstCanvas.drawBitmap(srcBmp, null, dstRect, paint);
            } else {
                float rate = ((float) (radius * 2 + srcHeight)) / (radius * 2 + srcWidth);
                int height = (int) (srcWidth * rate + 0.5f);
                dstBmp = Bitmap.createBitmap(srcWidth, height, Config.ARGB_8888);
                Canvas dstCanvas = new Canvas(dstBmp);
                Paint paint = new Paint();
                paint.setColor(Color.WHITE);
                paint.setShadowLayer(radius, 0, 0, color);
                Rect dstRect = new Rect(radius, radius, srcWidth - radius, height - radius);
                Rect shadowRect = new Rect(dstRect);
                dstCanvas.drawRect(shadowRect, paint);
                paint.setShadowLayer(0, 0, 0, 0);
                dstCanvas.drawBitmap(srcBmp, null, dstRect, paint);
            }
            srcBmp = dstBmp;
        }
        return srcBmp;
    }

    /**
     * Fails through the listener when there is no usable src. Otherwise the asynchronous result,
     * or src when it is null or recycled, becomes dst, and then the shadow and edge fade are added
     * in that order. The old dst is recycled only when it is neither src nor the new bitmap. The
     * listener is told after the image is shown.
     */
    private void updateImagePic(final OnFinishedProcessListener listener) {
        if (src == null || src.isRecycled()) {
            if (listener != null) {
                listener.postException("src Bitmap is Null!");
            }
            return;
        }

        // A border named "ori" stands for no border, so it is dropped before filtering.
        if (curBorderRes != null && curBorderRes.getName().compareTo("ori") == 0) {
            curBorderRes = null;
        }
        AsyncSizeProcess.executeAsyncFilter(mContext, src, curFilterRes, curVigRes, curBorderRes, new OnPostFilteredListener() {
            public void postFiltered(Bitmap result) {
                if (result == null || result.isRecycled()) {
                    result = src;
                }
                if (dst != result) {
                    // The view is detached from the current dst before it may be recycled below.
                    img_pic.setImageBitmapWithStatKeep(null);
                }
                if (dst != null && !dst.isRecycled() && dst != src) {
                    dst.recycle();
                }
                dst = result;
                if (shadowRadius > 0) {
                    if (dst != null && !dst.isRecycled()) {
                        Bitmap sDst = Shadowfilter(dst, Color.BLACK, shadowRadius);
                        if (dst != src) {
                            dst.recycle();
                        }
                        dst = sDst;
                    } else if (src != null && !src.isRecycled()) {
                        dst = Shadowfilter(src, Color.BLACK, shadowRadius);
                    }
                }

                if (isUsedMosaic) {
                    Bitmap sDst = getMosaicSrcBitmap(dst);
                    img_pic.setImageBitmapWithStatKeep(null);
                    if (dst != src && sDst != dst) {
                        dst.recycle();
                    }
                    dst = sDst;
                }
                img_pic.setImageBitmapWithStatKeep(dst);
                if (listener != null) {
                    listener.postFinished();
                }
            }

            public void postException(String errStr) {
                if (listener != null) {
                    listener.postException(errStr);
                }
            }
        });
    }

    //接口监听==========================================
    public interface OnSizeChanged {
        void onSizeChanged(int w, int h, int oldw, int oldh);
    }

    /**
     * Getter & Setter
     */
    public OnSizeChanged getSizeChanged() {
        return sizeChanged;
    }

    public void setSizeChanged(OnSizeChanged sizeChanged) {
        this.sizeChanged = sizeChanged;
    }

    /* (non-Javadoc)
     * @see android.view.View#onSizeChanged(int, int, int, int)
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        if (sizeChanged != null) {
            sizeChanged.onSizeChanged(w, h, oldw, oldh);
        }
    }

    //在fit和fill显示模式间切换并重置显示
    public void changeDisplayType() {
        if (img_pic != null) {
            if (img_pic.getDisplayType() == DisplayType.FILL_TO_SCREEN) {
                img_pic.setDisplayType(DisplayType.FIT_TO_SCREEN);
            } else {
                img_pic.setDisplayType(DisplayType.FILL_TO_SCREEN);
            }
            img_pic.resetDisplay();
        }
    }

    public DisplayType getDisplayType() {
        // Reports FIT when the image view is missing, matching the mode set in initView.
        return img_pic != null ? img_pic.getDisplayType() : DisplayType.FIT_TO_SCREEN;
    }


    /**
     * 还原为原始效果
     */
    public void resetToOriEffect(OnFinishedProcessListener listener) {
        //阴影
        shadowRadius = 0;
        // 河蟹
        isUsedMosaic = false;
        mMosaicSize = 0;
        //其他
        updateImagePic(new OnFinishedProcessListener() {
            @Override
            public void postFinished() {
                img_pic.resetMatrix();
                if (img_pic.getDisplayType() == DisplayType.FILL_TO_SCREEN) {
                    img_pic.setDisplayType(DisplayType.FIT_TO_SCREEN);
                }
                ColorDrawable drawable = new ColorDrawable(Color.WHITE);
                setSquareBackground(drawable, BGType.COLOR);
            }

            @Override
            public void postException(String errStr) {
            }
        });
    }

    /**
     * Recycles the bitmap shown in iv and detaches it from the view. The cast means iv must hold a
     * BitmapDrawable or nothing. Clearing the callback keeps the drawable from reaching the view
     * after release.
     */
    public void releaseImage(ImageView iv) {
        if (iv == null) return;
        BitmapDrawable bDrawable = (BitmapDrawable) iv.getDrawable();
        if (bDrawable != null) {
            iv.setBackgroundResource(0);
            bDrawable.setCallback(null);
            Bitmap bitmap = bDrawable.getBitmap();
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
            iv.setImageBitmap(null);
        }
    }

}
