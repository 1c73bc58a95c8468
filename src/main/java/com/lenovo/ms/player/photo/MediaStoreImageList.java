/*
 * Queries MediaStore images and turns each row into a LocalImage. queryMedia filters either by six
 * image MIME types or by a single bucket id. createItem reads a row by column index, and
 * getIdFromCursor takes the id from column 0. Those indices must match the PROJECTION order.
 */
package com.lenovo.ms.player.photo;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

public class MediaStoreImageList extends BaseImageList implements ImageList
{
    /**
     * The order is relied on: createItem reads datetaken at index 2, orientation at 4,
     * date_modified at 7 and _size at 8, so reordering corrupts items.
     */
    static final String PROJECTION[] = {
        "_id", "_data", "datetaken", "mini_thumb_magic", "orientation", "title", "mime_type", "date_modified", "_size", "_display_name", "bucket_display_name"
    };
    /**
     * Six entries, one for each placeholder in getSelection's IN clause.
     */
    private static final String MIME_TYPES[] = {
        "image/jpeg", "image/png", "image/gif", "image/x-ms-bmp", "image/bmp", "image/vnd.wap.wbmp"
    };

    public MediaStoreImageList(ContentResolver cr, Uri uri, int sort, String bucketId)
    {
        super(cr, uri, sort, bucketId);
    }

    @Override
    protected long getIdFromCursor(Cursor cursor)
    {
        return cursor.getLong(0);
    }

    @Override
    protected BaseImage createItem(Cursor cursor)
    {
    	long id = cursor.getLong(0);
        String dataPath = cursor.getString(1);
        long dateTaken = cursor.getLong(2);
        // 无拍摄时间时改用修改时间（秒转毫秒）
        if(dateTaken == 0L)
            dateTaken = cursor.getLong(7) * 1000L;
        cursor.getLong(3);
        int rotation = cursor.getInt(4);
        String title = cursor.getString(5);
        String mimeType = cursor.getString(6);
        // An empty or missing title falls back to the file path.
        if(title == null || title.length() == 0)
                title = dataPath;
        int size = cursor.getInt(8);
        String displayName = cursor.getString(9);
        String bucketDisplayName = cursor.getString(10);
        // cursor.getPosition() records the row index, and contentUri builds the item Uri from the
        // row id.
        return new LocalImage(this, contentResolver, id, cursor.getPosition(), contentUri(id), dataPath, mimeType, dateTaken, title, rotation, size, displayName, bucketDisplayName);
    }

    @Override
    protected Cursor queryMedia()
    {
        return MediaStore.Images.Media.query(contentResolver, baseUri, PROJECTION, getSelection(), getSelectionArgs(), sortOrder());
    }

    protected String getSelection()
    {
        // With a bucket id, only the bucket filter applies and the MIME filter is dropped.
        return  bucketId == null ? "(mime_type in (?, ?, ?, ?, ?, ?))" : "bucket_id = ?";
    }

    protected String[] getSelectionArgs()
    {
        // Returns the shared MIME_TYPES array itself, not a copy.
        if (bucketId == null)
            return MIME_TYPES;
        return new String[]{
            bucketId
        };
    }

}
