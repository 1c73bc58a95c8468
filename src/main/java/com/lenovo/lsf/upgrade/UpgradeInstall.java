package com.lenovo.lsf.upgrade;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.lenovo.lsf.push.stat.vo.AppInstall;
import com.lenovo.lsf.upgrade.vo.Update;

import java.io.File;
import java.util.List;

/**
 * Hands downloaded packages to the system installer.
 */
public class UpgradeInstall {

	private static final String TAG = "UpgradeInstall";

	private final Context mContext;

	private final AppInstall appInstall;

	private UpgradeInstall(Context context, AppInstall appInstall) {
		mContext = context;
		this.appInstall = appInstall;
	}

	public static UpgradeInstall getInstance(Context context, AppInstall appInstall) {
		return new UpgradeInstall(context, appInstall);
	}

	/** Installs with the user told that the download is done. */
	public void install(List<Update> updates) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				Toast.makeText(mContext, "Download complete, installing", Toast.LENGTH_SHORT).show();
			}
		});
		installApk(updates);
	}

	public void installApk(List<Update> updates) {
		for (Update update : updates) {
			String url = update.getUrl();
			File file = new File(update.getDesc(), url.substring(url.lastIndexOf('/') + 1));
			if (!file.exists()) {
				Log.v(TAG, "not downloaded: " + url);
				if (appInstall != null) {
					appInstall.result = "Fail";
					appInstall.errorCode = "001";
				}
				continue;
			}
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			mContext.startActivity(intent);
		}
	}
}
