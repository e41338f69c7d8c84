package com.facebook;

/** Stand-in for the Facebook SDK's error when the player cancels. */
public class FacebookOperationCanceledException extends FacebookException {

	public FacebookOperationCanceledException(String message) {
		super(message);
	}
}
