/*
 * Receives the web view on API 5 and later; its body does nothing.
 */
package com.pelrimex.guitartapp.trial;

import android.webkit.WebView;

public class InitApi5 {
    public static void init (WebView appView) {
	}
}
