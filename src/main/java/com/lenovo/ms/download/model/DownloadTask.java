/*
 * Mutable record of one download: source URL, file and display names, save path, size, range and
 * status, plus identifying fields. Setters store values unchanged with no checks, name and
 * displayName are also public fields, and a new task starts as Ready.
 */
package com.lenovo.ms.download.model;

public class DownloadTask
{
    private String fileName;
    private String url;
    private long size;
    private long range;
    private TaskStatus status = TaskStatus.Ready;
    private String savePath;
    private String taskId;
    public String name;
    private String key;
    public String displayName;
    private int progress;
    private Object obj;
    private String deviceId;
    private String taskServiceId;

    public String getName()
    {
        return this.name;
    }

    public void setRange(long range)
    {
        this.range = range;
    }

    public void setStatus(TaskStatus status)
    {
        this.status = status;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public String getFileName()
    {
        return this.fileName;
    }

    public void setSize(long size)
    {
        this.size = size;
    }

    public void setFileName(String fileName)
    {
        this.fileName = fileName;
    }

    public String getSavePath()
    {
        return this.savePath;
    }

    public void setSavePath(String savePath)
    {
        this.savePath = savePath;
    }

    public long getRange()
    {
        return this.range;
    }

    public void setDisplayName(String displayName)
    {
        this.displayName = displayName;
    }

    public String getDisplayName()
    {
        return this.displayName;
    }

    public void setTaskId(String taskId)
    {
        this.taskId = taskId;
    }

    public long getSize()
    {
        return this.size;
    }

    public void setUrl(String url)
    {
        this.url = url;
    }

    public TaskStatus getStatus()
    {
        return this.status;
    }

    public String getUrl()
    {
        return this.url;
    }

    /**
     * Includes key, progress, obj, deviceId and taskServiceId, which have no accessors here, but
     * leaves out name, displayName and savePath.
     */
    public String toString()
    {
        return "Task [fileName=" + this.fileName + ", url=" + this.url + ", size=" + this.size + ", range=" + this.range + ", status=" + this.status + ", taskId=" + this.taskId + ", key=" + this.key + ", progress=" + this.progress + ", obj=" + this.obj + ", deviceId=" + this.deviceId + ", taskServiceId=" + this.taskServiceId + "]";
    }

    /**
     * Declared in alphabetical order, so ordinal() and compareTo follow the names rather than any
     * lifecycle order.
     */
    public static enum TaskStatus
    {
        Cancel, 
        Complete, 
        Error, 
        Pause, 
        Ready, 
        Retry, 
        Running, 
        Stop;
    }
}
