/*
 * Shows an about screen with the app's version text and closes itself when external storage
 * becomes unavailable. A media receiver is registered in onCreate and unregistered in onDestroy,
 * and any matching broadcast calls finish.
 */
package com.lenovo.ms.backup.ui;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import com.lenovo.leos.dc.portal.R;
import com.lenovo.lps.reaper.sdk.ReaperActivity;

public class SyncAbout extends ReaperActivity {
	private MediaReceiver receiver = null;
	/**
	 * Ends the activity on any of the registered media broadcasts, whatever the intent's details.
	 */
	private class MediaReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			finish();
		}
	}
	
	/**
	 * Builds the version label from the package that owns cls: a prefix string, a space, then
	 * versionName. If the package cannot be found, it returns a fixed string resource instead.
	 */
	public static String getVersionText(Context context, Class<?> cls) {
		String ver = null;
		try {
			ComponentName comName = new ComponentName(context, cls);
			PackageInfo info = context.getPackageManager().getPackageInfo(
					comName.getPackageName(), 0);
			ver = context.getString(R.string.sync_about_version_pre) + " "
					+ info.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			ver = context.getString(R.string.sync_about_version);
		}
		return ver;
	}
	private void registerMediaReceiver() {
		IntentFilter media = new IntentFilter();
		media.addAction(Intent.ACTION_MEDIA_BAD_REMOVAL);
		media.addAction(Intent.ACTION_MEDIA_EJECT);
		media.addAction(Intent.ACTION_MEDIA_REMOVED);
		media.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
		media.addAction(Intent.ACTION_MEDIA_SHARED);
		// Media broadcasts carry a file: data URI, and a filter with no data scheme would not
		// match them.
		media.addDataScheme("file");
		receiver = new MediaReceiver();
		registerReceiver(receiver, media);
	}
	private void unregisterMediaReceiver() {
		// Skips unregistering when no receiver was created.
		if(receiver != null) {
			unregisterReceiver(receiver);
		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		registerMediaReceiver();
		setContentView(R.layout.autosync_sync_activity_about);
		TextView tx = (TextView) findViewById(R.id.sync_nodevice_found_advise);
		tx.setText(getVersionText(this, getClass()));
	}
	@Override
	protected void onDestroy() {
		unregisterMediaReceiver();
		super.onDestroy();
	}
}
