/**
 * Stand-in for ffmpeg4android's LoadJNI (native library not served): runs Debian's /usr/bin/ffmpeg
 * as a process, without autorotation, so the app's filters get the frames as they are stored.
 */
package com.netcompss.loader;

import android.content.Context;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * run() starts ffmpeg with the caller's arguments (the first one, the program name, becomes
 * /usr/bin/ffmpeg) and "-noautorotate" before each "-i", writes everything it prints to vk.log in
 * the work folder and then a final line "Transcoding Status: Finished OK", "Failed" or "Stopped"
 * (after fExit). The command is not validated.
 */
public final class LoadJNI {

	private static final String FFMPEG = "/usr/bin/ffmpeg";

	private Process mProcess;
	private boolean mStopped = false;

	public void run(String[] args, String workFolder, Context ctx, boolean isValidate) {
		File log = new File(workFolder, "vk.log");
		List<String> command = new ArrayList<String>(Arrays.asList(args));
		if (command.isEmpty()) {
			command.add(FFMPEG);
		} else {
			command.set(0, FFMPEG);
		}
		// Debian's ffmpeg turns tagged frames upright before the filters; the app's filter sizes
		// and flips are for stored frames, and the output keeps the input's display rotation.
		for (int i = command.size() - 1; i > 0; i--) {
			if (command.get(i).equals("-i")) {
				command.add(i, "-noautorotate");
			}
		}
		String status;
		try {
			ProcessBuilder pb = new ProcessBuilder(command);
			pb.redirectErrorStream(true);
			pb.redirectOutput(log);
			Process process;
			synchronized (this) {
				if (mStopped) {
					writeStatus(log, false, "", "Stopped");
					return;
				}
				process = pb.start();
				mProcess = process;
			}
			process.getOutputStream().close();
			int code = process.waitFor();
			synchronized (this) {
				mProcess = null;
				status = mStopped ? "Stopped" : (code == 0 ? "Finished OK" : "Failed");
			}
		} catch (IOException e) {
			writeStatus(log, false, "ffmpeg did not start: " + e.getMessage() + "\n", "Failed");
			return;
		} catch (InterruptedException e) {
			fExit(ctx);
			Thread.currentThread().interrupt();
			status = "Stopped";
		}
		writeStatus(log, true, "", status);
	}

	/** Stops the running ffmpeg; a run that has not started yet will not start. */
	public synchronized void fExit(Context ctx) {
		mStopped = true;
		if (mProcess != null) {
			mProcess.destroy();
		}
	}

	private static void writeStatus(File log, boolean append, String text, String status) {
		try {
			FileWriter w = new FileWriter(log, append);
			try {
				w.write(text + "Transcoding Status: " + status + "\n");
			} finally {
				w.close();
			}
		} catch (IOException e) {
			// the log folder is not writable: there is nowhere to report to
		}
	}
}
