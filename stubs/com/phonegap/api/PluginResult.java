/*
 * Stand-in for PhoneGap 1.x's plug-in result, which no registry serves.
 */
package com.phonegap.api;

import org.json.JSONArray;

public class PluginResult {
	public enum Status { OK, JSON_EXCEPTION, ERROR }

	private final Status status;
	private final JSONArray message;

	public PluginResult(Status status) {
		this(status, null);
	}

	public PluginResult(Status status, JSONArray message) {
		this.status = status;
		this.message = message;
	}

	/** The result as the page gets it. */
	public String getJSONString() {
		return "{\"status\":\"" + status + "\",\"message\":" + message + "}";
	}
}
