package com.lenovo.ms;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

/**
 * First-start clean-up: where the old package "com.lenovo.ms" is still installed and the device
 * grants a root shell, it is removed without asking; otherwise the portal's uninstall prompt
 * does it.
 */
final class RootShell {

	private static final String TAG = "RootShell";

	private RootShell() {
	}

	static void init(Context context) {
		try {
			context.getPackageManager().getPackageInfo("com.lenovo.ms", 0);
		} catch (PackageManager.NameNotFoundException e) {
			return;
		}
		new Thread(TAG) {
			@Override
			public void run() {
				try {
					Process p = Runtime.getRuntime().exec(
							new String[] { "su", "-c", "pm uninstall com.lenovo.ms" });
					p.waitFor();
				} catch (Exception e) {
					Log.w(TAG, "no root shell: " + e);
				}
			}
		}.start();
	}
}
