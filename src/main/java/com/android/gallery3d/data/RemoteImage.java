/*
 * Models one image whose row comes from the gallery image table. Its data column may name a local
 * content, file or resource URI, or a remote URL to fetch into the download cache. Full-size
 * decoding and non-200-pixel thumbnails share one lazily prepared file descriptor. waitForSource
 * runs a small state machine under the object's monitor: the first caller moves INIT to
 * DOWNLOADING and prepares the source outside the lock, and the others wait until the result is
 * published as DOWNLOADED, ERROR or back to INIT after a cancel. Type 2 thumbnails come instead
 * from the URL in the description column, through an image cache keyed by thumbPath. The row
 * loaders recompute the URIs and thumbPath from the columns every time.
 */
package com.android.gallery3d.data;

import android.content.ContentResolver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore.Images.ImageColumns;
import android.util.Log;

import com.android.gallery3d.app.GalleryServices;
import com.android.gallery3d.service.mediastore.MediaStoreUris;
import com.android.gallery3d.util.BitmapUtils;
import com.android.gallery3d.util.DataCache;
import com.android.gallery3d.util.UpdateHelper;
import com.android.gallery3d.util.Utils;

import java.io.File;
import java.io.FileNotFoundException;
import java.net.URI;
import java.net.URL;

public class RemoteImage extends ImageItem {
    static MediaPath ITEM_PATH = MediaPath.fromString("/remote/image/item");
    /**
     * Read from the orientation column. It is returned by getRotation and added to the details
     * under key 7.
     */
    public int orientation;
    /**
     * The column indices are relied on by both loadFromCursor and updateFromCursor. Reordering the
     * array shifts every field read there.
     */
    static final String[] PROJECTION = {
            ImageColumns._ID,           // 0
            ImageColumns.TITLE,         // 1
            ImageColumns.MIME_TYPE,     // 2
            ImageColumns.LATITUDE,      // 3
            ImageColumns.LONGITUDE,     // 4
            ImageColumns.DATE_TAKEN,    // 5
            ImageColumns.DATE_ADDED,    // 6
            ImageColumns.DATE_MODIFIED, // 7
            ImageColumns.DATA,          // 8
            ImageColumns.ORIENTATION,   // 9
            ImageColumns.BUCKET_ID,     // 10
            ImageColumns.SIZE,          // 11
            ImageColumns.DESCRIPTION,   // 12
    };

    private final GalleryServices app;
    /**
     * Filled only when a region decoder is created successfully, and zero until then.
     */
    private int width;
    private int height;

    private Uri dataUri;
    /**
     * Parsed from the description column, not the data column. Only RemoteThumbnailJob downloads
     * from it.
     */
    private Uri remoteUrl;

    /**
     * The cache key for stored thumbnails. It embeds the modified time, so a row whose modified
     * time changes misses old cache entries.
     */
    private MediaPath thumbPath;

    private static final int STATE_ERROR = -1;
    private static final int STATE_INIT = 0;
    private static final int STATE_DOWNLOADING = 1;
    private static final int STATE_DOWNLOADED = 2;

    /**
     * Read and written only while holding this object's monitor. Waiters in waitForSource are
     * woken by notifyAll in updateLoadState.
     */
    private int loadState = STATE_INIT;

    /**
     * Set only on the remote download branch of prepareSource, so getLocalUri stays null for
     * content, file and resource sources.
     */
    private DownloadCache.Entry cacheEntry;
    private File cacheFile;
    /**
     * Open only while loadState is DOWNLOADED. Every thumbnail and region job reads the image
     * through it.
     */
    private ParcelFileDescriptor fileDescriptor;


    /**
     * Loads the row by id. A null cursor or a missing row throws, so a constructed instance always
     * has its fields loaded.
     */
    public RemoteImage(MediaPath path, GalleryServices app, int id) {
        super(path, nextVersionNumber());
        this.app = app;
        Cursor cursor = LocalAlbum.queryById(this.app.getContentResolver(), GallerySettings.getImageUri(), PROJECTION, id);
        if (cursor == null) {
            throw new RuntimeException("cannot get cursor for: " + path);
        }
        try {
            if (cursor.moveToNext()) {
                loadFromCursor(cursor);
            } else {
                throw new RuntimeException("cannot find data for: " + path);
            }
        } finally {
            cursor.close();
        }
    }

    /**
     * The cursor must already be on the wanted row. The caller keeps ownership and closes it.
     */
    public RemoteImage(MediaPath path, GalleryServices app, Cursor cursor) {
        super(path, nextVersionNumber());
        this.app = app;
        loadFromCursor(cursor);
    }

