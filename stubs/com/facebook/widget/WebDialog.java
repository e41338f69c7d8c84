package com.facebook.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.Request;
import com.facebook.Session;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the Facebook SDK's web dialogs: a plain dialog with send (post) and cancel. A sent
 * app request gets a new id and is kept for the Graph; a feed post gets a post id; cancel completes
 * with FacebookOperationCanceledException. Without an open session nothing can be sent.
 */
public class WebDialog {

	public interface OnCompleteListener {
		void onComplete(Bundle values, FacebookException error);
	}

	/** The last id given, for the host to read. */
	public static int lastId = 1000;
	private final AlertDialog dialog;

	WebDialog(final Builder builder) {
		dialog = new AlertDialog.Builder(builder.context).setTitle(builder.action)
				.setMessage(builder.params.getString(builder.feed() ? "description" : "message"))
				.setPositiveButton(builder.feed() ? "Post" : "Send", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface d, int which) {
						builder.send();
					}
				}).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface d, int which) {
						builder.listener.onComplete(null, new FacebookOperationCanceledException("User canceled the dialog"));
					}
				}).create();
	}

	public void show() {
		dialog.show();
	}

	public static class Builder {
		final Context context;
		final Session session;
		final Bundle params;
		final String action;
		OnCompleteListener listener;

		Builder(Context context, Session session, Bundle params, String action) {
			this.context = context;
			this.session = session;
			this.params = params;
			this.action = action;
		}

		public Builder setOnCompleteListener(OnCompleteListener listener) {
			this.listener = listener;
			return this;
		}

		public WebDialog build() {
			return new WebDialog(this);
		}

		boolean feed() {
			return "feed".equals(action);
		}

		/**
		 * A closed or null session fails only here, through onComplete. The SDK's builders already
		 * throw FacebookException when they are constructed with a session that is not open.
		 */
		void send() {
			if (session == null || !session.isOpened()) {
				listener.onComplete(null, new FacebookException("Session is not open"));
				return;
			}
			String id = String.valueOf(++lastId);
			Bundle values = new Bundle();
			if (feed()) {
				values.putString("post_id", session.getUserId() + "_" + id);
			} else {
				try {
					Request.keepAppRequest(id, new JSONObject().put("id", id).put("data", params.getString("data"))
							.put("from", new JSONObject().put("id", session.getUserId())));
				} catch (JSONException e) {
					listener.onComplete(null, new FacebookException(e.toString()));
					return;
				}
				values.putString("request", id);
			}
			listener.onComplete(values, null);
		}
	}

	public static class RequestsDialogBuilder extends Builder {
		public RequestsDialogBuilder(Context context, Session session, Bundle params) {
			super(context, session, params, "apprequests");
		}
	}

	public static class FeedDialogBuilder extends Builder {
		public FeedDialogBuilder(Context context, Session session, Bundle params) {
			super(context, session, params, "feed");
		}
	}
}
