/*
 * Stand-in for PhoneGap 1.x's plug-in manager, which no registry serves. DroidGap registers it on
 * the web view as "PluginManager"; it hands the page's calls to the plug-ins that res/xml/plugins.xml
 * names, each made once.
 */
package com.phonegap.api;

import android.content.res.XmlResourceParser;
import android.webkit.WebView;

import com.phonegap.DroidGap;

import java.util.HashMap;

import org.json.JSONArray;

public class PluginManager {
	private final DroidGap ctx;
	private final WebView webView;
	private final HashMap<String, Plugin> plugins = new HashMap<String, Plugin>();

	public PluginManager(DroidGap ctx, WebView webView) {
		this.ctx = ctx;
		this.webView = webView;
	}

	/**
	 * Runs action on the plug-in registered as service, with the arguments given as a JSON array
	 * text; the page gets the result as JSON, or null when the plug-in gives none.
	 */
	public String exec(String service, String action, String callbackId, String jsonArgs) throws Exception {
		PluginResult result = getPlugin(service).execute(action, new JSONArray(jsonArgs), callbackId);
		return result == null ? null : result.getJSONString();
	}

	private synchronized Plugin getPlugin(String service) throws Exception {
		Plugin plugin = plugins.get(service);
		if (plugin == null) {
			plugin = (Plugin) Class.forName(className(service)).newInstance();
			plugin.ctx = ctx;
			plugin.webView = webView;
			plugins.put(service, plugin);
		}
		return plugin;
	}

	/** The class that plugins.xml names for service: <plugin name="service" value="class"/>. */
	private String className(String service) throws Exception {
		XmlResourceParser xml = ctx.getResources().getXml(ctx.getResources().getIdentifier("plugins", "xml", ctx.getPackageName()));
		try {
			for (int event = xml.getEventType(); event != XmlResourceParser.END_DOCUMENT; event = xml.next()) {
				if (event == XmlResourceParser.START_TAG && xml.getName().equals("plugin")
						&& service.equals(xml.getAttributeValue(null, "name")))
					return xml.getAttributeValue(null, "value");
			}
		} finally {
			xml.close();
		}
		throw new ClassNotFoundException("No plug-in registered as " + service);
	}
}
