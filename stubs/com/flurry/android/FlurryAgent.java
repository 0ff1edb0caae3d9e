package com.flurry.android;

import android.content.Context;
import android.util.Log;

import java.util.Map;

/**
 * Stand-in for the Flurry analytics SDK: it sends nothing and logs each call under the tag
 * "FlurryAgent".
 */
public class FlurryAgent {
	private static final String TAG = "FlurryAgent";

	public static void onStartSession(Context context, String apiKey) {
		Log.i(TAG, "onStartSession " + apiKey);
	}

	public static void onEndSession(Context context) {
		Log.i(TAG, "onEndSession");
	}

	public static void logEvent(String key) {
		Log.i(TAG, "logEvent " + key);
	}

	public static void logEvent(String key, Map<String, String> params) {
		Log.i(TAG, "logEvent " + key + " " + params);
	}
}
