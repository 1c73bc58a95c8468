/*
 * Any dialog button starts FilePage.downloadFile for the bound item. It passes the item's content
 * URI as a string, its file path and its getDateInMs value, and logs the URI string first.
 */
package com.android.gallery3d.app;

import android.content.DialogInterface;
import android.util.Log;

import com.android.gallery3d.data.MediaItem;

class ShareClickListener implements DialogInterface.OnClickListener {
    final MediaItem mItem;
    final FilePage mOwner;

    ShareClickListener(FilePage owner, MediaItem item) {
        mOwner = owner;
        mItem = item;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        String filePath = this.mItem.getContentUri().toString();
        Log.e("***", "filePath=" + filePath + "   size=" + this.mItem.getDateInMs());
        this.mOwner.downloadFile(filePath, this.mItem.getFilePath(), this.mItem.getDateInMs());
    }
}
