package com.android.gallery3d.data;

import android.database.Cursor;
import android.net.Uri;

import com.android.gallery3d.app.GalleryServices;
import com.android.gallery3d.data.remote.model.RemoteEntry;
import com.android.gallery3d.util.DataCache;

import android.graphics.Bitmap;
import android.graphics.BitmapRegionDecoder;

import java.io.File;

/**
 * A folder or file of a remote device. Its mime type is "dir" for a folder; detail 200 holds its
 * path on the device.
 */
public class RemoteFileItem extends LocalMediaItem {
    private RemoteEntry entry;

    public RemoteFileItem(GalleryServices app, MediaPath path, RemoteEntry entry) {
        super(path, nextVersionNumber());
        setEntry(entry);
    }

    public RemoteEntry getEntry() {
        return entry;
    }

    public void setEntry(RemoteEntry entry) {
        this.entry = entry;
        mimeType = entry.getKind() == RemoteEntry.Kind.dir ? "dir" : entry.getMimeType();
        fileSize = entry.getSize();
    }

    public String getTitle() {
        return entry.getTitle();
    }

    /** The path of the folder holding this item on its device, or null at the top. */
    public String getParentName() {
        return entry.getParentId();
    }

    @Override
    public String getName() {
        return entry.getTitle();
    }

    @Override
    public String getFilePath() {
        return entry.getTitle();
    }

    /**
     * Where the file is read: on a remote device its content library's file content, here the
     * file itself.
     */
    @Override
    public Uri getContentUri() {
        if ("file_local".equals(path.getPrefix()))
            return Uri.fromFile(new File(entry.getId()));
        return Uri.parse(GallerySettings.getServerUrl() + "file/content").buildUpon()
                .appendQueryParameter("id", entry.getId())
                .appendQueryParameter("deviceid", GallerySettings.getDeviceId())
                .appendQueryParameter(GallerySettings.isLpsust() ? "lpsust" : "token", GallerySettings.getToken())
                .build();
    }

    /** The slot views show this as the item's size. */
    @Override
    public long getDateInMs() {
        return fileSize;
    }

    @Override
    public MediaDetails getDetails() {
        MediaDetails details = super.getDetails();
        if (entry.getModified() != null)
            details.addDetail(3, entry.getModified());
        MediaDetails.setFilePath(details, entry.getId());
        return details;
    }

    @Override
    protected boolean updateFromCursor(Cursor cursor) {
        return false;
    }

    /** Remote files show their type's icon, not a thumbnail. */
    @Override
    public DataCache.Job<Bitmap> requestImage(int type) {
        return null;
    }

    @Override
    public DataCache.Job<BitmapRegionDecoder> requestLargeImage() {
        return null;
    }
}
