package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;

/** Stand-in for Google Play services' checks: Play services are there when the device has their package. */
public class GooglePlayServicesUtil {

	public static int isGooglePlayServicesAvailable(Context context) {
		try {
			context.getPackageManager().getPackageInfo("com.google.android.gms", 0);
			return ConnectionResult.SUCCESS;
		} catch (PackageManager.NameNotFoundException e) {
			return ConnectionResult.SERVICE_MISSING;
		}
	}

	public static boolean isUserRecoverableError(int errorCode) {
		return errorCode == ConnectionResult.SERVICE_MISSING;
	}

	/**
	 * Ignores errorCode and requestCode and always gives the same dialog. The real method gives
	 * null for codes that are not user-recoverable.
	 */
	public static Dialog getErrorDialog(int errorCode, Activity activity, int requestCode) {
		return new AlertDialog.Builder(activity).setTitle("Get Google Play services")
				.setMessage("This game needs Google Play services, which your phone lacks.")
				.setPositiveButton("OK", null).create();
	}
}
