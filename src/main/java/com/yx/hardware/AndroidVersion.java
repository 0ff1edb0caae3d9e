package com.yx.hardware;

import android.os.Build;

public class AndroidVersion {

	/**
	 * The SDK level of the device.
	 */
	public static int getVersion() {
		return Build.VERSION.SDK_INT;
	}

	/**
	 * True from SDK 24 up. SDK 23 itself gives false.
	 */
	public static boolean IsHigherThan23() {
		return getVersion() > 23;
	}
}
