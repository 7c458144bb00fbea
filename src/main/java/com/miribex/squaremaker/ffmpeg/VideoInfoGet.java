/*
 * Finds a video's rotation by running ffmpeg through LoadJNI with only an input file, so the
 * stream info lands in vk.log under the app's files folder, then reads the rotation back from that
 * log. The work runs on the calling thread while a partial wake lock is held.
 */
package com.miribex.squaremaker.ffmpeg;

import android.app.Activity;
import android.content.Context;
import android.os.PowerManager;

import com.netcompss.loader.LoadJNI;

public class VideoInfoGet {

	private Activity mActivity = null;
	private String mVideoPath;
	private LoadJNI vk;
	private String workFolder = null;
	private String vkLogPath = null;
	private int mRotateDegree = 0;

	public VideoInfoGet(Activity activity, String videoPath) {
		mActivity = activity;
		mVideoPath = videoPath;
		if (mActivity != null) {
			workFolder = mActivity.getApplicationContext().getFilesDir() + "/";
		}
		vkLogPath = workFolder + "vk.log";
	}

	public int getRotationInfo() {
		int ret = 0;

		try {
			// Any exception gives 0, the same as an unrotated video.
			ret = getRotationByRunCommandLine();
		} catch (Exception e) {
		}
		return ret;

	}

	private int getRotationByRunCommandLine() {
		try {
			// Clears the old log so the rotation read below comes only from this run.
			GeneralUtils.deleteFileUtil(vkLogPath);
		} catch (Exception e) {
		}

		PowerManager pm = (PowerManager) mActivity
				.getSystemService(Context.POWER_SERVICE);
		PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
				"VK_LOCK");
		wl.acquire();

		// ffmpeg prints the stream info (including rotation) into the log
		String[] complexCommand = {"ffmpeg", "-y", "-i", mVideoPath};
		vk = new LoadJNI();
		try {

			vk.run(complexCommand, workFolder,
					mActivity.getApplicationContext(), false);
		} catch (Throwable e) {
		} finally {
			if (wl.isHeld()) {
				wl.release();
			}
		}
		// Read even when the run threw, so a missing log decides the result.
		mRotateDegree = GeneralUtils.getVideoRotateFromLog(vkLogPath);
		exit();
		return mRotateDegree;
	}

	private void exit() {
		vk.fExit(mActivity.getApplicationContext());
	}

}
