/*
 * Returns Build.SERIAL, which onCreate stores as _deviceSN on API 9 and later.
 */
package com.pelrimex.guitartapp.trial;

import android.os.Build;

public class InitApi9 {
	public static String init(){
		return Build.SERIAL;
	}
}
