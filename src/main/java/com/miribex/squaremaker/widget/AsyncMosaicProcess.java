/*
 * Pixelates a bitmap off the calling thread by replacing each size-by-size block with its average
 * colour, then reports back through a listener. executeAsyncMosaic creates an instance, stores the
 * inputs with setData and calls execute, which starts a worker thread that runs makeMosaic and
 * optionally recycles the source. Every outcome is posted to the Handler created with the
 * instance: success, a missing or recycled source, or any exception or OutOfMemoryError. Callbacks
 * therefore run on the thread whose Looper was current at construction, and that thread must have
 * one.
 */
package com.miribex.squaremaker.widget;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.util.Log;

public class AsyncMosaicProcess  {
	private int mSize;
	private Bitmap mSrc;
	private boolean mIsRecycleSrc;
	public int min_mosaic_block_size = 2;
  Bitmap filtered = null;
	private OnMosaicProcessFinishListener mListener;
	private final Handler handler = new Handler();
	
	public static interface OnMosaicProcessFinishListener {
		public void mosaicProcessFinish(Bitmap mosaic);
		public void mosaicProcessException(String msg);
	}
	
	public static void executeAsyncMosaic(Bitmap src, int size, OnMosaicProcessFinishListener listener, boolean isRecycleSrc) {
		AsyncMosaicProcess loader = new AsyncMosaicProcess();
		loader.setData(src, size, listener, isRecycleSrc);
		loader.execute();
	}
	
	public void setData(Bitmap src, int size, OnMosaicProcessFinishListener listener, boolean isRecycleSrc) {
		mSrc = src;
		mSize = size;
		mListener = listener;
		mIsRecycleSrc = isRecycleSrc;
	}


	public void execute() {
      new Thread(new Runnable() {
          public void run() {
              try {
                  if (mSrc == null || mSrc.isRecycled()) {
                	  handler.post(new Runnable() {
                		  public void run() {
                			if (mListener != null) {
                          	  	if (mSrc == null) {
                          	  		mListener.mosaicProcessException("Src Bitmap is null");
                          	  	} else if (mSrc.isRecycled()) {
                          	  		mListener.mosaicProcessException("Src Bitmap has recycled");
                          	  	}
                      	  	}
                		  }
                	  });
                  } else {
                	  // filtered is shared with the runnable posted below; it is written before
                	  // the post, so the callback reads the finished bitmap.
                	  filtered = makeMosaic(mSrc, mSize);
                	  // Recycling comes after makeMosaic has copied the pixels into its own array,
                	  // so the result does not depend on the source.
                	  if (mIsRecycleSrc) {
                		  recycleSrcBitmap(mSrc);
                	  }
                	  handler.post(new Runnable() {
                		  public void run() {
                    	  	if (mListener != null) {
                    	  		mListener.mosaicProcessFinish(filtered);
                    	  	}
                		  }
                	  });
                  }
                  
              } catch (final Exception | OutOfMemoryError e) {
            	  Log.e("SquareMaker", "AsyncMosaicProcess Exception");
                  e.printStackTrace();
            	  handler.post(new Runnable() {
            		  public void run() {
                  	  	if (mListener != null) {
                  	  		mListener.mosaicProcessException(e.toString());
                  	  	}
            		  }
            	  });
              }
          }
      }).start();
  }
	
	/**
	 * 回收原图
	 */
	public void recycleSrcBitmap(Bitmap src) {
		if (src != null && !src.isRecycled()) {
			src.recycle();
		}
	}
	
	/**
	 * 添加马赛克
	 */
	public Bitmap makeMosaic(Bitmap bitmap, int size) throws OutOfMemoryError {
		if (bitmap == null || bitmap.isRecycled()
				|| bitmap.getWidth() == 0 || bitmap.getHeight() == 0) {
			throw new RuntimeException("bad bitmap to add mosaic");
		}
		//检验马赛克尺寸
		if (size < min_mosaic_block_size) {
			// Any size below min_mosaic_block_size, including zero or a negative value, is raised
			// to it. This also keeps the loops below from stepping by 0.
			size = min_mosaic_block_size;
		}
		//获取Bitmap像素数组
		int bw = bitmap.getWidth();
		int bh = bitmap.getHeight();
		int[] bitmapPxs = new int[bw * bh];
		bitmap.getPixels(bitmapPxs, 0, bw, 0, 0, bw, bh);
		// Blocks start every size pixels; the last row and column of blocks may be narrower when
		// the dimensions are not multiples of size.
		for (int r = 0; r < bh; r += size) {
			for (int c = 0; c < bw; c += size) {
				setBlock(bitmapPxs, r, c, size, bw, bh);
			}
		}
		// The new bitmap is ARGB_8888 and every pixel in it is opaque, because setBlock writes
		// colours built with Color.rgb.
		return Bitmap.createBitmap(bitmapPxs, bw, bh, Bitmap.Config.ARGB_8888);
	}

	private void setBlock(int[] pxs, int startRow, int startCol, int blockSize, int width, int height) {
		//求一个区域的平均颜色
		int stopRow = startRow + blockSize - 1;
		int stopCol = startCol + blockSize - 1;
		// Clipping to the image edge keeps partial blocks inside the array. For a 5-pixel-wide
		// image with size 2, the block at column 4 covers only column 4.
		stopRow = Math.min(stopRow, height - 1);
		stopCol = Math.min(stopCol, width - 1);
		int red = 0, green = 0, blue = 0;
		int maxLen = width * height;
		for (int row = startRow; row <= stopRow; row++) {
			int p = row * width;
			for (int col = startCol; col <= stopCol; col++) {
				if (p + col < maxLen) {
					int color = pxs[p + col];
					red += Color.red(color);
					green += Color.green(color);
					blue += Color.blue(color);
				}
			}
		}
		// The divisor uses the clipped extents, so an edge block of 1 by 2 pixels averages over 2
		// samples. Integer division truncates, so reds of 100 and 101 average to 100.
		int sampleCount = (stopCol - startCol + 1) * (stopRow - startRow + 1);
		red /= sampleCount;
		green /= sampleCount;
		blue /= sampleCount;
		int sampleColor = Color.rgb(red, green, blue);
		//给一个区域的所有像素点赋予同一个颜色
		for (int i = startRow; i <= stopRow; i++) {
			int p = i * width;
			for (int j = startCol; j <= stopCol; j++) {
				if (p + j < maxLen) {
					pxs[p + j] = sampleColor;
				}
			}
		}
	}
	
}
