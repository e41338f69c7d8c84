package com.facebook;

/** Stand-in for the Facebook SDK's Graph request error. */
public class FacebookRequestError {

	private final String message;

	FacebookRequestError(String message) {
		this.message = message;
	}

	public String toString() {
		return "FacebookRequestError: " + message;
	}
}
