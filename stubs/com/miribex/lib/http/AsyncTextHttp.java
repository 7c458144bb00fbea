/** Stand-in for the maker's library (not served by any registry): text HTTP GET off the UI thread. */
package com.miribex.lib.http;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches a URL on a worker thread and hands the response body, as text, to the listener on the
 * main thread.
 */
public class AsyncTextHttp {

	public interface AsyncTextHttpTaskListener {
		void onRequestDidFinishLoad(String result);

		void onRequestDidFailedStatus(Exception e);
	}

	public static void asyncHttpRequest(final String url, final AsyncTextHttpTaskListener listener) {
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					final String text = get(url);
					handler.post(new Runnable() {
						@Override
						public void run() {
							if (listener != null) {
								listener.onRequestDidFinishLoad(text);
							}
						}
					});
				} catch (final Exception e) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							if (listener != null) {
								listener.onRequestDidFailedStatus(e);
							}
						}
					});
				}
			}
		}).start();
	}

	private static String get(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(15000);
		conn.setReadTimeout(15000);
		try {
			int code = conn.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP status " + code + " for " + url);
			}
			InputStream in = conn.getInputStream();
			try {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buf = new byte[4096];
				int n;
				while ((n = in.read(buf)) != -1) {
					out.write(buf, 0, n);
				}
				return out.toString("UTF-8");
			} finally {
				in.close();
			}
		} finally {
			conn.disconnect();
		}
	}
}
