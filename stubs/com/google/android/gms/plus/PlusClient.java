package com.google.android.gms.plus;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

/**
 * Stand-in for the Google+ client (Play services are not served): it connects with the device's
 * first Google account, or fails with a result that opens the system's add-account screen.
 */
public class PlusClient {

	public interface ConnectionCallbacks {
		void onConnected(Bundle connectionHint);
	}

	public interface OnConnectionFailedListener {
		void onConnectionFailed(ConnectionResult result);
	}

	private final Context context;
	private final ConnectionCallbacks callbacks;
	private final OnConnectionFailedListener failedListener;
	private String accountName;
	private boolean connected;

	public PlusClient(Context context, ConnectionCallbacks callbacks, OnConnectionFailedListener failedListener) {
		this.context = context;
		this.callbacks = callbacks;
		this.failedListener = failedListener;
	}

	/**
	 * Listeners run synchronously inside connect(), unlike the real client, whose connect()
	 * returns at once and calls back later.
	 */
	public void connect() {
		int available = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);
		if (available != ConnectionResult.SUCCESS) {
			failedListener.onConnectionFailed(new ConnectionResult(available, null));
			return;
		}
		if (accountName == null) {
			Account[] accounts = AccountManager.get(context).getAccountsByType("com.google");
			if (accounts.length == 0) {
				failedListener.onConnectionFailed(new ConnectionResult(ConnectionResult.SIGN_IN_REQUIRED,
						new Intent(Settings.ACTION_ADD_ACCOUNT).putExtra(Settings.EXTRA_ACCOUNT_TYPES, new String[] {"com.google"})));
				return;
			}
			accountName = accounts[0].name;
		}
		connected = true;
		callbacks.onConnected(null);
	}

	public boolean isConnected() {
		return connected;
	}

	public void disconnect() {
		connected = false;
	}

	public void clearDefaultAccount() {
		accountName = null;
	}

	public String getAccountName() {
		return accountName;
	}
}
