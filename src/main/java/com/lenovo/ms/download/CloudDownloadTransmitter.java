/*
 * Downloads one DownloadTask through a CupService into a temporary file under the
 * MagicShare/Receive/ storage folder, then renames it to the final file and reports completion.
 * transmit stores the task and callback in fields, works out the temp and target files, and checks
 * that the download path stays inside the root folder. It then calls startCupDownload up to five
 * times, sleeping ten seconds after each failed attempt. The service drives
 * ProgressCallback.onProgressTransfer, which reads and updates those same fields to report
 * progress, cancellation, completion or error to the TaskCallback. The fields hold one task at a
 * time, and a new transmit overwrites them; cancel only sets a flag that the next progress event
 * acts on.
 */
package com.lenovo.ms.download;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import com.lenovo.cup.CupCallback;
import com.lenovo.cup.CupService;
import com.lenovo.ms.download.callback.TaskCallback;
import com.lenovo.ms.download.error.TaskException;
import com.lenovo.ms.download.model.DownloadTask;

import java.io.File;
import java.io.IOException;

public class CloudDownloadTransmitter
{
    /**
     * Receives transfer events from the CUP service. It reads and writes the outer instance's
     * task, listener and timing fields, so it reports on whichever task transmit stored last.
     */
    private class ProgressCallback
        implements CupCallback
    {

        /**
         * Byte count most recently passed in by the service; it is compared with lastReportedBytes
         * to decide whether enough new data has arrived to report.
         */
        private long transferred = 0L;
        private long lastReportedBytes = 0L;

        public void onProgressChange(int status, int percent, int done, int total, String message)
        {
        }

        /**
         * Dispatches on state: 1 updates progress or acts on a cancel, 0 finalizes the file, and
         * any negative value reports failure; other values are ignored. It returns -1 only on the
         * cancel path and 0 on every other path.
         */
        public int onProgressTransfer(long total, long current, int state)
        {
            lastProgressTime = System.currentTimeMillis();
            transferred = current;
            int result;
            if (state == 1)
            {
                // cancel() only raised the flag. It is acted on here, at the next in-progress
                // event, by reporting Cancel status and returning -1 to the service.
                if (cancelRequested)
                {
                    transferCancelled = true;
                    task.setStatus(DownloadTask.TaskStatus.Cancel);
                    listener.onTaskFinished(task);
                    result = -1;
                } else
                {
                    // Range follows the received byte count. Worked example of the report test:
                    // with a task size of 10,000,000 the threshold is 100,000 bytes. 150,000 new
                    // bytes after 4 s trigger a report; otherwise a report waits until more than 5
                    // s have passed. Times are compared in whole seconds.
                    task.setRange(current);
                    // report progress at most every few seconds, earlier only after enough new bytes
                    if (transferred - lastReportedBytes > notifyThreshold && lastProgressTime / 1000L - lastNotifyTime / 1000L > 3L
                            || lastProgressTime / 1000L - lastNotifyTime / 1000L > 5L)
                    {
                        // Running progress is delivered through onTaskFinished, the same callback
                        // used for completion; the status set here is what tells the listener they
                        // apart.
                        task.setStatus(DownloadTask.TaskStatus.Running);
                        listener.onTaskFinished(task);
                        // Moving both marks forward starts the next time window and byte window
                        // from this report.
                        lastNotifyTime = lastProgressTime;
                        lastReportedBytes = transferred;
                    }
                    result = 0;
                }
            } else if (state == 0)
            {
                // On finish, range is set to the total the service reports, so the task reads as
                // fully received.
                task.setRange(total);
                Log.d("Download", (new StringBuilder("Cloud Download finished total =")).append(total).append("range = ").append(task.getRange()).toString());
                // The data was written to the temp file (the name plus _download); renaming gives
                // it the final name in the same folder.
                tempFile.renameTo(targetFile);
                // The stored name becomes /MagicShare/Receive/<fileName>, built by
                // DownloadUtils.buildPath.
                task.setName(DownloadUtils.buildPath(fileName, "MagicShare/Receive/"));
                task.setStatus(DownloadTask.TaskStatus.Complete);
                listener.onTaskFinished(task);
                // notifyAll may only be called while holding the listener's monitor, hence the
                // block; it wakes any thread waiting on the listener.
                synchronized (listener)
                {
                    listener.notifyAll();
                }
                // Asks the media scanner to index the finished file.
                context.sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", Uri.fromFile(targetFile)));
                result = 0;
            } else if (state < 0)
            {
                // A negative state is reported as TaskException code 2, the same code transmit
                // uses for failed starts and bad paths.
                task.setStatus(DownloadTask.TaskStatus.Error);
                listener.onTaskFailed(task, new TaskException(2));
                result = 0;
            } else
            {
                result = 0;
            }
            return result;
        }
    }


    /**
     * Number of attempts transmit makes to start a download before giving up.
     */
    private static final int MAX_RETRY = 5;
    private final Context context;
    private CupService cupService;
    private String cupContext;
    private String rootDir;
    /**
     * Set true only when a cancel is acted on in the progress callback; transmit does not reset
     * it.
     */
    boolean transferCancelled;
    private DownloadTask task;
    private TaskCallback listener;
    private long lastProgressTime;
    private long lastNotifyTime;
    private String fileName;
    private File targetFile;
    private File tempFile;
    /**
     * One percent of the task size, set in transmit. It is the number of new bytes that allows an
     * early progress report.
     */
    private long notifyThreshold;
    /**
     * Raised by cancel and cleared at the start of each transmit.
     */
    private boolean cancelRequested;

