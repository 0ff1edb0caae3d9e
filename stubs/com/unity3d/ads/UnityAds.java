package com.unity3d.ads;

import android.app.Activity;
import android.util.Log;

/**
 * Stand-in for the Unity Ads SDK: it shows no video. Once initialized it is ready, and show
 * reports a video started and completed to the listener. Each call is logged under the tag
 * "UnityAds".
 */
public class UnityAds {
	private static final String TAG = "UnityAds";
	private static final String PLACEMENT = "video";
	private static IUnityAdsListener sListener;

	public enum UnityAdsError {
		NOT_INITIALIZED, SHOW_ERROR
	}

	public enum FinishState {
		ERROR, SKIPPED, COMPLETED
	}

	public static void initialize(Activity activity, String gameId, IUnityAdsListener listener) {
		Log.i(TAG, "initialize " + gameId);
		sListener = listener;
		listener.onUnityAdsReady(PLACEMENT);
	}

	public static boolean isReady() {
		return sListener != null;
	}

	public static void show(Activity activity) {
		Log.i(TAG, "show " + PLACEMENT);
		sListener.onUnityAdsStart(PLACEMENT);
		sListener.onUnityAdsFinish(PLACEMENT, FinishState.COMPLETED);
	}
}
