package com.miribex.squaremaker.ffmpeg;

/**
 * Plain settings read by VideoConvert. filled true crops only. Otherwise a null colorHex gives a
 * blurred background and a non-null one gives a solid pad.
 */
public class VideoConvertParam {
	/**
	 * 输入文件路径
	 */
	public String inputFileName;
	/**
	 * 输出文件路径
	 */
	public String outputFileName;
	// / <summary>
	// / 裁剪宽度
	// / </summary>
	public int cropWidth;
	// / <summary>
	// / 裁剪高度
	// / </summary>
	public int cropHeight;
	// / <summary>
	// / X坐标
	// / </summary>
	public int cropX;
	// / <summary>
	// / Y坐标
	// / </summary>
	public int cropY;
	// / <summary>
	// / 缩放宽度
	// / </summary>
	public int scaleWidth;
	// / <summary>
	// / 缩放高度
	// / </summary>
	public int scaleHeight;

	// / <summary>
	// / 叠加X坐标
	// / </summary>
	public int overlayX;
	// / <summary>
	// / 叠加Y坐标
	// / </summary>
	public int overlayY;

	// 视频裁剪
	public boolean cuted = true;
	/**
	 * 开始时间
	 */
	public String startSec = "00:00:00";
	/**
	 * 截取时长（-t 参数）
	 */
	public String duration = "00:00:01";

	/**
	 * This is the divisor of the progress estimate and must be above zero.
	 */
	public int durationSecs = 1;

	public int cropScaleWidth;
	public int cropScaleHeight;

	public String colorHex;
	public int padScaleWidth;
	public int padScaleHeight;
	public int padOutWidth;
	public int padOutHeight;
	public int padTop;
	public int padLeft;

	public int inputRotate = 0;
	public int blurRadius = 50;

	/**
	 * Other values apply no rotation.
	 */
	public int rotate = 0; // rotation in degrees: 0, 90, 180 or 270
	public boolean hflip = false;
	public boolean vflip = false;

	public boolean filled = false;
}
