package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Play Store's billing service, which can't run here. It answers unpaid: billing
 * is supported, the player owns nothing, nothing can be consumed, and a buy only opens the store's
 * purchase screen, which the host answers.
 */
public class PlayStoreBilling extends IInAppBillingService.Stub {

	private final Context context;

	public PlayStoreBilling(Context context) {
		this.context = context;
	}

	public int isBillingSupported(int apiVersion, String packageName, String type) {
		return apiVersion == 3 && "inapp".equals(type) ? 0 : 3;
	}

	public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
		Intent screen = new Intent("com.android.vending.billing.PURCHASE").putExtra("sku", sku);
		Bundle answer = new Bundle();
		answer.putInt("RESPONSE_CODE", 0);
		answer.putParcelable("BUY_INTENT", PendingIntent.getActivity(context, 0, screen, PendingIntent.FLAG_IMMUTABLE));
		return answer;
	}

	public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
		Bundle answer = new Bundle();
		answer.putInt("RESPONSE_CODE", 0);
		answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<String>());
		answer.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<String>());
		return answer;
	}

	/** The tokens the game asked to consume. */
	public static final List<String> consumeAsked = new ArrayList<String>();

	public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
		consumeAsked.add(purchaseToken);
		return 8; // item not owned
	}
}
