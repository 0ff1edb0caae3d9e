package com.doodlemobile.gamecenter.billing.util;

import android.util.Log;

/**
 * Stand-in for the billing platform's helper: consuming reaches no store, it is logged under the
 * tag "IabHelper" and reported to the listener.
 */
public class IabHelper {

	public interface OnConsumeFinishedListener {
		void onConsumeFinished(Purchase purchase);
	}

	public void consumeAsync(Purchase purchase, OnConsumeFinishedListener listener) {
		Log.i("IabHelper", "consume " + purchase.sku);
		listener.onConsumeFinished(purchase);
	}
}