    /**
     * Returns true once cupDownloadFileUrl returns without throwing. Any exception marks the task
     * Retry and returns false so transmit can try again. A fresh callback object is made for each
     * attempt.
     */
    private boolean startCupDownload(DownloadTask downloadtask, TaskCallback taskcallback, String path)
    {
        boolean started;
        try
        {
            ProgressCallback progresscallback = new ProgressCallback();
            Log.i("Download", (new StringBuilder("CpuCallBackClass ccbc = ")).append(progresscallback.hashCode()).toString());
            cupService.cupDownloadFileUrl(cupContext, downloadtask.getUrl(), path, 0, progresscallback);
            started = true;
        }
        catch (Exception exception)
        {
            Log.d("Download", "Cloud Download failed");
            downloadtask.setStatus(DownloadTask.TaskStatus.Retry);
            started = false;
        }
        return started;
    }

    public String getRootDir()
    {
        return rootDir;
    }

    /**
     * Canonicalizes both paths so ".." segments and symbolic links are resolved, then compares
     * prefixes. The separator appended to base stops a sibling such as /sd/Receive2 matching
     * /sd/Receive. Example: base /sd/MagicShare/Receive and path /sd/MagicShare/Receive/x/../../y
     * resolve to /sd/MagicShare/y, which fails the check. An IOException counts as outside.
     */
    private static boolean isWithinDir(String path, String baseDir)
    {
        try
        {
            String base = (new File(baseDir)).getCanonicalPath();
            if (!base.endsWith(File.separator))
                base = (new StringBuilder(String.valueOf(base))).append(File.separator).toString();
            return (new File(path)).getCanonicalPath().startsWith(base);
        }
        catch (IOException exception)
        {
            return false;
        }
    }

    /**
     * If external storage is unavailable, rootDir, cupService and cupContext stay null and
     * lastNotifyTime stays 0.
     */
    public CloudDownloadTransmitter(Context context, CupService cupservice, String cupContext)
    {
        rootDir = null;
        transferCancelled = false;
        task = null;
        listener = null;
        lastProgressTime = 0L;
        lastNotifyTime = 0L;
        notifyThreshold = 0L;
        cancelRequested = false;
        this.context = context;
        File storageDir = Environment.getExternalStorageDirectory();
        if (storageDir != null)
        {
            rootDir = DownloadUtils.getOrCreateDir(storageDir, "MagicShare/Receive/");
            cupService = cupservice;
            this.cupContext = cupContext;
            // Starting the notify clock here means the first time-based report can come only more
            // than 5 s after construction.
            lastNotifyTime = System.currentTimeMillis();
        }
    }

    /**
     * Both arguments are ignored. The flag affects whatever task is current, at its next
     * in-progress callback.
     */
    public void cancel(DownloadTask downloadtask, TaskCallback taskcallback)
    {
        cancelRequested = true;
    }

    /**
     * Returns true as soon as a start succeeds; completion arrives later through the callback. It
     * returns false, after calling onTaskFailed, when all five starts fail or a TaskException is
     * thrown. Five failures cost 50 s of sleeping, because a sleep follows every failure,
     * including the last.
     */
    public boolean transmit(DownloadTask downloadtask, TaskCallback taskcallback)
    {
        boolean started = false;
        try
        {
            task = downloadtask;
            listener = taskcallback;
            cancelRequested = false;
            fileName = downloadtask.getFileName();
            // A size under 100 gives a threshold of 0, so any new bytes pass the byte test.
            notifyThreshold = downloadtask.getSize() / 100L;
            // getTaskFile throws TaskException when storage is missing or the file would leave the
            // base folder, and it returns null when the task has no file name.
            targetFile = DownloadUtils.getTaskFile(downloadtask, false, rootDir, "MagicShare/Receive/");
            tempFile = DownloadUtils.getTaskFile(downloadtask, true, rootDir, "MagicShare/Receive/");
            // Path handed to the service: rootDir, displayName and fileName joined directly, then
            // _download.
            String path = (new StringBuilder(String.valueOf(rootDir))).append(downloadtask.getDisplayName()).append(downloadtask.getFileName()).append("_download").toString();
            // With no root folder the containment check is skipped.
            if (rootDir != null && !isWithinDir(path, rootDir))
                throw new TaskException(2);
            Log.d("Download", (new StringBuilder("CloudDownloadTransmiter transmit begine mCupContext = ")).append(cupContext).append(" url = ").append(downloadtask.getUrl()).append(" cups = ").append(cupService).append(" path= ").append(path).toString());
            for (int i = 0; i < MAX_RETRY; i++)
            {
                if (startCupDownload(task, listener, path))
                    return true;
                try
                {
                    // An interrupted sleep is swallowed and the next attempt goes ahead.
                    Thread.sleep(10000L);
                }
                catch (Exception exception) { }
            }
            task.setStatus(DownloadTask.TaskStatus.Error);
            listener.onTaskFailed(task, new TaskException(2));
            return false;
        }
        catch (TaskException exception)
        {
            task.setStatus(DownloadTask.TaskStatus.Error);
            listener.onTaskFailed(task, exception);
        }
        return started;
    }
}
