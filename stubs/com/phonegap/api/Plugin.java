/*
 * Stand-in for PhoneGap 1.x's plug-in base class, which no registry serves.
 */
package com.phonegap.api;

import android.webkit.WebView;

import com.phonegap.DroidGap;

import org.json.JSONArray;

public abstract class Plugin {
	/** The activity the plug-in serves. */
	public DroidGap ctx;
	/** The web view of the page that calls it. */
	public WebView webView;

	public abstract PluginResult execute(String action, JSONArray args, String callbackId);
}
