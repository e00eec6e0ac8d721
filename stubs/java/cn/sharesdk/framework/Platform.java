/*
 * Stand-in for ShareSDK's cn.sharesdk.framework.Platform (the SDK is not served by any registry).
 * Only what the app's ShareContentCustomizeCallback uses: the platform name and the text of the
 * share parameters.
 */
package cn.sharesdk.framework;

public abstract class Platform {

	public abstract String getName();

	/**
	 * Holds only the text and cannot read it back, unlike ShareSDK's ShareParams.
	 */
	public static class ShareParams {

		private String text;

		public void setText(String text) {
			this.text = text;
		}
	}
}
