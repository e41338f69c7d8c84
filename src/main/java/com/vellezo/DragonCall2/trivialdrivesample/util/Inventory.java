/*
 * Holds the verified purchases that IabHelper.queryPurchases fills in, one per sku. For a sku the
 * player does not own, lookups give false or null.
 */
package com.vellezo.DragonCall2.trivialdrivesample.util;

import java.util.HashMap;
import java.util.Map;

/** The purchases the player owns, by sku. */
public class Inventory {

	final Map<String, Purchase> mPurchases = new HashMap<String, Purchase>();

	public boolean hasPurchase(String sku) {
		return mPurchases.containsKey(sku);
	}

	public Purchase getPurchase(String sku) {
		return mPurchases.get(sku);
	}
}
