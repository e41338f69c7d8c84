package com.facebook;

/** Stand-in for the Facebook SDK's app event names. */
public class AppEventsConstants {
	/**
	 * These names differ from the Facebook SDK's, whose event and parameter values start with fb_.
	 */
	public static final String EVENT_NAME_PURCHASED = "purchased";
	public static final String EVENT_PARAM_NUM_ITEMS = "num_items";
	public static final String EVENT_PARAM_CONTENT_TYPE = "content_type";
	public static final String EVENT_PARAM_CONTENT_ID = "content_id";
	public static final String EVENT_PARAM_CURRENCY = "currency";
}
