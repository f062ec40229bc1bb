/*
 * Stand-in for the licensing library's checker, which no registry serves. Its licence server is the
 * app store's and can't be had here, so every check is refused: the answer comes back on the main
 * thread after the call, as a server's would. No key is checked and nothing is ever allowed.
 */
package com.android.vending.licensing;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class LicenseChecker {
	/** The reason given with each refusal. */
	public static final String NOT_LICENSED = "NOT_LICENSED";

	private final Handler _handler = new Handler(Looper.getMainLooper());

	/**
	 * Any key passes; the library throws IllegalArgumentException for undecodable ones.
	 */
	public LicenseChecker(Context context, ServerManagedPolicy policy, String encodedPublicKey) {
	}

	public void checkAccess(final LicenseCheckerCallback callback) {
		_handler.post(new Runnable() {
			public void run() {
				callback.dontAllow(NOT_LICENSED);
			}
		});
	}

	/** Drops the answers still on their way. */
	public void onDestroy() {
		_handler.removeCallbacksAndMessages(null);
	}
}