    /**
     * prepareSource runs without the lock so waiters are not blocked during the network fetch. The
     * result is then published under the lock. For any state other than DOWNLOADED, the descriptor
     * is closed: if a cancel turns a successful open into INIT, the open file is released, and the
     * next caller reopens it.
     */
    private void updateLoadState(DataCache.JobContext jc) {
        int state = prepareSource(jc);
        synchronized (this) {
            loadState = state;
            if (loadState != STATE_DOWNLOADED && fileDescriptor != null) {
                Utils.closeQuietly(fileDescriptor);
                fileDescriptor = null;
            }
            notifyAll();
        }
    }

    /**
     * Maps a thumbnail type to a pixel size: types 1 and 3 give 640, and type 2 gives 200. Any
     * other type throws, including at job creation in createThumbnailJob.
     */
    static int getTargetSize(int type) {
        switch (type) {
            case 1:
            case 3:
                return 640;
            case 2:
                return 200;
            default:
                throw new RuntimeException(
                        "should only request thumb/microthumb from cache");
        }
    }

    /**
     * Returns the new state without touching loadState. Local schemes are opened directly through
     * the resolver, and anything else is treated as a URL to fetch into the download cache. A
     * cancel noticed after the work returns INIT rather than ERROR, so a later caller may retry.
     */
    private int prepareSource(DataCache.JobContext jc) {
        Log.d("***", "mUri=" + dataUri);
        int state = STATE_ERROR;
        String scheme = dataUri.getScheme();
        if (ContentResolver.SCHEME_ANDROID_RESOURCE.equals(scheme)
                || ContentResolver.SCHEME_CONTENT.equals(scheme)
                || ContentResolver.SCHEME_FILE.equals(scheme)) {
            try {
                fileDescriptor = app.getContentResolver()
                        .openFileDescriptor(dataUri, "r");
                state = jc.isCancelled() ? STATE_INIT : STATE_DOWNLOADED;
            } catch (FileNotFoundException e) {
                Log.e("RemoteImage", "fail to open: " + dataUri, e);
            }
        } else {
            try {
                // Conversion through java.net.URI fails for malformed or relative strings. That
                // exception is caught below, and the state stays ERROR.
                URL url = new URI(dataUri.toString()).toURL();
                // fetch returns null on failure, which maps to ERROR unless the job was cancelled
                // meanwhile.
                cacheEntry = app.getImageFetcher().fetch(jc, url);

                if (jc.isCancelled()) {
                    state = STATE_INIT;
                } else if (cacheEntry == null) {
                    Log.d("***", "download failed " + url);
                    state = STATE_ERROR;
                    Log.d("***", "STATE_ERROR");
                } else {
                    cacheFile = cacheEntry.cacheFile;
                    fileDescriptor = ParcelFileDescriptor.open(
                            cacheEntry.cacheFile, ParcelFileDescriptor.MODE_READ_ONLY);
                    state = STATE_DOWNLOADED;
                    Log.d("***", "mCacheEntry.cacheFile=" + cacheEntry.cacheFile);
                    Log.d("***", "STATE_DOWNLOADED");
                }
            } catch (Exception e) {
                Log.w("***", "download error", e);
            }
        }

        return state;
    }

    /**
     * Initial load with no change tracking. It shares its column layout with updateFromCursor.
     */
    private void loadFromCursor(Cursor cursor) {
        mediaId = cursor.getInt(0);
        title = cursor.getString(1);
        mimeType = cursor.getString(2);
        latitude = cursor.getDouble(3);
        longitude = cursor.getDouble(4);
        dateTakenMs = cursor.getLong(5);
        dateAddedMs = cursor.getLong(6);
        dateModifiedMs = cursor.getLong(7);
        dataPath = cursor.getString(8);
        orientation = cursor.getInt(9);
        bucketId = cursor.getInt(10);
        sizeBytes = cursor.getLong(11);
        description = cursor.getString(12);
        dataUri = Uri.parse(dataPath);
        remoteUrl = Uri.parse(description);

        // For example, a path printing as /remote/image/item/5 with dateModifiedMs 1700 gives the
        // thumbnail path /remote/image/item/5/1700.
        thumbPath = MediaPath.fromString(path.toString() + "/" + dateModifiedMs);
    }

