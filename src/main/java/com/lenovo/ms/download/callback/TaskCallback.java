/*
 * Receives the outcome of a DownloadTask: success, or failure with a TaskException carrying an
 * integer error type.
 */
package com.lenovo.ms.download.callback;

import com.lenovo.ms.download.error.TaskException;
import com.lenovo.ms.download.model.DownloadTask;

public abstract interface TaskCallback
{
    public abstract void onTaskFinished(DownloadTask task);

    public abstract void onTaskFailed(DownloadTask task, TaskException exception);
}
