package com.android.gallery3d.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DownloadManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import com.lenovo.leos.dc.portal.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class DownloadStatusReceiverTest {

    private long enqueue(Application app, String description) {
        DownloadManager dm = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse("http://127.0.0.1/a.jpg"));
        request.setTitle("a.jpg");
        request.setDescription(description);
        request.setDestinationUri(Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "Download/a.jpg")));
        long id = dm.enqueue(request);
        shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        return id;
    }

    private void sendComplete(Application app, long id) {
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void completedDownloadOfThisAppPostsNotification() {
        Application app = RuntimeEnvironment.getApplication();
        // tagged as FilePage tags the files it downloads
        long id = enqueue(app, app.getString(R.string.app_name_remoteview));
        sendComplete(app, id);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(shadowOf(nm).getNotification((int) id + 1000));
    }

    @Test
    public void otherDownloadsPostNothing() {
        Application app = RuntimeEnvironment.getApplication();
        long id = enqueue(app, "another app");
        sendComplete(app, id);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(0, shadowOf(nm).size());
        assertNull(shadowOf(nm).getNotification((int) id + 1000));
    }
}
