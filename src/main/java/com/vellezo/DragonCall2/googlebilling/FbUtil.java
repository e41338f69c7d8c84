package com.vellezo.DragonCall2.googlebilling;

import android.content.Context;
import android.util.Log;

import com.epicfuntech.StillandWar_Epic_Online_RPG.R;
import com.vellezo.DragonCall2.util.HttpClient;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/** The player's Facebook data, kept by the game's server (R.string.fb_url). */
public class FbUtil {

	static final String TAG = "FbUtil";

	/**
	 * What the game's server knows of the player's Facebook login: "faceid", "faceage", "loginWay"
	 * and "gender" ("1" male, "2" female). Empty when it knows none.
	 */
	public static HashMap<String, String> getLoginFbMetadata(String uid, String sid, String loginState, Context context) {
		HashMap<String, String> values = new HashMap<String, String>();
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("uid", uid);
		params.put("sid", sid);
		params.put("loginState", loginState);
		try {
			JSONObject json = new JSONObject(server(context).getString("meta", params));
			for (Iterator<String> keys = json.keys(); keys.hasNext();) {
				String key = keys.next();
				values.put(key, json.getString(key));
			}
		} catch (IOException | JSONException e) {
			Log.w(TAG, e);
		}
		return values;
	}

	/** Reports a new player's data to the game's server, as one JSON string. */
	public static void loginFbFunctionWithString(JSONObject params, Context context) {
		Map<String, Object> form = new HashMap<String, Object>();
		form.put("data", params.toString());
		try {
			server(context).getString("report", form);
		} catch (IOException e) {
			Log.w(TAG, e);
		}
	}

	private static HttpClient server(Context context) {
		return new HttpClient(context.getString(R.string.fb_url), true, true);
	}
}
