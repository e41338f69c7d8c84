/*
 * Drives Google+ sign-in and sign-out for the game through static state that the host hands in:
 * the activity, the PlusClient and the last ConnectionResult. googleLogin first stores the Lua
 * callback id with DragonCall2. If the client is already connected, it calls DragonCall2.ggLogin
 * at once. Otherwise, on the UI thread, it checks for Play services and then starts the stored
 * connection result's resolution, falling back to connect. onCreateDialog builds the Play services
 * error dialog for the dialog id that googleLogin requests.
 */
package com.vellezo.DragonCall2.ugamehome;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.IntentSender;
import android.util.Log;

import com.vellezo.DragonCall2.DragonCall2;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.plus.PlusClient;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * This is not an Activity. setContext, setPlusClient and setConnectionResult must be called before
 * googleLogin.
 */
public class SignInActivity {

	/**
	 * Request codes and dialog ids are separate namespaces, so sharing the value 1 with
	 * DIALOG_GET_GOOGLE_PLAY_SERVICES does not clash.
	 */
	private static final int REQUEST_CODE_SIGN_IN = 1;
	private static final int DIALOG_GET_GOOGLE_PLAY_SERVICES = 1;

	private static final int REQUEST_CODE_GET_GOOGLE_PLAY_SERVICES = 2;
	private static ConnectionResult mConnectionResult;
	private static PlusClient mPlusClient;


	private static Cocos2dxActivity context;

	public static void setContext(Cocos2dxActivity context_) {
		context = context_;
	}

	public static void setPlusClient(PlusClient mPlusClient_) {
		mPlusClient = mPlusClient_;
	}

	public static void setConnectionResult(ConnectionResult mConnectionResult_) {
		mConnectionResult = mConnectionResult_;
	}

	protected static void googleLogin(int callback) {

		Log.i("SDK", "---------googleLogin--------" + callback);
		if (mPlusClient != null && mPlusClient.isConnected()) {
			Log.i("SDK", "mPlusClient != null");
			// The callback id is stored in both branches before any sign-in step starts.
			DragonCall2.setCallbackResult(callback);
			DragonCall2.ggLogin();

		} else {
			Log.i("SDK", "mPlusClient else");
			DragonCall2.setCallbackResult(callback);
			context.runOnUiThread(new Runnable() {

				public void run() {
					int available = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);
					Log.i("SDK", "googleLogin-available:" + available);

					if (available != ConnectionResult.SUCCESS) {
						Log.i("SDK", "googleLogin-available != ConnectionResult.SUCCESS");

						// The method returns without trying to resolve, so the callback stored
						// above stays pending.
						context.showDialog(DIALOG_GET_GOOGLE_PLAY_SERVICES);
						return;
					}
					try {
						System.out.println("======================startResolutionForResult========================");
						Log.i("SDK", "startResolutionForResult");
						// This launches the resolution intent. Its result goes to the host
						// activity's onActivityResult with request code 1. If the intent cannot be
						// sent, the code retries by reconnecting the client.
						mConnectionResult.startResolutionForResult(context, REQUEST_CODE_SIGN_IN);
					} catch (IntentSender.SendIntentException e) {
						System.out.println("======================connect========================");
						Log.i("SDK", "connect");
						mPlusClient.connect();
					}
				}
			});
		}

	}

	/**
	 * The name is only logged. mPlusClient must already be set, and nothing happens unless it is
	 * connected.
	 */
	public static void googleLoginOut(String name) {
		Log.i("SDK", "googleLoginOut-name=" + name);
		System.out.println("googleLoginOut - name=" + name);
		if (mPlusClient.isConnected()) {
			mPlusClient.clearDefaultAccount();
			// Disconnecting and connecting again right after clearing the default account restarts
			// the client without a remembered account.
			mPlusClient.disconnect();
			mPlusClient.connect();
		}
	}

	/**
	 * Every id reaches the same check, because the mismatch branch only prints. The result is null
	 * when Play services are available, Google's error dialog when the error is user-recoverable,
	 * or an empty cancelable AlertDialog otherwise.
	 */
	public Dialog onCreateDialog(int id) {
		if (id != DIALOG_GET_GOOGLE_PLAY_SERVICES) {
			System.out.println("!!!!!!!!!!!!!!!>>>>>>>>>>>>>>>>>>");
		}

		int available = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);
		if (available == ConnectionResult.SUCCESS) {
			return null;
		}
		if (GooglePlayServicesUtil.isUserRecoverableError(available)) {
			return GooglePlayServicesUtil.getErrorDialog(available, context, REQUEST_CODE_GET_GOOGLE_PLAY_SERVICES);
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setCancelable(true);
		return builder.create();
	}

}
