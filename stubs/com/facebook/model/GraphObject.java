package com.facebook.model;

import org.json.JSONObject;

/** Stand-in for the Facebook SDK's Graph object, over its JSON. */
public class GraphObject {

	final JSONObject json;

	public GraphObject(JSONObject json) {
		this.json = json;
	}

	public JSONObject getInnerJSONObject() {
		return json;
	}

	public Object getProperty(String name) {
		return json.opt(name);
	}
}
