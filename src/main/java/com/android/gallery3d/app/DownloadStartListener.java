package com.android.gallery3d.app;

import android.content.DialogInterface;
import android.util.Log;

import com.android.gallery3d.data.MediaItem;

/**
 * If hasEnoughSpace returns false for the item's getDateInMs(), the no-space dialog is shown and no
 * download starts.
 */
class DownloadStartListener
  implements DialogInterface.OnClickListener
{
  final FilePage owner;
  final MediaItem item;
  
  DownloadStartListener(FilePage filePage, MediaItem mediaItem)
  {
    owner = filePage;
    item = mediaItem;
  }
  
  @Override
  public void onClick(DialogInterface dialog, int which)
  {
    String contentUri = item.getContentUri().toString();
    if (!owner.hasEnoughSpace(item.getDateInMs())) {
      Log.d("filePage", "show insuficient space dialog");
      owner.showNoSpaceDialog();
    } else {
      Log.d("filePage", "start download");
      owner.downloadFile(contentUri, item.getFilePath(), item.getDateInMs());
    }
  }
}
