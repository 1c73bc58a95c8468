/*
 * Handles DownloadManager broadcasts. On completion it looks up the finished download, and if its
 * description matches one of two expected values and its status is successful, it posts a
 * notification saying where the file was saved. A click on the system download notification opens
 * the downloads list.
 */
package com.android.gallery3d.ui;

import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.util.Log;

import com.lenovo.leos.dc.portal.R;

import java.net.URLDecoder;

public class DownloadStatusReceiver extends BroadcastReceiver {
	private void showCompleteNotification(Context context, long downloadId, String tittle, String dir) {
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = new Notification();
		notification.icon = R.drawable.msview_download_01;
		notification.tickerText = tittle + context.getResources().getString(R.string.down_complete);
		notification.when = System.currentTimeMillis();
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		
		dir = dir.substring(0, dir.lastIndexOf("/"));
		dir = dir.replace("file://" + Environment.getExternalStorageDirectory().toString(), "");
        Log.d("DownloadReceiver", "**************Environment.getExternalStorageDirectory().toString() = " + Environment.getExternalStorageDirectory().toString());
		Log.d("DownloadReceiver", "**************downloadPath = " + dir);
		
		notification.setLatestEventInfo(context, tittle + " " + context.getResources().getString(R.string.down_complete), context.getResources().getString(R.string.has_saved_to) + URLDecoder.decode(dir), null);

		Intent it = new Intent(DownloadManager.ACTION_VIEW_DOWNLOADS);
		it.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		PendingIntent pi = PendingIntent.getActivity(context, 0, it, 0);
		notification.contentIntent = pi;
		// The id is offset by 1000 and cast to int, giving one notification per download.
		manager.notify((int) downloadId + 1000, notification);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String tittle = null;
		String dir = null;

		if (intent.getAction().equals(DownloadManager.ACTION_DOWNLOAD_COMPLETE)) {
			// -1 when the extra is missing.
			long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
			DownloadManager dm = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
			DownloadManager.Query query = new DownloadManager.Query();
			query.setFilterById(downloadId);
			Cursor c = dm.query(query);

			int status = 0;
			String description = null;
			// With no matching row, status stays 0 and no notification is posted; if there are
			// several rows, the last one read wins.
			while (c.moveToNext()) {
				description = c.getString(c.getColumnIndex(DownloadManager.COLUMN_DESCRIPTION));
				tittle = c.getString(c.getColumnIndex(DownloadManager.COLUMN_TITLE));
				status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
				dir = c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
				Log.d("DownloadReceiver", "**************dir = " + dir);
			}
			c.close();
            Log.i("devuser", description + ":" + tittle + ":" + downloadId);
			if (("AnyView".equals(description) || "乐随访".equals(description)) && status == DownloadManager.STATUS_SUCCESSFUL) {
				showCompleteNotification(context, downloadId, tittle, dir);
			}
		} else if (DownloadManager.ACTION_NOTIFICATION_CLICKED.equals(intent.getAction())) {
			Log.d("DownloadReceiver", "intent.getAction() = " + intent.getAction());
			Intent viewDownloads = new Intent(DownloadManager.ACTION_VIEW_DOWNLOADS);
			// NEW_TASK is needed because the activity is started from a receiver's context.
			viewDownloads.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(viewDownloads);
		}
	}
}