    /**
     * Returns true only once the descriptor is open. A caller that finds INIT claims the load by
     * setting DOWNLOADING, then leaves the lock to run updateLoadState and loops to read the
     * result. A caller that finds DOWNLOADING waits. After a cancelled load resets the state to
     * INIT, the next non-cancelled caller starts a fresh attempt.
     */
    private boolean waitForSource(DataCache.JobContext jc) {
        // Registers a cancel listener on this item before looping, so a cancel can be delivered
        // while the thread waits below.
        jc.setCancelListener(new LoadCompleteListener(this));
        while (true) {
            synchronized (this) {
                if (jc.isCancelled()) return false;
                if (loadState == STATE_INIT) {
                    loadState = STATE_DOWNLOADING;
                } else if (loadState == STATE_ERROR) {
                    return false;
                } else if (loadState == STATE_DOWNLOADED) {
                    return true;
                } else {
                    try {
                        // Both an interrupt and a normal wake-up fall through to re-check
                        // cancellation and the state from the top of the loop.
                        wait();
                    } catch (InterruptedException e) {
                        continue;
                    }
                    continue;
                }
            }
            // Load the source outside the lock.
            updateLoadState(jc);
        }
    }

    @Override
    public int getMediaType() {
        return 2;
    }

    /**
     * Other types get the local job, with their target size computed here, so an unsupported type
     * throws at creation.
     */
    @Override
    public DataCache.Job<Bitmap> createThumbnailJob(int type) {
        // Type 2 is loaded from the remote thumbnail URL.
        if (type == 2)
            return new RemoteThumbnailJob(getPath(), type);
        else
            return new LocalThumbnailJob(app, path, type, getTargetSize(type));
    }

    /**
     * UpdateHelper records whether any column differs from the stored value, and the return value
     * reports that. The derived URIs and thumbPath are rebuilt even when nothing changed.
     */
    @Override
    protected boolean updateFromCursor(Cursor cursor) {
        UpdateHelper changes = new UpdateHelper();

        mediaId = changes.update(mediaId, cursor.getInt(0));
        title = changes.update(title, cursor.getString(1));
        mimeType = changes.update(mimeType, cursor.getString(2));
        latitude = changes.update(latitude, cursor.getDouble(3));
        longitude = changes.update(longitude, cursor.getDouble(4));
        dateTakenMs = changes.update(dateTakenMs, cursor.getLong(5));
        dateAddedMs = changes.update(dateAddedMs, cursor.getLong(6));
        dateModifiedMs = changes.update(dateModifiedMs, cursor.getLong(7));
        dataPath = changes.update(dataPath, cursor.getString(8));
        orientation = changes.update(orientation, cursor.getInt(9));
        bucketId = changes.update(bucketId, cursor.getInt(10));
        sizeBytes = changes.update(sizeBytes, cursor.getLong(11));
        description = changes.update(description, cursor.getString(12));
        dataUri = Uri.parse(dataPath);
        remoteUrl = Uri.parse(description);

        thumbPath = MediaPath.fromString(path.toString() + "/" + dateModifiedMs);

        return changes.isUpdated();
    }

    @Override
    public MediaDetails getDetails() {
        // Adds the orientation and the raw data path to the details built by the superclass.
        MediaDetails details = super.getDetails();
        details.addDetail(7, orientation);
        MediaDetails.setFilePath(details, dataPath);
        return details;
    }

    /**
     * Looks up the cached thumbnail by thumbPath and type. On a miss it downloads from remoteUrl,
     * decodes, resizes to the target size, then compresses and stores the result, so the next run
     * takes the cache branch. Every cancel check returns null.
     */
    private class RemoteThumbnailJob implements DataCache.Job<Bitmap> {
        private final int targetType;

        public RemoteThumbnailJob(MediaPath itemPath, int type) {
            targetType = type;
        }

        /**
         * Returns null when remoteUrl cannot be turned into a URL. The exception is swallowed
         * here.
         */
        private URL getImageUrl(int width) {
            URL url = null;
            try {
                url = new URI(remoteUrl.toString()).toURL();
            } catch (Exception e) {
            }
            return url;
        }

