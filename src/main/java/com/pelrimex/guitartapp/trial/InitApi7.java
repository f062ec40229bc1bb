/*
 * Sets the web view's default zoom to FAR. onCreate calls it only on API levels 7 through 10.
 */
package com.pelrimex.guitartapp.trial;

import android.util.DisplayMetrics;
import android.webkit.WebSettings;

import com.phonegap.DroidGap;

public class InitApi7 {
    public static void init (DroidGap gap, WebSettings ws) {
        DisplayMetrics metrics = new DisplayMetrics();
        gap.getWindowManager().getDefaultDisplay().getMetrics(metrics);
	    ws.setDefaultZoom(WebSettings.ZoomDensity.FAR);
	}
}
