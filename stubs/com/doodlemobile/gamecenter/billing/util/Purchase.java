package com.doodlemobile.gamecenter.billing.util;

/**
 * Stand-in for the billing platform's record of a purchase of one sku.
 */
public class Purchase {
	final String sku;

	public Purchase(String sku) {
		this.sku = sku;
	}
}
