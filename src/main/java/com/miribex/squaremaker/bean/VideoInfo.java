/*
 * Reads a video file's height, width, duration and rotation through MediaMetadataRetriever and
 * returns them in a VideoInfo. From API 17 the rotation comes from the metadata; on older systems
 * it comes from VideoInfoGet, which is the only use of the activity argument.
 */
package com.miribex.squaremaker.bean;

import android.app.Activity;
import android.media.MediaMetadataRetriever;
import android.os.Build;

import com.miribex.squaremaker.ffmpeg.VideoInfoGet;

/**
 * Size, duration and rotation read from a video file. duration holds the metadata duration in
 * milliseconds.
 */
public class VideoInfo {

	/**
	 * Stored as floats although the metadata gives whole numbers; each value is parsed from the
	 * retriever's decimal string.
	 */
	private float height;
	private float width;
	private int duration;
	private float angle;

	public float getAngle() {
		return angle;
	}

	public int getDuration() {
		return duration;
	}

	public float getHeight() {
		return height;
	}
	
	public float getWidth() {
		return width;
	}

	public void setAngle(float angle) {
		this.angle = angle;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}

	public void setHeight(float height) {
		this.height = height;
	}

	public void setWidth(float width) {
		this.width = width;
	}

	/**
	 * If a metadata key is absent, extractMetadata returns null and the parse call throws, so the
	 * method returns either a complete result or nothing. Width and height are stored as the
	 * stream reports them, not swapped for the angle, so callers must apply the rotation
	 * themselves.
	 */
	public static VideoInfo getInstaVideoInfo (Activity activity, String videoPath) {

		MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
		mediaMetadataRetriever.setDataSource(videoPath);

		VideoInfo instaVideoInfo = new VideoInfo();

		float height = Float.parseFloat(mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
		instaVideoInfo.setHeight(height);

		float width = Float.parseFloat(mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
		instaVideoInfo.setWidth(width);

		int duration = Integer.parseInt(mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
		instaVideoInfo.setDuration(duration);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			// A value such as "90" becomes 90f, in degrees.
			float rotation = Float.parseFloat(mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION));
			instaVideoInfo.setAngle(rotation);
		} else {
			// the rotation metadata key is not available before API 17
			VideoInfoGet instaVideoInfoGet = new VideoInfoGet(activity, videoPath);
			float rotation = instaVideoInfoGet.getRotationInfo();
			instaVideoInfo.setAngle(rotation);
		}


		return instaVideoInfo;
	}

}
