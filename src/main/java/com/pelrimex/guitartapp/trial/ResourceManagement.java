/*
 * Runs an Android license check for the GuitarTapp activity and reports each outcome through
 * setResourcesLoadResult. The constructor builds the checker with a server-managed policy tied to
 * package and device. checkResourceUpdates starts a check, and the inner callback forwards its
 * verdict unless the activity is finishing. onDestroy nulls the fields that later calls use, so it
 * must come last.
 */
package com.pelrimex.guitartapp.trial;

import android.provider.Settings;

import com.android.vending.licensing.AESObfuscator;
import com.android.vending.licensing.LicenseChecker;
import com.android.vending.licensing.LicenseCheckerCallback;
import com.android.vending.licensing.ServerManagedPolicy;

final class ResourceManagement {
	private static final String KEY = "YOUR_LICENSE_PUBLIC_KEY";
	private static final byte[] SALT = new byte[] { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
	
	private LicenseChecker _checker;
	private LicenseCheckerCallback _callback;
	private GuitarTapp _app;
	
	public ResourceManagement(GuitarTapp app) {
		_app = app;

        // The device's ANDROID_ID ties the obfuscated license cache to this device.
        String deviceId =  Settings.Secure.getString(_app.getContentResolver(), Settings.Secure.ANDROID_ID);

		_callback = new MyLicenseCheckerCallback();

		// Construct the LicenseChecker with a policy.
		_checker = new LicenseChecker(
				app, new ServerManagedPolicy(app,
						new AESObfuscator(SALT, app.getPackageName(), deviceId)),
						KEY);
	}

    public void checkResourceUpdates() {
		// The verdict arrives later through one of _callback's methods.
		_checker.checkAccess(_callback);
    }

    protected void onDestroy() {
        _checker.onDestroy();
        _checker = null;
		_callback = null;
		_app = null;
    }

    // callback for resource validation
	private class MyLicenseCheckerCallback implements LicenseCheckerCallback {
		@Override
		public void allow(String reason) {
			// An allow whose reason differs from the LICENSED string is already reported as false
			// inside isUnlicensed, so returning here avoids a second report.
			if (_app.isFinishing() || isUnlicensed(reason))
				return;
			_app.setResourcesLoadResult(reason, true);
		}

		@Override
		public void dontAllow(String reason) {
			if (_app.isFinishing())
				return;
			_app.setResourcesLoadResult(reason, false);
		}

		@Override
		public void applicationError(ApplicationErrorCode errorCode) {
			if (_app.isFinishing())
				return;
			_app.setResourcesLoadResult(errorCode.name(), false);
		}

		/**
		 * Compares ignoring case, and on a mismatch reports the failure itself before returning
		 * true.
		 */
		private Boolean isUnlicensed(String reason) {
			Boolean unlicensed = false;
			if (!reason
					.equalsIgnoreCase(_app.getString(R.string.LICENSED))) {
				_app.setResourcesLoadResult(reason, false);
				unlicensed = true;
			}
			return unlicensed;
		}
	}
}
