/*
 * Polls DownloadManager once a second for one download and reports percent progress to the owner's
 * opening dialog until the row succeeds, fails or disappears. On success it stamps the file's
 * modification time, hides the dialog and posts message 0 with the path to uiHandler. On failure
 * it hides the dialog and posts message 1.
 */
package com.android.gallery3d.app;

import android.app.DownloadManager;
import android.database.Cursor;

import java.io.File;

class DownloadProgressTask
  implements Runnable
{
  final FilePage owner;
  final String filePath;
  final DownloadManager downloadManager;
  final DownloadManager.Query query;
  /**
   * Written to the finished file as its last-modified time.
   */
  final long startTime;
  
  DownloadProgressTask(FilePage filePage, DownloadManager manager, DownloadManager.Query downloadQuery, String path, long time)
  {
    owner = filePage;
    downloadManager = manager;
    query = downloadQuery;
    filePath = path;
    startTime = time;
  }
  
  @Override
  public void run()
  {
    while (true)
    {
      Cursor cursor = downloadManager.query(query);
      if (cursor != null) {
        if (cursor.moveToFirst())
        {
          int bytesSoFar = cursor.getInt(cursor.getColumnIndex("bytes_so_far"));
          long totalSize = cursor.getLong(cursor.getColumnIndex("total_size"));
          // Skipped while the total is not positive, which avoids a zero divisor; float math keeps
          // the fraction, so 512 of 2048 bytes gives 25 percent.
          if ((owner.openingDialog != null) && (totalSize > 0L)) {
            owner.openingDialog.setProgress((int)(100.0F * (bytesSoFar / (float)totalSize)));
          }
          int status = cursor.getInt(cursor.getColumnIndex("status"));
          // 8: download successful
          if (status == 8)
          {
            File file = new File(filePath);
            if (file != null)
              file.setLastModified(startTime);
            owner.hideOpeningDialog();
            owner.uiHandler.sendMessage(owner.uiHandler.obtainMessage(0, filePath));
            cursor.close();
            return;
          }
          // 16: download failed
          if (status == 16)
          {
            owner.hideOpeningDialog();
            owner.uiHandler.sendEmptyMessage(1);
            cursor.close();
            return;
          }
        }
        else
        {
          // No row: the download was removed, so there is nothing left to poll.
          cursor.close();
          return;
        }
        // Each poll opens a fresh cursor and closes it before the one-second sleep.
        cursor.close();
        try
        {
          Thread.sleep(1000L);
        }
        catch (InterruptedException interruptedException)
        {
          interruptedException.printStackTrace();
        }
      }
    }
  }
}
