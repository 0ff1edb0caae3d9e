/*
 * Listener interfaces through which the platform and store stubs call back.
 */
package com.doodlemobile.gamecenter.fullscreen;

import com.doodlemobile.gamecenter.billing.util.IabHelper;
import com.doodlemobile.gamecenter.billing.util.Purchase;

/**
 * Stand-in for the ad and billing platform's listener interfaces.
 */
public class Resources {

	public interface GetServerTimeListener {
		void onServerTimeRecived(long servertime);
	}

	public interface InAppBillingStartConsumeListener {
		void onInAppBillingStartConsume(IabHelper helper, Purchase purchase,
				IabHelper.OnConsumeFinishedListener consumeFinishedListener);
	}

	public interface FullScreenCloseListener {
		void onFullSCreenClosed();
	}
}
