/*
 * Stand-in for the old AdMob SDK's AdRequest: it holds nothing and requests no ad.
 */
package com.google.ads;

public class AdRequest {
	public static final String TEST_EMULATOR = "TEST_EMULATOR";

	public AdRequest addTestDevice(String device) {
		return this;
	}
}
