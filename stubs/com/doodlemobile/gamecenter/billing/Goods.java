package com.doodlemobile.gamecenter.billing;

import com.doodlemobile.gamecenter.billing.util.Purchase;

/**
 * Stand-in for the billing platform's goods: one sku and what a paid purchase of it does.
 */
public abstract class Goods {
	final String sku;

	public Goods(String sku) {
		this.sku = sku;
	}

	public abstract void onPurchaseSuccess(Purchase purchase);
}
