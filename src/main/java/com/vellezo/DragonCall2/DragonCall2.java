/*
 * Runs the game's activity and links it to the billing, Facebook and Google+ helpers. onCreate
 * hands the activity to each helper and builds one Google+ client, which it shares with
 * SignInActivity. onStart and onStop connect and disconnect that client. onActivityResult passes
 * each result first to the billing helper, then to the active Facebook session, then back to the
 * Google+ client after a sign-in. A Lua function id stored by setCallbackResult waits in a static
 * field until ggLogin answers it with the account name, either directly or when the client
 * connects, and the id is then reset.
 */
package com.vellezo.DragonCall2;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.Session;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.plus.PlusClient;
import com.mobileapptracker.MobileAppTracker;
import com.vellezo.DragonCall2.googlebilling.GoogleBilling;
import com.vellezo.DragonCall2.ugamehome.FacebookFragment;
import com.vellezo.DragonCall2.ugamehome.SignInActivity;
import com.vellezo.DragonCall2.util.LuaJavaBridge;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * The game's activity. It hands itself to the billing, Facebook and Google+ helpers that the Lua
 * scripts call, keeps the Google+ client connected while it runs, and passes them their results.
 */
public class DragonCall2 extends Cocos2dxActivity implements PlusClient.ConnectionCallbacks, PlusClient.OnConnectionFailedListener {

	private static final int REQUEST_CODE_SIGN_IN = 1;
	/**
	 * Means that no Lua function is waiting. onConnected checks for it, so a plain reconnect does
	 * not call Lua.
	 */
	private static final int NO_CALLBACK = -100;

	public static String userName = "";
	public static ChartboostDemo chartboostDemo = new ChartboostDemo();
	/**
	 * Static so that ggLogin and setCallbackResult, which Lua calls without an instance, can reach
	 * it. Each onCreate replaces it with a new client.
	 */
	private static PlusClient mPlusClient;
	private static int callbackResult = NO_CALLBACK;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		GoogleBilling.setContext(this);
		FacebookFragment.setContext(this);
		SignInActivity.setContext(this);
		mPlusClient = new PlusClient(this, this, this);
		SignInActivity.setPlusClient(mPlusClient);
	}

	@Override
	protected void onStart() {
		super.onStart();
		mPlusClient.connect();
	}

	@Override
	protected void onStop() {
		super.onStop();
		mPlusClient.disconnect();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Billing sees the result first. When its helper claims the result the method returns, so
		// neither the Facebook session nor the sign-in check sees it.
		if (GoogleBilling.mHelper != null && GoogleBilling.mHelper.handleActivityResult(requestCode, resultCode, data)) {
			return;
		}
		Session session = Session.getActiveSession();
		if (session != null) {
			session.onActivityResult(this, requestCode, resultCode, data);
		}
		// Once the user has settled a sign-in problem with RESULT_OK, connecting again lets
		// onConnected answer a waiting Lua function.
		if (requestCode == REQUEST_CODE_SIGN_IN && resultCode == RESULT_OK) {
			mPlusClient.connect();
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		return new SignInActivity().onCreateDialog(id);
	}

	public void onConnected(Bundle connectionHint) {
		// Answers Lua only while an id is stored. For example, after setCallbackResult(5) the next
		// connect calls function 5 with the account name and resets the field to NO_CALLBACK.
		if (callbackResult != NO_CALLBACK) {
			ggLogin();
		}
	}

	public void onConnectionFailed(ConnectionResult result) {
		SignInActivity.setConnectionResult(result);
	}

	/** Keeps the Lua function that waits for the Google sign-in. */
	public static void setCallbackResult(int callback) {
		callbackResult = callback;
	}

	/** Tells the waiting Lua function the signed-in Google account. */
	public static void ggLogin() {
		LuaJavaBridge.callLuaFunctionWithString(callbackResult, mPlusClient.getAccountName());
		// Reset so that a later reconnect does not call the same Lua function again.
		callbackResult = NO_CALLBACK;
	}

	public static void showMATPurchase(String uid, String productId, String price, double money) {
		MobileAppTracker.measurePurchase(uid, productId, price, money);
	}
}
