/*
 * Turns web view plugins on; onCreate calls it on API 8 and later.
 */
package com.pelrimex.guitartapp.trial;

import android.webkit.WebSettings;

import com.phonegap.DroidGap;

public class InitApi8 {
    public static void init (DroidGap gap, WebSettings ws) {		
    	ws.setPluginState(WebSettings.PluginState.ON);
	}
}
