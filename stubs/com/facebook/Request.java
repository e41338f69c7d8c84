package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.facebook.model.GraphObject;
import com.facebook.model.GraphUser;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the Facebook SDK's Graph requests: /me answers the session's profile, a GET of an
 * app request id answers the request kept when it was sent, addressed to the session's player.
 * Answers arrive on the UI thread.
 */
public class Request {

	public interface Callback {
		void onCompleted(Response response);
	}

	public interface GraphUserCallback {
		void onCompleted(GraphUser user, Response response);
	}

	private static final Map<String, JSONObject> appRequests = new HashMap<String, JSONObject>();
	private final Session session;
	private final String graphPath;
	private final Callback callback;

	public Request(Session session, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback) {
		this.session = session;
		this.graphPath = graphPath;
		this.callback = callback;
	}

	/** Keeps an app request that a requests dialog sent, for the Graph to answer. */
	public static void keepAppRequest(String id, JSONObject request) {
		appRequests.put(id, request);
	}

	public static void executeMeRequestAsync(final Session session, final GraphUserCallback callback) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				GraphUser user = new GraphUser(session.profile);
				callback.onCompleted(user, new Response(user, null));
			}
		});
	}

	public static void executeBatchAsync(final Request... requests) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				for (Request request : requests) {
					request.callback.onCompleted(request.get());
				}
			}
		});
	}

	Response get() {
		JSONObject kept = appRequests.get(graphPath);
		if (kept == null || session == null || !session.isOpened()) {
			return new Response(null, new FacebookRequestError("Unknown object or no open session: " + graphPath));
		}
		try {
			JSONObject answer = new JSONObject(kept.toString());
			answer.put("to", new JSONObject().put("id", session.getUserId()));
			return new Response(new GraphObject(answer), null);
		} catch (JSONException e) {
			return new Response(null, new FacebookRequestError(e.toString()));
		}
	}
}
