package com.vellezo.DragonCall2.trivialdrivesample.util;

/** The outcome of a billing operation: a billing response code (or an IabHelper error) and a message. */
public class IabResult {

	final int mResponse;
	final String mMessage;

	public IabResult(int response, String message) {
		mResponse = response;
		mMessage = message;
	}

	public boolean isSuccess() {
		return mResponse == IabHelper.BILLING_RESPONSE_RESULT_OK;
	}

	public boolean isFailure() {
		return !isSuccess();
	}

	public String toString() {
		return "IabResult: " + mMessage + " (response " + mResponse + ")";
	}
}
