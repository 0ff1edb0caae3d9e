package com.doodlemobile.gamecenter.billing;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.doodlemobile.gamecenter.Platform;
import com.doodlemobile.gamecenter.billing.util.IabHelper;
import com.doodlemobile.gamecenter.billing.util.Purchase;

/**
 * Stand-in for the billing platform's store. It reaches no store and answers every purchase
 * unpaid, unless a test's own call to setPaid says otherwise. A paid purchase is handed to the
 * platform's consume listener and then to its goods. Each request is logged under the tag "Store".
 */
public class Store {
	private static final String TAG = "Store";
	private static boolean sPaid = false;

	private final Goods[] goods;
	private IabHelper helper;

	public Store(String publicKey, Goods... goods) {
		this.goods = goods;
	}

	/**
	 * Only tests call this, to answer the next purchases paid.
	 */
	public static void setPaid(boolean paid) {
		sPaid = paid;
	}

	public void onCreate(Activity activity) {
		helper = new IabHelper();
	}

	public void onDestroy() {
		helper = null;
	}

	public boolean onActivityResult(int request, int response, Intent data) {
		return false;
	}

	/**
	 * The message code is the index of the goods bought.
	 */
	public Handler getBillingHandler() {
		return new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				final Goods bought = goods[msg.what];
				Log.i(TAG, "purchase " + bought.sku + (sPaid ? " paid" : " unpaid"));
				if (!sPaid || helper == null) {
					return;
				}
				Platform.consumeListener.onInAppBillingStartConsume(helper, new Purchase(bought.sku),
						new IabHelper.OnConsumeFinishedListener() {
							@Override
							public void onConsumeFinished(Purchase purchase) {
								bought.onPurchaseSuccess(purchase);
							}
						});
			}
		};
	}
}
