/*
 * Stand-in for ShareSDK's cn.sharesdk.framework.utils.R (the SDK is not served by any registry).
 * Only getCachePath: a writable cache folder of the app, ending in "/".
 */
package cn.sharesdk.framework.utils;

import java.io.File;

import android.content.Context;

public class R {

	// dirName 为 null 时返回缓存根目录
	public static String getCachePath(Context context, String dirName) {
		File dir = context.getCacheDir();
		if (dirName != null) {
			dir = new File(dir, dirName);
		}
		dir.mkdirs();
		return dir.getAbsolutePath() + "/";
	}
}
