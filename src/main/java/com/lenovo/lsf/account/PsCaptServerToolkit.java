/*
 * Builds a capt/1.2/getimage request on the "uss" server URL and decodes the response stream into
 * a Drawable, returning null on failure.
 */
package com.lenovo.lsf.account;

import android.content.Context;
import android.graphics.drawable.Drawable;

class PsCaptServerToolkit {
	public static Drawable captGetImage(Context context, String t) {
		// Returns null when no "uss" server URL is known.
		String surl = PsServerInfo.queryServerUrl(context, "uss");
		if (surl == null)
			return null;

		Drawable image = null;
		surl += "capt/1.2/getimage?t=" + t + "&source=" + getSource(context) + "&lang=" + getLang(context);
		PsPushHttpRequest phr = new PsPushHttpRequest(false);
		PsPushHttpReturn ret = phr.executeHttpGetInputStream(context, surl);
		// Any status other than 200 leaves image null.
		if (ret.code == 200)
			image = Drawable.createFromStream(ret.stream, "");

		return image;
	}

	private static String getLang(Context context) {
		// For example, "zh_CN" becomes "zh-CN".
		return context.getResources().getConfiguration().locale.toString().replace('_', '-');
	}

	private static String getSource(Context context) {
		String packageName = context.getPackageName();
		String versionName = "unkown";
		try {
			versionName = context.getPackageManager().getPackageInfo(packageName, 0).versionName;
		} catch (Exception e) {
		}
		// For example, "android:com.example.app-1.0", or "-unkown" if the version lookup threw.
		return "android:" + packageName + "-" + versionName;
	}
}
