/*
 * Stand-in for PhoneGap 1.x's DroidGap, which no registry serves: the Activity that hosts the
 * page in its WebView, with only the members GuitarTapp calls.
 */
package com.phonegap;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.phonegap.api.PluginManager;

public class DroidGap extends Activity {
	public WebView appView;

	/**
	 * Creates the web view, with JavaScript on and the plug-ins' bridge registered, in a
	 * LinearLayout set as the content.
	 */
	public void init() {
		appView = new WebView(this);
		appView.getSettings().setJavaScriptEnabled(true);
		appView.addJavascriptInterface(new PluginManager(this, appView), "PluginManager");
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		root.addView(appView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		setContentView(root);
	}

	// Properties are kept as extras of the activity's intent.
	public void setStringProperty(String name, String value) {
		getIntent().putExtra(name, value);
	}

	public void setBooleanProperty(String name, boolean value) {
		getIntent().putExtra(name, value);
	}

	public void setIntegerProperty(String name, int value) {
		getIntent().putExtra(name, value);
	}

	public void setWebViewClient(WebView view, WebViewClient client) {
		view.setWebViewClient(client);
	}

	public void loadUrl(String url) {
		appView.loadUrl(url);
	}

	/** Shows an alert; its button finishes the activity when exit is true. */
	public void displayError(final String title, final String message, final String button, final boolean exit) {
		runOnUiThread(new Runnable() {
			public void run() {
				new AlertDialog.Builder(DroidGap.this)
						.setTitle(title)
						.setMessage(message)
						.setCancelable(false)
						.setPositiveButton(button, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								if (exit)
									finish();
							}
						})
						.show();
			}
		});
	}

	/** Called with the web view's load errors; the activity decides what to show. */
	public void onReceivedError(int errorCode, String description, String failingUrl) {
	}
}
