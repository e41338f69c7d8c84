package com.vellezo.DragonCall2;

import android.util.Log;

import com.vellezo.DragonCall2.util.HttpClient;

import java.io.IOException;
import java.util.Map;

public class HttpClientUtil {

	/** A GET of url with the map as its query; the reply's body, or "" when the request fails. */
	public String getRequest(String url, Map<String, Object> params) {
		try {
			return new HttpClient(url, true, true).getString("", params);
		} catch (IOException e) {
			Log.w("HttpClientUtil", e);
			return "";
		}
	}
}
