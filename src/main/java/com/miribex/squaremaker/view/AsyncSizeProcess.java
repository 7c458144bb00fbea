/*
 * Applies an optional color filter, an optional second filter and an optional border to a source
 * bitmap on a new background thread, then reports the result or an error string to an
 * OnPostFilteredListener on the thread that created the instance. setData must be called before
 * execute, and executeAsyncFilter does both on a fresh instance. Each stage hands its output
 * bitmap to the next through the shared filtered field, recycling intermediates but never the
 * source.
 */
package com.miribex.squaremaker.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.os.Handler;
import android.util.Log;

import com.miribex.instafilter.CPUFilter;
import com.miribex.instafilter.GPUFilter;
import com.miribex.instafilter.resource.CPUFilterRes;
import com.miribex.instafilter.resource.GPUFilterRes;
import com.miribex.lib.border.process.WBBorderProcess;
import com.miribex.lib.border.res.WBBorderRes;
import com.miribex.lib.resource.WBRes;

/**
 *
 *
 * 异步执行process逻辑
 *
 */
public class AsyncSizeProcess {
    private Context mContext;
    private Bitmap mSrc;

    private WBRes mFilterRes;
    private WBRes mVigRes;
    private WBRes mBorderRes;
    private Paint mPaint;

    private OnPostFilteredListener mListener = null;

    /**
     * Written by the worker thread and read by the posted callback, so it carries the final bitmap
     * across threads.
     */
    Bitmap filtered = null;

    /**
     * Created on the constructing thread, so that thread must have a Looper; all listener
     * callbacks run there.
     */
    private final Handler handler = new Handler();

    public static void executeAsyncFilter(final Context context,
            final Bitmap src,
            final WBRes filterRes,
            final WBRes vigRes,
            final WBRes borderRes,
            final OnPostFilteredListener listener) {
        AsyncSizeProcess loader = new AsyncSizeProcess();
        loader.setData(context, src, filterRes, vigRes, borderRes, listener);
        loader.execute();
    }

    public void setData(Context context,
            final Bitmap src,
            final WBRes filterRes,
            final WBRes vigRes,
            final WBRes borderRes,
            final OnPostFilteredListener listener) {
        mContext = context;
        this.mSrc = src;
        this.mFilterRes = filterRes;
        this.mVigRes = vigRes;
        this.mBorderRes = borderRes;
        this.mListener = listener;

        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        // DST_ATOP keeps the border where it is opaque, shows the filtered image where the border
        // is transparent, and takes the output's alpha from the filtered image.
        mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_ATOP));
    }

    public void execute() {
        /**
         * 开启线程
         */
        Thread thread = new Thread(new Runnable() {

            @Override
            public void run() {
                try {

                    // With no resources set, the listener receives mSrc itself, not a copy.
                    filtered = mSrc;

                    if (mSrc != null) {

                        if (mFilterRes != null) {
                            // A resource of another type throws ClassCastException here, which the
                            // catch below reports through postException.
                            GPUFilterRes res = (GPUFilterRes) mFilterRes;
                            filtered = GPUFilter.filterForType(mContext, mSrc, res.getFilterType());
                        }

                        if (mVigRes != null) {
                            CPUFilterRes vigRes = (CPUFilterRes) mVigRes;
                            Bitmap bmp = CPUFilter.filterForType(mContext, filtered, vigRes.getFilterType());
                            // Only the GPU result is recycled; the source and a bitmap the second
                            // filter returned unchanged must stay usable.
                            if (filtered != mSrc && filtered != bmp) {
                                filtered.recycle();
                            }
                            filtered = bmp;
                        }

                        if (mBorderRes != null) {
                            WBBorderRes borderRes = (WBBorderRes) mBorderRes;

                            Bitmap borderBmp = null;
                            if (borderRes.getBorderType() != null
                                    && borderRes.getBorderType() == WBBorderRes.BorderType.IMAGE) {
                                borderBmp = borderRes.getLocalImageBitmap();
                            } else {
                                // Non-image borders are generated at the source size, so the scale
                                // below is then 1.
                                borderBmp = WBBorderProcess.processNinePathBorderOuter(mContext, mSrc.getWidth(), mSrc.getHeight(), borderRes, null);
                            }

                            Matrix matrix = new Matrix();
                            // The border is stretched to the source size, e.g. a 500x400 border on
                            // a 1000x800 source gives xScale 2 and yScale 2.
                            float xScale = (float) mSrc.getWidth() / borderBmp.getWidth();
                            float yScale = (float) mSrc.getHeight() / borderBmp.getHeight();
                            matrix.postScale(xScale, yScale);
                            Bitmap outputImage = Bitmap.createBitmap(mSrc.getWidth(),
                                    mSrc.getHeight(), Bitmap.Config.ARGB_8888);

                            Canvas canvas = new Canvas(outputImage);

                            canvas.drawBitmap(borderBmp, matrix, null);

                            if (borderBmp != null && !borderBmp.isRecycled()) {
                                borderBmp.recycle();
                            }

                            Rect dstRect = new Rect(0, 0,
                                    mSrc.getWidth(),
                                    mSrc.getHeight());

                            // A null source rect draws the whole filtered bitmap, stretched to the
                            // source dimensions.
                            canvas.drawBitmap(filtered, null, dstRect, mPaint);

                            // The source is never recycled here, because the caller still owns it.
                            if (filtered != mSrc) {
                                filtered.recycle();
                            }
                            filtered = outputImage;
                        }

                        // Posting moves the callback off the worker thread so the listener can
                        // touch views.
                        handler.post(new Runnable() {

                            @Override
                            public void run() {
                                if (mListener != null) {
                                    mListener.postFiltered(filtered);
                                }
                            }
                        });

                    } else {
                        handler.post(new Runnable() {

                            @Override
                            public void run() {
                                if (mListener != null) {
                                    mListener.postException("Src Bitmap is null");
                                }
                            }
                        });
                    }

                } catch (final Exception e) {
                    Log.e("SquareMaker", "AsyncSizeProcess Exception");
                    e.printStackTrace();
                    // Any failure, including a bad cast or a null border bitmap, becomes
                    // postException with the exception's text.
                    handler.post(new Runnable() {

                        @Override
                        public void run() {
                            if (mListener != null) {
                                mListener.postException(e.toString());
                            }
                        }
                    });

                }

            }
        });

        // Returns at once; results arrive later through the listener.
        thread.start();
    }
}
