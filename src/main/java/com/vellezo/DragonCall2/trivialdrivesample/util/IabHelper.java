/*
 * Wraps the Play Store's in-app billing service for one app. startSetup binds the service, and
 * every later operation reads mService, so setup has to connect first. launchPurchaseFlow,
 * queryInventoryAsync and consumeAsync share the mAsyncInProgress flag, so only one of them runs
 * at a time; each clears the flag when it ends, and for a purchase that happens in
 * handleActivityResult. Purchases from the purchase screen and from the owned-items query both
 * pass verifyPurchase before a Purchase is built. Query and consume listeners are posted to the
 * main looper through mHandler.
 */
package com.vellezo.DragonCall2.trivialdrivesample.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;

import org.json.JSONException;

/**
 * In-app billing over the Play Store's billing service, API version 3. Query and consume run off
 * the UI thread; every listener is called on it. A purchase is believed only when its signature
 * verifies (SHA1withRSA) against the app's public key.
 */
public class IabHelper {

	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
	/**
	 * Negative codes are this helper's own errors. They are kept apart from the service's codes,
	 * such as 0 and 3, so that an IabResult can carry either kind.
	 */
	public static final int IABHELPER_REMOTE_EXCEPTION = -1001;
	public static final int IABHELPER_BAD_RESPONSE = -1002;
	public static final int IABHELPER_VERIFICATION_FAILED = -1003;
	public static final int IABHELPER_SEND_INTENT_FAILED = -1004;
	public static final int IABHELPER_USER_CANCELLED = -1005;

