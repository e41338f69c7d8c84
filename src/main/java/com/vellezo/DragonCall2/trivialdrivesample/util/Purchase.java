/*
 * Parses the purchase JSON once, in the constructor. It keeps the raw string and the signature
 * alongside the fields read from it, so the exact signed text stays available.
 */
package com.vellezo.DragonCall2.trivialdrivesample.util;

import org.json.JSONException;
import org.json.JSONObject;

/** An in-app purchase: the purchase data the Play Store signed, and its signature. */
public class Purchase {

	final String mOriginalJson;
	final String mSignature;
	final String mOrderId;
	final String mSku;
	final String mToken;

	public Purchase(String jsonPurchaseInfo, String signature) throws JSONException {
		JSONObject json = new JSONObject(jsonPurchaseInfo);
		mOriginalJson = jsonPurchaseInfo;
		mSignature = signature;
		// optString gives an empty string for a missing key, so JSON without orderId still builds.
		// Only malformed JSON throws.
		mOrderId = json.optString("orderId");
		mSku = json.optString("productId");
		mToken = json.optString("purchaseToken");
	}

	public String getOriginalJson() {
		return mOriginalJson;
	}

	public String getSignature() {
		return mSignature;
	}

	public String getOrderId() {
		return mOrderId;
	}

	public String getSku() {
		return mSku;
	}

	public String getToken() {
		return mToken;
	}

	public String toString() {
		return "PurchaseInfo:" + mOriginalJson;
	}
}
