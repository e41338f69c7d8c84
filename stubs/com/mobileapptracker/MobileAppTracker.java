package com.mobileapptracker;

import android.util.Log;

/** Stand-in for the MobileAppTracking attribution service, which can't be reached here: it logs each purchase. */
public class MobileAppTracker {

	public static void measurePurchase(String userId, String productId, String price, double revenue) {
		Log.i("MobileAppTracker", "purchase user=" + userId + " item=" + productId + " price=" + price + " revenue=" + revenue);
	}
}
