package com.facebook;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

/** Stand-in for the Facebook SDK's app events: each event is logged here, not sent. */
public class AppEventsLogger {

	public static AppEventsLogger newLogger(Context context) {
		return new AppEventsLogger();
	}

	public void logEvent(String eventName, double valueToSum, Bundle parameters) {
		Log.i("AppEventsLogger", eventName + " " + valueToSum + " " + parameters);
	}
}
