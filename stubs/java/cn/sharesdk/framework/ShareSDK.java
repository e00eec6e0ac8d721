/*
 * Stand-in for ShareSDK's cn.sharesdk.framework.ShareSDK (the SDK is not served by any registry).
 * Sharing goes through Android's own chooser (see OnekeyShare), so there is nothing to set up.
 */
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {

	/**
	 * Empty here, unlike ShareSDK, whose initSDK initialises the SDK.
	 */
	public static void initSDK(Context context) {
	}

	public static void stopSDK(Context context) {
	}
}
