/** Stand-in for the Flurry analytics SDK: no analytics service here, events are only logged. */
package com.flurry.android;

import android.util.Log;

import java.util.Map;

public final class FlurryAgent {

	private static final String TAG = "FlurryAgent";

	private FlurryAgent() {
	}

	public static void logEvent(String eventId) {
		Log.i(TAG, "event " + eventId);
	}

	public static void logEvent(String eventId, Map<String, String> parameters) {
		Log.i(TAG, "event " + eventId + " " + parameters);
	}
}
