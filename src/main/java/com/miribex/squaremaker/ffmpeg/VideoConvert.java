package com.miribex.squaremaker.ffmpeg;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.miribex.squaremaker.activity.VideoActivity;
import com.netcompss.loader.LoadJNI;

import java.io.File;

/**
 * Runs an ffmpeg command through LoadJNI on a worker thread and drives a progress bar from elapsed
 * time. The log's return code tells a completed run from a cancelled or failed one.
 */
public class VideoConvert {

	public interface OnConvertFinishedListener {
		public void onConvertFinished();

		public void onConvertStopped();
	}

	private VideoActivity mActivity = null;
	private LoadJNI vk;
	private String workFolder = "";
	private String vkLogPath = "";

	private VideoConvertParam mParam = null;
	private ProgressBar mProgressBar;
	private TextView mTextView;
	private final int STOP_TRANSCODING_MSG = 1;
	private final int FINISHED_TRANSCODING_MSG = 2;
	public volatile boolean stopping = false;
	public volatile boolean isStopped = false;
	public volatile boolean isFinished = false;
	public volatile boolean timerRunning = false;
	private OnConvertFinishedListener mListener = null;

	private int convertProgress = 0;
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == STOP_TRANSCODING_MSG) {
				// Cancelling is posted through the handler, so fExit is called on the thread that
				// created the handler.
				vk.fExit(mActivity.getApplicationContext());
			} else if (msg.what == FINISHED_TRANSCODING_MSG) {
				// A cancelled run has already reported onConvertStopped, so it must not also report
				// finished.
				if (!isStopped && mListener != null) {
					mListener.onConvertFinished();
				}
			}
		}
	};

	public VideoConvert(VideoActivity activity, VideoConvertParam param) {
		mActivity = activity;
		mParam = param;
		isStopped = false;
		if (mActivity != null) {
			workFolder = mActivity.getApplicationContext().getFilesDir() + "/";
		}
		vkLogPath = workFolder + "vk.log";
	}

	public void setOnConvertFinishedListener(OnConvertFinishedListener l) {
		mListener = l;
	}

	public void startConverting(ProgressBar progressBar, TextView tv) {
		mProgressBar = progressBar;
		mTextView = tv;
		isFinished = false;
		isStopped = false;
		stopping = false;
		// Made here, so a cancel that comes before the worker runs has a loader to stop.
		vk = new LoadJNI();
		new Thread() {
			public void run() {
				// execute the command line
				try {
					runCommandLine();
					// A run counts as finished only when the log says so. Any other return code,
					// a stop or a failure, ends it as stopped, and its output is not kept.
					if (!GeneralUtils.getReturnCodeFromLog(vkLogPath).equals(
							"Transcoding Status: Finished OK")) {
						isStopped = true;
						stopping = false;
						if (mListener != null) {
							mListener.onConvertStopped();
						}
					} else {
						isFinished = true;
					}
					// Waits while the progress thread may still be looping, so its final 100 is
					// posted before the finished callback.
					if (timerRunning) {
						sleep(1000);
					}
					handler.sendEmptyMessage(FINISHED_TRANSCODING_MSG);
				} catch (Exception e) {
				}
			};
		}.start();

		new Thread() {
			public void run() {
				convertProgress = 0;
				final long startTime = System.currentTimeMillis();
				timerRunning = false;
				try {
					// The loop ends only when the converting thread sets isStopped or isFinished.
					while (!isStopped && !isFinished) {
						timerRunning = true;
						// progress is estimated from the elapsed time per second of video
						long curTime = System.currentTimeMillis();
						if (mParam.colorHex == null) {
							// This is about 2.2 s of work per video second for each percent. For
							// example, a 10 s clip takes 2200 ms per percent. A zero durationSecs
							// throws ArithmeticException, and the catch ends this thread silently.
							convertProgress = (int) ((curTime - startTime) / (mParam.durationSecs * 220));
						} else {
							convertProgress = (int) ((curTime - startTime) / (mParam.durationSecs * 140));
						}
						// Progress is held below 98 until the run really ends. Nothing is posted
						// once cancelling starts.
						if (convertProgress < 98 && stopping == false) {
							Message msg = mActivity.updateBarHandler
									.obtainMessage();
							msg.arg1 = convertProgress;
							mActivity.updateBarHandler.sendMessage(msg);
						}
						sleep(100);
					}
					timerRunning = false;
					// A stopped run never gets a 100.
					if (isFinished) {
						convertProgress = 100;
						Message msg = mActivity.updateBarHandler
								.obtainMessage();
						msg.arg1 = convertProgress;
						mActivity.updateBarHandler.sendMessage(msg);
					}
				} catch (Exception e) {
				}
			};
		}.start();
	}

	public void cancelConverting() {
		// Repeated calls send only one stop message. startConverting clears the flag.
		if (stopping == false) {
			stopping = true;
			handler.sendEmptyMessage(STOP_TRANSCODING_MSG);
		}
	}

	private void runCommandLine() {
		PowerManager pm = (PowerManager) mActivity
				.getSystemService(Context.POWER_SERVICE);
		PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
				"VK_LOCK");
		// A partial wake lock keeps the CPU running with the screen off. finally releases it even
		// if run throws.
		wl.acquire();
		// A run that throws leaves no log, so an earlier run's status is not read as this one's.
		new File(vkLogPath).delete();
		try {
			vk.run(createCommandArray(), workFolder,
					mActivity.getApplicationContext(), false);

		} catch (Throwable e) {
		} finally {
			if (wl.isHeld()) {
				wl.release();
			}
		}
	}

	private String[] createCommandArray() {
		String command = "ffmpeg -y -i %1$s -strict experimental -vf ";
		if (mParam.filled == false) {
			if (mParam.colorHex != null) {
				command += "scale=%15$d:%16$d[main];";
				if (mParam.hflip)
					command += "[main]hflip[main];";
				if (mParam.vflip)
					command += "[main]vflip[main];";
				if (mParam.rotate == 90)
					command += "[main]transpose=1[main];";
				if (mParam.rotate == 180) {
					// 180 degrees is two 90-degree clockwise transposes.
					command += "[main]transpose=1[main];[main]transpose=1[main];";
				}
				if (mParam.rotate == 270)
					command += "[main]transpose=2[main];";
				// colorHex is given without '#'.
				command += "[main]pad=%17$d:%18$d:%20$d:%19$d:#" + mParam.colorHex;
			} else {
				// The blurred background path splits the input into a scaled main and a scaled,
				// cropped back. Both get the same flips and rotation, then main is overlaid on the
				// blurred back.
				command += "split[main],scale=%13$d:%14$d[back];[back]crop=%2$d:%3$d:%4$d:%5$d[back];[main]scale=%6$d:%7$d[main];";
				if (mParam.hflip)
					command += "[main]hflip[main];[back]hflip[back];";
				if (mParam.vflip)
					command += "[main]vflip[main];[back]vflip[back];";
				if (mParam.rotate == 90)
					command += "[main]transpose=1[main];[back]transpose=1[back];";
				if (mParam.rotate == 180) {
					command += "[main]transpose=1[main];[main]transpose=1[main];[back]transpose=1[back];[back]transpose=1[back];";
				}
				if (mParam.rotate == 270)
					command += "[main]transpose=2[main];[back]transpose=2[back];";
				command += "[back]boxblur=50:1[back];[back][main]overlay=%8$d:%9$d";
			}
		} else {
			// Each transform appends "[back];[back]…", so the chain always ends on an unlabeled
			// output.
			command += "scale=%13$d:%14$d[back];[back]crop=%2$d:%3$d:%4$d:%5$d";
			if (mParam.hflip)
				command += "[back];[back]hflip";
			if (mParam.vflip)
				command += "[back];[back]vflip";
			if (mParam.rotate == 90)
				command += "[back];[back]transpose=1";
			if (mParam.rotate == 180)
				command += "[back];[back]transpose=1[back];[back]transpose=1";
			if (mParam.rotate == 270)
				command += "[back];[back]transpose=2";
		}

		// Placed after -i, these apply as output options.
		if (mParam.cuted)
			command += " -ss %10$s -t %11$s";
		command += " %12$s";
		String complexCommand = String.format(command, mParam.inputFileName, // %1$s
				mParam.cropWidth, // %2$d
				mParam.cropHeight, // %3$d
				mParam.cropX, // %4$d
				mParam.cropY, // %5$d
				mParam.scaleWidth, mParam.scaleHeight, // %6$d, %7$d
				mParam.overlayX, mParam.overlayY, // %8$d, %9$d
				mParam.startSec, mParam.duration, // %10$s, %11$s
				mParam.outputFileName,
				// %12$s
				mParam.cropScaleWidth,
				mParam.cropScaleHeight,
				mParam.padScaleWidth,
				mParam.padScaleHeight,
				mParam.padOutWidth,
				mParam.padOutHeight,
				mParam.padTop,
				mParam.padLeft);
		// Arguments are split on spaces, so file paths must not contain spaces.
		return complexCommand.split(" ");
	}
}