        @Override
        public Bitmap run(DataCache.JobContext jc) {
            int size = getTargetSize(targetType);

            ImageCacheService thumbProvider = app.getImageCacheService();

            // Look up the cached thumbnail.
            ImageCacheService.ImageData entry = thumbProvider.getImageData(thumbPath, targetType);

            Bitmap bitmap;
            if (jc.isCancelled()) return null;

            if (entry != null) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                // Decode the thumbnail.
                bitmap = BitmapDecoder.decode(jc, entry.data, entry.offset,
                        entry.data.length - entry.offset, options);
            } else {
                // The download runs under MODE_NETWORK and decoding under MODE_CPU; if the context
                // refuses either switch the job returns null.
                if (!jc.setMode(DataCache.MODE_NETWORK))
                    return null;

                byte[] data = Downloader.download(app.getAppContext(), jc, getImageUrl(targetType));

                if (!jc.setMode(DataCache.MODE_CPU))
                    return null;

                if (data == null) {
                    Log.w("RemoteImage", "download failed " + path);
                    return null;
                }

                // Decode the downloaded image data
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                Bitmap unresized = BitmapDecoder.decode(jc, data, options);

                // Fix the size
                bitmap = BitmapUtils.resizeBitmap(unresized, size, true);

                if (bitmap == null || jc.isCancelled()) return null;

                // Encode and store the resized image to the cache
                data = BitmapUtils.compressBitmap(bitmap);

                if (jc.isCancelled()) return null;
                // Stored only after a successful resize and a final cancel check, so a cancelled
                // job never writes a partial entry.
                thumbProvider.putImageData(thumbPath, targetType, data);
            }
            return bitmap;
        }
    }

    /**
     * Decodes from the prepared source descriptor, which waits on the shared state machine. Only
     * type 2 takes the media store thumbnail path instead.
     */
    class LocalThumbnailJob implements DataCache.Job<Bitmap> {
        protected GalleryServices app;

        private int targetType;
        private MediaPath localPath;
        private int size;

        protected LocalThumbnailJob(GalleryServices application,
                                    MediaPath itemPath, int type, int targetSize) {
            this.app = application;
            localPath = itemPath;
            targetType = type;
            size = targetSize;
        }

        @Override
        public Bitmap run(DataCache.JobContext jc) {
            // The media store thumbnail is fetched by this item's mediaId and then resized to the
            // size given at construction.
            if (targetType == 2) {
                Bitmap bitmap = getMiniThumbnail(jc, targetType);
                if (jc.isCancelled() || bitmap == null) return null;
                else return BitmapUtils.resizeBitmap(bitmap, size, true);
            }

            // After a true return the descriptor is open, because updateLoadState closes it in
            // every other state.
            if (!waitForSource(jc)) return null;
            int targetSize = getTargetSize(targetType);
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            // Passes the target size to the decoder, so a 640 request need not decode the full
            // image.
            Bitmap bitmap = BitmapDecoder.decodeFile(jc,
                    fileDescriptor.getFileDescriptor(), options, targetSize);

            boolean centerCompress = true;
            if (jc.isCancelled() || bitmap == null)
                return null;
            else
                return BitmapUtils.extractThumbnail(bitmap, targetSize, centerCompress);
        }

        /**
         * The 1 ms sleep throws at once if the thread is already interrupted, which returns null
         * before any thumbnail query starts. An interrupt caught here also yields whatever result
         * was set, which is null if the query never completed.
         */
        public Bitmap getMiniThumbnail(DataCache.JobContext jc, int targetType) {
            Bitmap result = null;
            try {
                Thread.sleep(1);
                WatchdogThread watchdog = new WatchdogThread(this);
                watchdog.start();
                result = MediaStoreUris.Images.Thumbnails.getThumbnail(app.getContentResolver(),
                        GallerySettings.getThumbnailUri(), mediaId, 0, null);
            } catch (InterruptedException e) {
                // Interrupted; return what we have.
            }
            return result;
        }
    }

    /**
     * Shares the source preparation with the thumbnail jobs. It records the decoder's width and
     * height on the item before returning it.
     */
    private class RegionDecodeJob implements DataCache.Job<BitmapRegionDecoder> {
        @Override
        public BitmapRegionDecoder run(DataCache.JobContext jc) {
            BitmapRegionDecoder decoder = null;
            if (!waitForSource(jc)) return null;
            decoder = BitmapDecoder.decodeRegion(jc,
                    fileDescriptor.getFileDescriptor(), false);
            if (decoder == null) return null;
            width = decoder.getWidth();
            height = decoder.getHeight();
            return decoder;
        }
    }

    @Override
    public DataCache.Job<BitmapRegionDecoder> createRegionDecodeJob() {
        return new RegionDecodeJob();
    }

    @Override
    public int getSupportedOperations() {
        // The flag 0x400 is always present. 0x40 is added only when Utils.canEditType accepts this
        // item's MIME type.
        int operations = 0x400;
        if (Utils.canEditType(app.getAppContext(), mimeType)) {
            operations |= 0x40;
        }
        return operations;
    }

    @Override
    public Uri getContentUri() {
        // Appends the media id to the image URI, so mediaId 42 gives the image URI followed by
        // /42.
        return GallerySettings.getImageUri().buildUpon().appendPath(String.valueOf(mediaId)).build();
    }

    @Override
    public Uri getLocalUri() {
        // Gives a file URI for the downloaded cache copy. It is null until a remote source has
        // been fetched, and for local sources it stays null.
        return (cacheFile == null) ? null : Uri.fromFile(new File(cacheFile.getAbsolutePath()));
    }

    @Override
    public int getRotation() {
        // Returns the orientation column value read from the row.
        return orientation;
    }
}
