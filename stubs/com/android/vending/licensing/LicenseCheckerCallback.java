/*
 * Stand-in for the licensing library's callback, which no registry serves.
 */
package com.android.vending.licensing;

public interface LicenseCheckerCallback {
	void allow(String reason);

	void dontAllow(String reason);

	void applicationError(ApplicationErrorCode errorCode);

	/** Faults in the app's own use of the library; the stand-in's checker reports none. */
	enum ApplicationErrorCode {
	}
}