	static final String TAG = "IabHelper";
	static final int API_VERSION = 3;
	static final String ITEM_TYPE_INAPP = "inapp";
	static final String RESPONSE_CODE = "RESPONSE_CODE";

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase info);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inv);
	}

	public interface OnConsumeFinishedListener {
		void onConsumeFinished(Purchase purchase, IabResult result);
	}

	final Context mContext;
	final String mSignatureBase64;
	/**
	 * Bound to the main looper, so listeners posted from worker threads run on the UI thread.
	 */
	final Handler mHandler = new Handler(Looper.getMainLooper());
	boolean mDebugLog = true;
	/**
	 * Set by flagStartAsync and cleared by flagEndAsync. While it is set, any other start throws.
	 */
	boolean mAsyncInProgress;
	IInAppBillingService mService;
	ServiceConnection mServiceConn;
	/**
	 * Request code of the pending purchase screen. handleActivityResult compares each incoming
	 * result against it.
	 */
	int mRequestCode;
	OnIabPurchaseFinishedListener mPurchaseListener;

	public IabHelper(Context ctx, String base64PublicKey) {
		// Keeps the application context rather than the caller's activity, for the service binding
		// and the package name.
		mContext = ctx.getApplicationContext();
		mSignatureBase64 = base64PublicKey;
	}

	public void enableDebugLogging(boolean enable) {
		mDebugLog = enable;
	}

	/** Binds the billing service; the listener learns whether in-app billing v3 is supported. */
	public void startSetup(final OnIabSetupFinishedListener listener) {
		mServiceConn = new ServiceConnection() {
			public void onServiceDisconnected(ComponentName name) {
				mService = null;
			}

			public void onServiceConnected(ComponentName name, IBinder service) {
				// The setup listener is called only from here, once the bind has completed and
				// billing support has been checked.
				mService = IInAppBillingService.Stub.asInterface(service);
				int response;
				try {
					response = mService.isBillingSupported(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP);
				} catch (RemoteException e) {
					response = IABHELPER_REMOTE_EXCEPTION;
				}
				if (mDebugLog) {
					Log.d(TAG, "Billing v3 support: " + response);
				}
				listener.onIabSetupFinished(new IabResult(response, response == BILLING_RESPONSE_RESULT_OK
						? "Setup successful." : "Error checking for billing v3 support."));
			}
		};
		Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		intent.setPackage("com.android.vending");
		// False means the bind failed. The connection is dropped so that dispose does not unbind
		// it, and the listener is told at once with code 3.
		if (!mContext.bindService(intent, mServiceConn, Context.BIND_AUTO_CREATE)) {
			mServiceConn = null;
			listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
					"Billing service unavailable on device."));
		}
	}

	public void dispose() {
		if (mServiceConn != null) {
			mContext.unbindService(mServiceConn);
		}
		mServiceConn = null;
		mService = null;
		mPurchaseListener = null;
	}

	void flagStartAsync(String operation) {
		if (mAsyncInProgress) {
			// A second start before flagEndAsync throws, for example queryInventoryAsync while a
			// purchase screen is still open.
			throw new IllegalStateException("Can't start " + operation + ": another operation is in progress.");
		}
		mAsyncInProgress = true;
	}

	public void flagEndAsync() {
		mAsyncInProgress = false;
	}

	/** Opens the Play Store's purchase screen; its result comes back through handleActivityResult. */
	public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener) {
		flagStartAsync("launchPurchaseFlow");
		IabResult result;
		try {
			Bundle buy = mService.getBuyIntent(API_VERSION, mContext.getPackageName(), sku, ITEM_TYPE_INAPP, "");
			int response = buy.getInt(RESPONSE_CODE);
			if (response == BILLING_RESPONSE_RESULT_OK) {
				PendingIntent buyIntent = buy.getParcelable("BUY_INTENT");
				// The listener and request code are stored only when the screen is about to start.
				// Without a launched purchase, handleActivityResult therefore declines every
				// result.
				mRequestCode = requestCode;
				mPurchaseListener = listener;
				act.startIntentSenderForResult(buyIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
				return;
			}
			result = new IabResult(response, "Unable to buy item " + sku);
		} catch (RemoteException | IntentSender.SendIntentException e) {
			result = new IabResult(IABHELPER_SEND_INTENT_FAILED, "Failed to send intent: " + e);
		}
		// On any failure the flag is cleared here and the listener gets a null purchase, because
		// no activity result will follow.
		flagEndAsync();
		listener.onIabPurchaseFinished(result, null);
	}

	/** Ends the purchase flow: false when the result is not the purchase screen's. */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		// Returns false for other request codes, or when no purchase is pending, so the caller can
		// pass the result on. DragonCall2 hands such results to Facebook.
		if (requestCode != mRequestCode || mPurchaseListener == null) {
			return false;
		}
		OnIabPurchaseFinishedListener listener = mPurchaseListener;
		// Cleared before the listener runs, so a second delivery of the same result returns false.
		mPurchaseListener = null;
		flagEndAsync();
		// A null data intent is treated as empty. RESPONSE_CODE then defaults to 0 and both
		// purchase strings are null, so RESULT_OK with no data ends as a verification failure.
		Intent answer = data == null ? new Intent() : data;
		int response = answer.getIntExtra(RESPONSE_CODE, BILLING_RESPONSE_RESULT_OK);
		String purchaseData = answer.getStringExtra("INAPP_PURCHASE_DATA");
		String signature = answer.getStringExtra("INAPP_DATA_SIGNATURE");
		IabResult result;
		Purchase purchase = null;
		// The checks run in order: cancel on the screen, then the service's code, then the
		// signature, then the JSON parse. The first failure decides the code reported.
		if (resultCode != Activity.RESULT_OK) {
			result = new IabResult(IABHELPER_USER_CANCELLED, "Purchase canceled.");
		} else if (response != BILLING_RESPONSE_RESULT_OK) {
			result = new IabResult(response, "Problem purchasing item.");
		} else if (!verifyPurchase(purchaseData, signature)) {
			result = new IabResult(IABHELPER_VERIFICATION_FAILED, "Signature verification failed.");
		} else {
			try {
				purchase = new Purchase(purchaseData, signature);
				result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Success");
			} catch (JSONException e) {
				result = new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data.");
			}
		}
		listener.onIabPurchaseFinished(result, purchase);
		return true;
	}

	/** Lists the purchases the player owns, each one verified. */
	public void queryInventoryAsync(final QueryInventoryFinishedListener listener) {
		flagStartAsync("refresh inventory");
		// The service calls block, so they run on a new thread. The flag is cleared on that thread
		// before the listener is posted, so the listener may start the next operation.
		new Thread(new Runnable() {
			public void run() {
				final Inventory inv = new Inventory();
				IabResult result;
				try {
					result = queryPurchases(inv);
				} catch (RemoteException | JSONException e) {
					result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Error refreshing inventory: " + e);
				}
				final IabResult done = result;
				flagEndAsync();
				mHandler.post(new Runnable() {
					public void run() {
						listener.onQueryInventoryFinished(done, inv);
					}
				});
			}
		}).start();
	}

	IabResult queryPurchases(Inventory inv) throws RemoteException, JSONException {
		String continueToken = null;
		// Reads the purchases page by page. Each reply may carry a continuation token for the next
		// page, and an empty or missing token ends the loop.
		do {
			Bundle owned = mService.getPurchases(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP, continueToken);
			int response = owned.getInt(RESPONSE_CODE);
			if (response != BILLING_RESPONSE_RESULT_OK) {
				return new IabResult(response, "Error refreshing inventory (querying owned items).");
			}
			ArrayList<String> purchases = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
			ArrayList<String> signatures = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
			// The two lists are read at the same index: entry i of the signatures signs entry i of
			// the purchase data.
			for (int i = 0; i < purchases.size(); i++) {
				if (verifyPurchase(purchases.get(i), signatures.get(i))) {
					Purchase purchase = new Purchase(purchases.get(i), signatures.get(i));
					// Keyed by sku, so a later purchase of the same sku replaces an earlier one in
					// the map.
					inv.mPurchases.put(purchase.getSku(), purchase);
				} else {
					Log.w(TAG, "Purchase signature verification FAILED, not adding: " + purchases.get(i));
				}
			}
			continueToken = owned.getString("INAPP_CONTINUATION_TOKEN");
		} while (!TextUtils.isEmpty(continueToken));
		return new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful.");
	}

	/** Consumes a purchase, so that it can be bought again. */
	public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
		flagStartAsync("consume");
		new Thread(new Runnable() {
			public void run() {
				IabResult result;
				try {
					// The consume call identifies the purchase by its token, not its sku.
					int response = mService.consumePurchase(API_VERSION, mContext.getPackageName(), purchase.getToken());
					result = new IabResult(response, (response == BILLING_RESPONSE_RESULT_OK
							? "Successful consume of sku " : "Error consuming sku ") + purchase.getSku());
				} catch (RemoteException e) {
					result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while consuming: " + e);
				}
				final IabResult done = result;
				flagEndAsync();
				mHandler.post(new Runnable() {
					public void run() {
						listener.onConsumeFinished(purchase, done);
					}
				});
			}
		}).start();
	}

	boolean verifyPurchase(String signedData, String signature) {
		// Missing data or a missing signature fails without touching the key.
		if (signedData == null || signature == null) {
			return false;
		}
		try {
			Signature sig = Signature.getInstance("SHA1withRSA");
			// Decodes the Base64 public key into an X.509 RSA key on every call.
			sig.initVerify(KeyFactory.getInstance("RSA").generatePublic(
					new X509EncodedKeySpec(Base64.decode(mSignatureBase64, Base64.DEFAULT))));
			sig.update(signedData.getBytes(StandardCharsets.UTF_8));
			return sig.verify(Base64.decode(signature, Base64.DEFAULT));
		} catch (GeneralSecurityException | IllegalArgumentException e) {
			Log.w(TAG, "Signature check failed: " + e);
			return false;
		}
	}
}
