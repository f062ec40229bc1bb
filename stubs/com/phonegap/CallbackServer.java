/*
 * Stand-in for PhoneGap 1.x's CallbackServer, which no registry serves. There is no server here to
 * carry statements to the page, so sendJavascript drops them.
 */
package com.phonegap;

public class CallbackServer {
	public void sendJavascript(String statement) {
	}
}
