/*
 * When the dialog is cancelled, removes the owner's current download id from the system
 * DownloadManager, which also stops a download still running.
 */
package com.android.gallery3d.app;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.DialogInterface;

class DownloadCancelListener
  implements DialogInterface.OnCancelListener
{
  final FilePage owner;

  DownloadCancelListener(FilePage filePage)
  {
    owner = filePage;
  }
  
  @Override
  public void onCancel(DialogInterface dialog)
  {
    ((DownloadManager)((Activity)owner.mActivity).getSystemService("download")).remove(owner.downloadId);
  }
}
