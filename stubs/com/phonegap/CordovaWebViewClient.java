/*
 * Stand-in for PhoneGap 1.x's web view client, which no registry serves: mailto: links go to the
 * mail app and load errors go to the activity.
 */
package com.phonegap;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class CordovaWebViewClient extends WebViewClient {
	private final DroidGap ctx;

	public CordovaWebViewClient(DroidGap ctx) {
		this.ctx = ctx;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		if (url.startsWith("mailto:")) {
			ctx.startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse(url)));
			return true;
		}
		return false;
	}

	@Override
	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		ctx.onReceivedError(errorCode, description, failingUrl);
	}
}
