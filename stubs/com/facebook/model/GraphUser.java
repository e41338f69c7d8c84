package com.facebook.model;

import org.json.JSONObject;

/** Stand-in for the Facebook SDK's Graph user. */
public class GraphUser extends GraphObject {

	public GraphUser(JSONObject json) {
		super(json);
	}

	public String getId() {
		return json.optString("id");
	}

	public String getUsername() {
		return json.optString("username");
	}
}
