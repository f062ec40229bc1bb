/*
 * Stand-in for the licensing library's policy, which no registry serves. The stand-in's server
 * always refuses, so there is no answer to keep.
 */
package com.android.vending.licensing;

import android.content.Context;

public class ServerManagedPolicy {
	public ServerManagedPolicy(Context context, AESObfuscator obfuscator) {
	}
}
