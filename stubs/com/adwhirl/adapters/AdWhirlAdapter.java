/*
 * Stand-in for the AdWhirl SDK's AdWhirlAdapter: keeps the AdSense names it is given, for an ad
 * network that is not here.
 */
package com.adwhirl.adapters;

public class AdWhirlAdapter {
	static String googleAdSenseAppName;
	static String googleAdSenseCompanyName;

	public static void setGoogleAdSenseAppName(String name) {
		googleAdSenseAppName = name;
	}

	public static void setGoogleAdSenseCompanyName(String name) {
		googleAdSenseCompanyName = name;
	}
}
