/*
 * Connects the Cocos2d-x game to the Facebook SDK through static methods that Lua calls, all
 * sharing one activity that setContext must store first. Login opens the active session, fetches
 * the user's profile, posts it to the game's login URL on a worker thread and passes the server's
 * reply to a Lua callback. The invite and share methods move onto the UI thread and open Facebook
 * web dialogs. The gift invite puts a JSON payload in the request's data field. getRequestData
 * reads that payload back from the request id in the launch intent and hands its fields to Lua as
 * one joined string.
 */
package com.vellezo.DragonCall2.ugamehome;

import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.widget.Toast;

import com.vellezo.DragonCall2.DragonCall2;
import com.vellezo.DragonCall2.HttpClientUtil;
import com.vellezo.DragonCall2.util.LuaJavaBridge;
import com.epicfuntech.StillandWar_Epic_Online_RPG.R;
import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.FacebookRequestError;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.model.GraphObject;
import com.facebook.model.GraphUser;
import com.facebook.widget.WebDialog;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class FacebookFragment extends Fragment {


	/**
	 * Set by setContext. Every method uses it to reach the UI thread, resources, the content
	 * resolver, the launch intent and toasts, so it must be set before any of them is called.
	 */
	static Cocos2dxActivity context;

	public static void setContext(Cocos2dxActivity context_) {
		context = context_;
	}

	/**
	 * The game argument is only logged. The dialog must be built on the UI thread, so it is posted
	 * there and this method returns before anything is shown.
	 */
	public static void sendRequest(String game) {
		Log.i("SDK", game);
		Log.i("SDK", "开始邀请");

		context.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				sendRequestDialog();
			}
		});
	}

	/**
	 * The parameters uid, sid and role shadow the static uid field. They are captured by the
	 * runnable and become the gift request's JSON payload.
	 */
	public static void sendRequest1(String uid, String sid, String role) {
		Log.i("SDK", "-" + uid + "-" + sid + "-" + role);

		context.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				sendGiftRequestDialog(uid, sid, role);
			}
		});
	}

	/**
	 * The sharecallback id is carried into the dialog listener, which calls Lua only when a post
	 * id comes back.
	 */
	public static void share(String game, final int sharecallback) {
		Log.i("SDK", game);
		Log.i("SDK", "开始分享");

		context.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				shareDialog(sharecallback);
			}
		});
	}

	/**
	 * Sent as fb_email on every login. The Facebook user's own address is not read.
	 */
	static String default_email = "player@mail.example";
	public static String uid = "";

	public static void facebookLogin(String game, String server, final int callback) {

		Log.i("SDK", "xxxxxxxxxxxxxxxxxxxxxxxxxxxxxx");
		Log.i("SDK", "openActiveSession");

		// The second argument lets the SDK show its login UI. The callback runs on each session
		// state change, and each change that finds the session open starts a new profile request.
		Session.openActiveSession(context, true, new Session.StatusCallback() {

			// callback when session changes state
			@Override
			public void call(Session session, SessionState state, Exception exception) {

				Log.i("SDK", "facebook sesseion statuss:" + state.isOpened());

				if (session.isOpened()) {
					Log.i("SDK", "executeMeRequestAsync");

					Request.executeMeRequestAsync(session, new Request.GraphUserCallback() {
						@Override
						public void onCompleted(final GraphUser user, final Response response) {
							if (user != null) {
								Log.i("SDK", "FB用户信息:user.getId()=" + user.getId() + ";user.getUsername()=" + user.getUsername());
								// The raw JSON of the profile is kept so the gender field can be
								// read below, since it is not taken from GraphUser.
								final JSONObject json = response.getGraphObject().getInnerJSONObject();

								Log.i("SDK", json.toString());

								// The HTTP call returns its body directly, so it runs on a new
								// thread. The Lua callback is therefore also called from that
								// thread.
								new Thread(new Runnable() {
									@Override
									public void run() {
										Map<String, Object> paramMap = new HashMap<String, Object>();
										paramMap.put("fb_id", user.getId());
										paramMap.put("fb_email", default_email);
										paramMap.put("username", user.getUsername());
										DragonCall2.userName = user.getUsername();

										String value = "";
										// If the profile has no gender key, the JSONException is
										// caught and gender is sent as an empty string.
										try {
											value = (String) json.get("gender");
										} catch (JSONException e) {
											e.printStackTrace();
										}
										paramMap.put("gender", value);

										HttpClientUtil httpClientUtil = new HttpClientUtil();
										String rs = httpClientUtil.getRequest(context.getString(R.string.login_fb), paramMap);

										Log.i("SDK", rs);

										// The raw server reply goes to DragonCall2.chartboostDemo
										// before Lua receives the same string.
										DragonCall2.chartboostDemo.setPayUser(rs);

										LuaJavaBridge.callLuaFunctionWithString(callback, rs);

									}

								}).start();
							}
						}
					});
				}
			}

		});
	}

	/**
	 * The id of the last request read from a launch intent. It stays set across calls, so
	 * getRequestData reuses it when a later intent carries no request_ids.
	 */
	public static String requestId;

	private static void sendRequestDialog() {
		Bundle params = new Bundle();
		params.putString("message", "Stilland War Needs You!");

		params.putString("data", "Stilland War Needs You!");

		WebDialog requestsDialog = (new WebDialog.RequestsDialogBuilder(context, Session.getActiveSession(), params)).setOnCompleteListener(new WebDialog.OnCompleteListener() {

			@Override
			public void onComplete(Bundle values, FacebookException error) {

				// Three outcomes give a toast: cancel, any other error, or success with no request
				// key, which counts as a cancel. Lua is never notified.
				if (error != null) {
					if (error instanceof FacebookOperationCanceledException) {
						Toast.makeText(context.getApplicationContext(), "Request cancelled", Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(context.getApplicationContext(), "Network Error", Toast.LENGTH_SHORT).show();
					}
				} else {
					// This local variable shadows the static requestId, so sending an invite
					// leaves the field unchanged.
					final String requestId = values.getString("request");
					if (requestId != null) {
						Toast.makeText(context.getApplicationContext(), "Request sent", Toast.LENGTH_SHORT).show();

					} else {
						Toast.makeText(context.getApplicationContext(), "Request cancelled", Toast.LENGTH_SHORT).show();
					}
				}
			}

		}).build();
		requestsDialog.show();
	}

	private static void shareDialog(final int sharecallback) {

		// Put together the dialog parameters

		Bundle postParams = new Bundle();
		postParams.putString("name", "Human!");
		postParams.putString("caption", "Summon Hot Elf, Ride Dragon, Bring Peace to Stilland!");
		postParams.putString("description", "The First Fantasy MMORPG For 18+ Only! Play Free Now!");
		postParams.putString("link", "https://fanpage.example/game");
		postParams.putString("picture", "http://images.example/share.jpg");

		// Invoke the dialog

		WebDialog feedDialog = (new WebDialog.FeedDialogBuilder(context, Session.getActiveSession(), postParams))
				.setOnCompleteListener(new WebDialog.OnCompleteListener() {

					@Override
					public void onComplete(Bundle values, FacebookException error) {

						// Only a result with a post_id reaches Lua, with the string "true".
						// Cancels and errors show a toast only, so the Lua callback never fires
						// for them.
						if (error == null) {
							// When the story is posted, echo the success

							// and the post Id.

							final String postId = values.getString("post_id");

							if (postId != null) {
								Toast.makeText(context, "Posted story, id: " + postId, Toast.LENGTH_SHORT).show();
								LuaJavaBridge.callLuaFunctionWithString(sharecallback, "true");
							} else {
								// User clicked the Cancel button
								Toast.makeText(context.getApplicationContext(), "Publish cancelled", Toast.LENGTH_SHORT).show();
							}

						} else if (error instanceof FacebookOperationCanceledException) {
							// User clicked the "x" button
							Toast.makeText(context.getApplicationContext(), "Publish cancelled", Toast.LENGTH_SHORT).show();
						} else {

							// Generic, ex: network error
							Toast.makeText(context.getApplicationContext(), "Error posting story", Toast.LENGTH_SHORT).show();
						}
					}

				}).build();
		feedDialog.show();

	}

	private static void sendGiftRequestDialog(String uid, String sid, String role) {

		// The device id goes into the payload, and getRequestData reads it back on the receiving
		// side.
		String android_id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

		String giftvalue = "0";

		Bundle params = new Bundle();

		params.putString("message", " The First Fantasy MMORPG For 18+ Only! Join me!");

		// The uid, sid and role values pass through JSONObject.quote, which adds quotes and
		// escapes them. android_id and giftvalue are wrapped in literal quotes. For example, uid
		// "7", sid "2" and role "a" give
		// {"android_id":"<id>","uid":"7","sid":"2","role":"a","giftvalue":"0"}.
		String value = "{" + "\"android_id\":\"" + android_id + "\"" + ",\"uid\":" + JSONObject.quote(uid) + ",\"sid\":" + JSONObject.quote(sid) + ",\"role\":" + JSONObject.quote(role)
				+ ",\"giftvalue\":\"" + giftvalue + "\"}";

		params.putString("data", value);

		WebDialog requestsDialog = (new WebDialog.RequestsDialogBuilder(context, Session.getActiveSession(), params)).setOnCompleteListener(new WebDialog.OnCompleteListener() {

			@Override
			public void onComplete(Bundle values, FacebookException error) {

				if (error != null) {
					if (error instanceof FacebookOperationCanceledException) {
						Toast.makeText(context.getApplicationContext(), "Request cancelled", Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(context.getApplicationContext(), "Network Error", Toast.LENGTH_SHORT).show();
					}
				} else {
					final String requestId = values.getString("request");
					if (requestId != null) {
						Toast.makeText(context.getApplicationContext(), "Request sent", Toast.LENGTH_SHORT).show();

					} else {
						Toast.makeText(context.getApplicationContext(), "Request cancelled", Toast.LENGTH_SHORT).show();
					}
				}
			}

		}).build();
		Log.i("FacebookFragment", "OK1");
		requestsDialog.show();

		Log.i("FacebookFragment", "OK2");

	}

	/**
	 * Must run on a thread that can show a Toast, because the miss path shows nothing and the
	 * response callback shows one.
	 */
	public static void getRequestData(final int callback) {

		// Pull application request parameters

		Uri intentUri = context.getIntent().getData();

		Log.i("SDK", intentUri + "");

		if (intentUri != null) {
			Log.i("SDK", "22222222222222222222222222");
			String requestIdParam = intentUri.getQueryParameter("request_ids");
			Log.i("SDK", "requestIdParam=" + requestIdParam);
			if (requestIdParam != null) {
				Log.i("SDK", "3333333333333333333333333");
				// request_ids may hold several comma-separated ids, and only the last is kept. For
				// example, "11,22,33" stores "33".
				String array[] = requestIdParam.split(",");
				requestId = array[array.length - 1];
				Log.i("SDK", "requestId=" + requestId);
			}
		}

		// Ensure we have a requestID then fetch the request and process it

		if (requestId != null && !"".equals(requestId)) {
			Log.i("SDK", "4444444444444444444444444444444");

			// A GET on the request id as the Graph path returns the request object, including its
			// data, from and to fields.
			Request request = new Request(Session.getActiveSession(), requestId, null, HttpMethod.GET, new Request.Callback() {

				@Override
				public void onCompleted(Response response) {

					GraphObject graphObject = response.getGraphObject();

					FacebookRequestError error = response.getError();

					Log.i("SDK", "5555555555555555555555555555555555");

					// Default message for an unknown error

					String message = "Incoming request";

					// When graphObject is null, no branch changes the message, so the toast shows
					// "Incoming request". When data is absent and there is no error, it shows the
					// same text.
					if (graphObject != null) {

						if (graphObject.getProperty("data") != null) {

							// Successfully retrieved the request data

							try {

								// "data" is the JSON written by sendGiftRequestDialog. A missing key
								// throws JSONException, so Lua is not called and the toast reports
								// an error.
								JSONObject dataObj = new JSONObject((String) graphObject.getProperty("data"));

								String android_id = dataObj.getString("android_id");

								String from_uid = dataObj.getString("uid");

								String sid = dataObj.getString("sid");

								String role = dataObj.getString("role");

								JSONObject from = (JSONObject) graphObject.getProperty("from");

								JSONObject to = (JSONObject) graphObject.getProperty("to");

								String from_fb_id = from.getString("id");

								String to_fb_id = to.getString("id");

								// Seven fields are joined with the "@123321@" separator in a fixed
								// order: android_id, sender uid, sid, role, sender Facebook id,
								// receiver Facebook id and request id. The Lua side must split on
								// that separator in the same order.
								String rs = android_id + "@123321@" + from_uid + "@123321@" + sid + "@123321@" + role + "@123321@" + from_fb_id
										+ "@123321@" + to_fb_id + "@123321@" + requestId;

								LuaJavaBridge.callLuaFunctionWithString(callback, rs);

								Log.i("SDK", "OK!!!!!!!!!!!!!!!!!");

							} catch (JSONException e) {

								message = "Error getting request info";
							}
						} else if (error != null) {

							message = "Error getting request info";
						}
					}
					// This toast is shown on every response, so a successful parse also shows
					// "Incoming request" after Lua has been called.
					Toast.makeText(context.getApplicationContext(), message, Toast.LENGTH_LONG).show();
				}
			});
			Request.executeBatchAsync(request);
		}
	}

}
