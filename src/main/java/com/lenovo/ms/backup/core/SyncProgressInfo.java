/*
 * Holds one progress snapshot of a sync task: item counts and byte sizes for the total,
 * transferring, completed and skipped parts, plus a numeric client state. The String setters parse
 * values read from a server response. They treat null or empty text as 0, except the client state,
 * which becomes 4. Every setter logs the value it stores. isFinished decides completion by
 * comparing completed plus skipped bytes against the total.
 */
package com.lenovo.ms.backup.core;

import android.util.Log;

public class SyncProgressInfo {

    private int totalItems = 0;
    private long totalSize = 0;
    private int transferringItems = 0;
    private long transferringSize = 0;
    private int completedItems = 0;
    private long completedSize = 0;
    private int skippedItems = 0;
    private long skippedSize = 0;
    private int clientState = 0;

    /**
     * Shared by every String setter, so null and empty text are handled the same way as a missing
     * value.
     */
    private boolean isNullOrEmpty(String s) {
        return s == null || s.isEmpty();
    }

    public int getTotalItems() {
        return totalItems;
    }

    /**
     * Long overloads store the number directly and log it the same way as the String forms.
     */
    public void setTotalSize(long size) {
        totalSize = size;
        Log.i("SyncProgressInfo", "total_size = " + totalSize);
    }

    /**
     * Integer.valueOf throws NumberFormatException for text that is not a decimal int, such as
     * "12.5" or a value beyond int range; the exception propagates and the field keeps its old
     * value.
     */
    public void setTotalItems(String value) {
        if (isNullOrEmpty(value)) {
            totalItems = 0;
        } else {
            totalItems = Integer.valueOf(value);
        }
        Log.i("SyncProgressInfo", "total_items = " + totalItems);
    }

    public long getTotalSize() {
        return totalSize;
    }

    /**
     * Parses with Long.valueOf, so byte sizes beyond int range are accepted; a missing value
     * resets the size to 0.
     */
    public void setTotalSize(String value) {
        if (isNullOrEmpty(value)) {
            totalSize = 0;
        } else {
            totalSize = Long.valueOf(value);
        }
        Log.i("SyncProgressInfo", "total_size = " + totalSize);
    }

    public void setTransferringSize(long size) {
        transferringSize = size;
        Log.i("SyncProgressInfo", "transferring_size = " + transferringSize);
    }

    public long getTransferringSize() {
        return transferringSize;
    }

    public void setTransferringItems(String value) {
        if (isNullOrEmpty(value)) {
            transferringItems = 0;
        } else {
            transferringItems = Integer.valueOf(value);
        }
        Log.i("SyncProgressInfo", "transferring_items = " + transferringItems);
    }

    public void setCompletedSize(long size) {
        completedSize = size;
        Log.i("SyncProgressInfo", "completed_size = " + completedSize);
    }

    public int getCompletedItems() {
        return completedItems;
    }

    public void setSkippedSize(long size) {
        skippedSize = size;
        Log.i("SyncProgressInfo", "skipped_size = " + skippedSize);
    }

    public void setTransferringSize(String value) {
        if (isNullOrEmpty(value)) {
            transferringSize = 0;
        } else {
            transferringSize = Long.valueOf(value);
        }
        Log.i("SyncProgressInfo", "transferring_size = " + transferringSize);
    }

    public long getCompletedSize() {
        return completedSize;
    }

    public void setCompletedItems(String value) {
        if (isNullOrEmpty(value)) {
            completedItems = 0;
        } else {
            completedItems = Integer.valueOf(value);
        }
        Log.i("SyncProgressInfo", "completed_items = " + completedItems);
    }
    
    public int getSkippedItems() {
        return skippedItems;
    }

    public void setCompletedSize(String value) {
        if (isNullOrEmpty(value)) {
            completedSize = 0;
        } else {
            completedSize = Long.valueOf(value);
        }
        Log.i("SyncProgressInfo", "completed_size = " + completedSize);
    }

    public long getSkippedSize() {
        return skippedSize;
    }

    public void setSkippedItems(String value) {
        if (isNullOrEmpty(value)) {
            skippedItems = 0;
        } else {
            skippedItems = Integer.valueOf(value);
        }
        Log.i("SyncProgressInfo", "skipped_items = " + skippedItems);
    }

    public int getClientState() {
        return clientState;
    }

    public void setSkippedSize(String value) {
        if (isNullOrEmpty(value)) {
            skippedSize = 0;
        } else {
            skippedSize = Long.valueOf(value);
        }
        Log.i("SyncProgressInfo", "skipped_size = " + skippedSize);
    }

    /*
        Finished once a nonzero total size has been completed or skipped.
    */
    public boolean isFinished() {
        // Example: total 100, completed 60 and skipped 40 gives 100 <= 100, so the task is
        // finished; a total of 0 never counts as finished, even when data has completed.
        return ((totalSize != 0) && (totalSize <= completedSize + skippedSize));
    }

    /**
     * Unlike the other setters, a missing value maps to 4, not 0, and SyncToHomeAgent's poll loop
     * treats client state 4 as a failed sync.
     */
    public void setClientState(String value) {
        if (isNullOrEmpty(value)) {
            clientState = 4;
        } else {
            clientState = Integer.valueOf(value);
        }
        Log.i("SyncProgressInfo", "client_state = " + clientState);
    }
}
