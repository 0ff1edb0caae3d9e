package com.doodlemobile.gamecenter;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.doodlemobile.gamecenter.fullscreen.Resources;

/**
 * Stand-in for the ad, cross-promotion and server-time platform. It shows no ads and reaches no
 * server: each call and each handler request is logged under the tag "Platform", no ad is ever
 * ready or showing, and the server time is this machine's clock. The listeners it is given are
 * kept in the public fields, where a run can fire the platform's events.
 */
public class Platform {
	private static final String TAG = "Platform";
	private static Handler sHandler;

	public static Resources.GetServerTimeListener serverTimeListener;
	public static Resources.InAppBillingStartConsumeListener consumeListener;
	public static Resources.FullScreenCloseListener fullScreenCloseListener;

	public static void setFull_Admob_ID(String id) {
		Log.i(TAG, "setFull_Admob_ID " + id);
	}

	public static void setGetServerTimeListener(Resources.GetServerTimeListener listener) {
		serverTimeListener = listener;
	}

	public static void setInAppBillingStartConsumeListener(
			Resources.InAppBillingStartConsumeListener listener) {
		consumeListener = listener;
	}

	public static void setFullScreenCloseListener(Resources.FullScreenCloseListener listener) {
		fullScreenCloseListener = listener;
	}

	public static void onCreate(Activity activity, boolean landscape, boolean live) {
		Log.i(TAG, "onCreate landscape=" + landscape + " live=" + live);
	}

	public static void onStart() {
		Log.i(TAG, "onStart");
	}

	public static void onResume() {
		Log.i(TAG, "onResume");
	}

	public static void onPause() {
		Log.i(TAG, "onPause");
	}

	public static void onStop() {
		Log.i(TAG, "onStop");
	}

	public static void onDestroy() {
		Log.i(TAG, "onDestroy");
	}

	/**
	 * One handler on the main thread takes every request, by its message code.
	 */
	public static Handler getHandler(Activity activity) {
		if (sHandler == null) {
			sHandler = new Handler(Looper.getMainLooper()) {
				@Override
				public void handleMessage(Message msg) {
					Log.i(TAG, "request " + msg.what + " " + msg.arg1 + " " + msg.arg2 + " " + msg.obj);
				}
			};
		}
		return sHandler;
	}

	public static boolean isFullScreenSmallIsReady() {
		return false;
	}

	public static boolean isFullScreenSmallShowing() {
		return false;
	}

	public static boolean isFullScreenShowing() {
		return false;
	}

	public static void getServerTime() {
		Log.i(TAG, "getServerTime");
		serverTimeListener.onServerTimeRecived(System.currentTimeMillis());
	}

	public static void getTestServerTime() {
		Log.i(TAG, "getTestServerTime");
		serverTimeListener.onServerTimeRecived(System.currentTimeMillis());
	}
}
