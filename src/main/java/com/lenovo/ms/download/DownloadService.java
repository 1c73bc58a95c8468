package com.lenovo.ms.download;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import com.lenovo.cup.CupService;
import com.lenovo.ms.download.CloudData.CloudMessage;
import com.lenovo.ms.download.CloudData.MediaItem;
import com.lenovo.ms.download.callback.TaskCallback;
import com.lenovo.ms.download.error.TaskException;
import com.lenovo.ms.download.model.DownloadTask;

import java.util.List;

/**
 * Downloads the media items that a "magicsend_receivepush" message announces into
 * MagicShare/Receive, one after another, through the cloud transfer library once it is set up and
 * over plain HTTP before that. A bound client pauses the idle stop.
 */
public class DownloadService extends Service implements TaskCallback {

    /** Message 2 (from ServiceStopper) stops the service when it is idle and not paused. */
    final Handler serviceHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 2 && !paused && transfers == 0) {
                stopSelf();
            }
        }
    };

    private final IDownloadService.Stub binder = new IDownloadService.Stub() {
        @Override
        public void pause() {
            paused = true;
        }

        @Override
        public void resume() {
            paused = false;
        }
    };

    private volatile boolean paused = false;

    private volatile int transfers = 0;

    private CupService cupService = null;

    private CloudDownloadTransmitter current = null;

    private final Object receiveLock = new Object();

    /** Sets up the cloud transfer library; runs on the ServiceStarter thread. */
    void initCup() {
        cupService = new CupService();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        new Thread(new ServiceStarter(this)).start();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && "magicsend_receivepush".equals(intent.getAction())) {
            try {
                final CloudMessage msg = MessageCodec.parseMessage(intent.getStringExtra("body"));
                Log.i("Download", "DownloadService action = " + msg.getAction());
                if ("start_send".equals(msg.getAction()) && msg.getMediaItems() != null) {
                    synchronized (this) {
                        transfers++;
                    }
                    new Thread() {
                        @Override
                        public void run() {
                            receive(msg.getTaskId(), msg.getMediaItems());
                        }
                    }.start();
                } else if ("cancel_send".equals(msg.getAction()) && current != null) {
                    current.cancel(null, this);
                }
            } catch (RuntimeException e) {
                Log.e("Download", "DownloadService bad message", e);
            }
        }
        return START_NOT_STICKY;
    }

    private void receive(String taskId, List<MediaItem> items) {
        synchronized (receiveLock) {
            for (MediaItem item : items) {
                DownloadTask task = new DownloadTask();
                task.setTaskId(taskId);
                task.setUrl(item.getUrl());
                task.setFileName(item.getFileName());
                task.setDisplayName(item.getRelativePath() == null ? "" : item.getRelativePath());
                task.setSize(item.getSize());
                // the transmitters read the item's modified time from the save path
                task.setSavePath(item.getModifiedTime());
                if (cupService != null) {
                    current = new CloudDownloadTransmitter(this, cupService, getPackageName());
                    current.transmit(task, this);
                } else {
                    new DownloadTransmitter(this).download(task, this);
                }
            }
            current = null;
        }
        synchronized (this) {
            transfers--;
        }
        new Thread(new ServiceStopper(this)).start();
    }

    @Override
    public void onTaskFinished(DownloadTask task) {
        Log.i("Download", "DownloadService " + task.getStatus() + " " + task.getFileName() + " " + task.getRange() + "/" + task.getSize());
    }

    @Override
    public void onTaskFailed(DownloadTask task, TaskException e) {
        Log.i("Download", "DownloadService failed " + task.getFileName() + " error " + e.getErrorType());
    }
}
