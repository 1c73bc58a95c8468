package com.android.gallery3d.app;

import android.content.DialogInterface;

import com.android.gallery3d.data.MediaItem;

/**
 * If access$5000 holds for the item, the path under getDownloadDir() goes to access$4600.
 * Otherwise the download starts behind the opening dialog.
 */
class DownloadConfirmListener implements DialogInterface.OnClickListener {
  final FilePage owner;
  final MediaItem item;
  
  DownloadConfirmListener(FilePage filePage, MediaItem mediaItem) {
    owner = filePage;
    item = mediaItem;
  }
  
  @Override
  public void onClick(DialogInterface dialog, int which) {
    if (FilePage.access$5000(owner, item)) {
      FilePage.access$4600(owner, owner.getDownloadDir() + "/" + item.getFilePath());
    } else {
      String contentUri = item.getContentUri().toString();
      owner.showOpeningDialog();
      owner.startDownload(contentUri, item.getFilePath(), item.getDateInMs(), item.getBitmapKey(), FilePage.access$5100(owner, item));
    }
  }
}
