package com.facebook;

import android.app.Activity;
import android.content.Intent;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the Facebook SDK's session (Facebook is a sign-in service that can't be reached
 * here). Opening starts the login screen for a result; the screen answers through the activity's
 * onActivityResult with the player's profile, a JSON object in the extra "profile".
 */
public class Session {

	public static final int LOGIN_REQUEST_CODE = 0xface;

	public interface StatusCallback {
		void call(Session session, SessionState state, Exception exception);
	}

	private static Session active;
	private final StatusCallback callback;
	private SessionState state = SessionState.OPENING;
	JSONObject profile;

	Session(StatusCallback callback) {
		this.callback = callback;
	}

	public static Session getActiveSession() {
		return active;
	}

	public static Session openActiveSession(Activity activity, boolean allowLoginUI, StatusCallback callback) {
		active = new Session(callback);
		activity.startActivityForResult(new Intent("com.facebook.LOGIN"), LOGIN_REQUEST_CODE);
		return active;
	}

	public boolean isOpened() {
		return state == SessionState.OPENED;
	}

	/** The player's Facebook id, or null while the session is not open. */
	public String getUserId() {
		return isOpened() ? profile.optString("id") : null;
	}

	public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		if (requestCode != LOGIN_REQUEST_CODE) {
			return false;
		}
		Exception error = new FacebookOperationCanceledException("Log in canceled");
		if (resultCode == Activity.RESULT_OK) {
			try {
				profile = new JSONObject(data.getStringExtra("profile"));
				error = null;
			} catch (JSONException e) {
				error = e;
			}
		}
		state = error == null ? SessionState.OPENED : SessionState.CLOSED_LOGIN_FAILED;
		callback.call(this, state, error);
		return true;
	}
}
