package com.tapjoy;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the Tapjoy SDK: it connects to nothing and logs the request under the tag
 * "TapjoyConnect".
 */
public class TapjoyConnect {

	public static void requestTapjoyConnect(Context context, String appId, String secretKey) {
		Log.i("TapjoyConnect", "requestTapjoyConnect " + appId);
	}
}
