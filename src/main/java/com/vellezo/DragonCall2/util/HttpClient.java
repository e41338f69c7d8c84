package com.vellezo.DragonCall2.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/** Talks to the game's server: one request a call, to a path under the server's base URL. */
public class HttpClient {

	private final String baseUrl;
	private final boolean get;
	private final boolean encode;

	/**
	 * @param get    true: the parameters go in the query of a GET; false: in the body of a form POST
	 * @param encode true: the parameter values are URL-encoded (UTF-8)
	 */
	public HttpClient(String baseUrl, boolean get, boolean encode) {
		this.baseUrl = baseUrl;
		this.get = get;
		this.encode = encode;
	}

	/** Sends the parameters to baseUrl + path and returns the reply's body. */
	public String getString(String path, Map<String, Object> params) throws IOException {
		StringBuilder query = new StringBuilder();
		for (Map.Entry<String, Object> param : params.entrySet()) {
			String value = String.valueOf(param.getValue());
			query.append(query.length() == 0 ? "" : "&").append(param.getKey()).append('=')
					.append(encode ? URLEncoder.encode(value, "UTF-8") : value);
		}
		URL url = new URL(baseUrl + path + (get ? "?" + query : ""));
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		try {
			if (!get) {
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				try (OutputStream out = conn.getOutputStream()) {
					out.write(query.toString().getBytes("UTF-8"));
				}
			}
			if (conn.getResponseCode() >= 400) {
				throw new IOException("HTTP " + conn.getResponseCode() + " from " + url);
			}
			try (InputStream in = conn.getInputStream()) {
				return new String(in.readAllBytes(), "UTF-8");
			}
		} finally {
			conn.disconnect();
		}
	}
}
