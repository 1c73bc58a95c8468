/*
 * Lazily created singleton that builds notifications with a custom RemoteViews layout.
 * buildNotification sets the icon, a timestamp fixed when the singleton was created, sound,
 * vibration and auto-cancel; buildProgressNotification adds the ticker, layout, progress bar and
 * click intent.
 */
package com.lenovo.ms.backup;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.widget.RemoteViews;

import com.lenovo.leos.dc.portal.R;

public class NotificationHelper
{

    private NotificationHelper(Context c)
    {
		this.context = null;
		this.iconRes = R.drawable.sync_notification;
		this.timestamp = System.currentTimeMillis();
        this.context = c;
    }

    private Notification buildNotification()
    {
        Notification notification = new Notification(iconRes, null, timestamp);
        notification.defaults |= Notification.DEFAULT_SOUND;
        notification.defaults |= Notification.DEFAULT_VIBRATE;
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        return notification;
    }

    /**
     * The context given on the first call is kept for the process; contexts passed later are
     * ignored.
     */
    public static synchronized NotificationHelper getInstance(Context c)
    {
        if (instance == null)
        {
            instance = new NotificationHelper(c);
        }
        return instance;
    }

    public Notification buildProgressNotification(int layoutRes, PendingIntent pendingintent, CharSequence w, Boolean b)
    {
        Notification notification = buildNotification();
        notification.tickerText = w;
        remoteViews = new RemoteViews(context.getPackageName(), layoutRes);
        remoteViews.setImageViewResource(R.id.notificationImage, R.drawable.sync_notification);
        // Every layout other than the finished one gets an empty determinate bar on a 0 to 100
        // scale.
        if (layoutRes != R.layout.autosync_notification_finished)
        {
            remoteViews.setProgressBar(R.id.progressbar, 100, 0, false);
        }
        // When b is false the defaults are replaced outright, so the sound and vibration set by
        // buildNotification are dropped.
        if (b.booleanValue())
        {
            notification.defaults |= Notification.DEFAULT_SOUND;
        } else
        {
            notification.defaults = 8;
        }
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        notification.contentView = remoteViews;
        notification.contentIntent = pendingintent;
        return notification;
    }

	private static NotificationHelper instance = null;
	private long timestamp;
	private Context context;
	private int iconRes;
	private RemoteViews remoteViews;
}
