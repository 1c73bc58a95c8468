package com.android.gallery3d.app;

import android.content.DialogInterface;

import com.android.gallery3d.data.MediaItem;

/**
 * If the item is already downloaded, the path under getDownloadDir() goes to openFile.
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
    if (owner.isDownloaded(item)) {
      owner.openFile(owner.getDownloadDir() + "/" + item.getFilePath());
    } else {
      String contentUri = item.getContentUri().toString();
      owner.showOpeningDialog();
      owner.downloadFile(contentUri, item.getFilePath(), item.getDateInMs(), item.getBitmapKey(), owner.parseModifiedTime(item));
    }
  }
}
