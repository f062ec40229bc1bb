/*
 * Stand-in for the licensing library's obfuscator, which no registry serves. The stand-in's policy
 * stores nothing, so there is nothing to obfuscate.
 */
package com.android.vending.licensing;

public class AESObfuscator {
	public AESObfuscator(byte[] salt, String applicationId, String deviceId) {
	}
}
