package com.miribex.squaremaker.ffmpeg;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads the vk.log that LoadJNI writes into the work folder.
 */
public class GeneralUtils {

	private static final String STATUS_PREFIX = "Transcoding Status";

	/** "rotate          : 90" in the stream metadata. */
	private static final Pattern ROTATE_TAG = Pattern.compile("^\\s*rotate\\s*:\\s*(-?\\d+)");

	/** "displaymatrix: rotation of -90.00 degrees" in the stream side data. */
	private static final Pattern DISPLAY_MATRIX = Pattern
			.compile("displaymatrix: rotation of (-?\\d+(?:\\.\\d+)?) degrees");

	/**
	 * Returns the last "Transcoding Status: ..." line of the log, or "" when the log holds none or
	 * cannot be read.
	 */
	public static String getReturnCodeFromLog(String logPath) {
		String status = "";
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new FileReader(logPath));
			String line;
			while ((line = reader.readLine()) != null) {
				line = line.trim();
				if (line.startsWith(STATUS_PREFIX)) {
					status = line;
				}
			}
		} catch (IOException e) {
		} finally {
			close(reader);
		}
		return status;
	}

	/**
	 * Returns the clockwise rotation in degrees (0, 90, 180 or 270) that ffmpeg printed for the
	 * first stream that has one, or 0 when the log has none.
	 */
	public static int getVideoRotateFromLog(String logPath) {
		int degree = 0;
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new FileReader(logPath));
			String line;
			while ((line = reader.readLine()) != null) {
				Matcher m = ROTATE_TAG.matcher(line);
				if (m.find()) {
					degree = Integer.parseInt(m.group(1));
					break;
				}
				m = DISPLAY_MATRIX.matcher(line);
				if (m.find()) {
					// The display matrix turns counter-clockwise, the rotate tag clockwise.
					degree = -Math.round(Float.parseFloat(m.group(1)));
					break;
				}
			}
		} catch (IOException e) {
		} finally {
			close(reader);
		}
		degree = degree % 360;
		if (degree < 0) {
			degree += 360;
		}
		return degree;
	}

	/**
	 * Deletes the file; true when it is gone afterwards.
	 */
	public static boolean deleteFileUtil(String path) {
		File file = new File(path);
		return !file.exists() || file.delete();
	}

	private static void close(BufferedReader reader) {
		if (reader != null) {
			try {
				reader.close();
			} catch (IOException e) {
			}
		}
	}
}
