/*
 * Stand-in for PhoneGap 1.x's plug-in base class, which no registry serves.
 */
package com.phonegap.api;

import com.phonegap.DroidGap;

import org.json.JSONArray;

public abstract class Plugin {
	/** The activity the plug-in serves. */
	public DroidGap ctx;

	public abstract PluginResult execute(String action, JSONArray args, String callbackId);
}
