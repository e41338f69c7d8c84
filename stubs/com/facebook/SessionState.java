package com.facebook;

/** Stand-in for the Facebook SDK's session states. */
public enum SessionState {
	OPENING, OPENED, CLOSED_LOGIN_FAILED;

	public boolean isOpened() {
		return this == OPENED;
	}
}
