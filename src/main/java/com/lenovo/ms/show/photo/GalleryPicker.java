/*
 * Shows a photo grid with a slide-in album panel, filled by a background thread. onStart creates a
 * new album adapter, registers for media broadcasts and image-store changes, and starts the
 * worker. The worker runs loadAll: the first non-empty camera bucket, then every bucket (saved ids
 * first), then one preview per album, then a free-space check. Each UI change is posted to the
 * main-thread handler, and the shared cancelThread flag lets stopLoading end the work. A tap sends
 * the grid's images to the device popup, a long press opens a preview, and album picks are counted
 * and saved on destroy.
 */
package com.lenovo.ms.show.photo;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.ContentObserver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.StatFs;
import android.provider.MediaStore;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import com.lenovo.leos.dc.portal.R;
import com.lenovo.ms.account.SlideAnimationUtils;
import com.lenovo.ms.reaper.LpsReaper;
import com.lenovo.ms.reaper.UMengShowReaper;
import com.lenovo.ms.player.photo.DecodeManager;
import com.lenovo.ms.player.photo.ImageItem;
import com.lenovo.ms.player.photo.ImageList;
import com.lenovo.ms.player.photo.ImageManager;
import com.lenovo.ms.show.ui.DeviceListPopup;
import com.lenovo.ms.show.util.AlbumCounterHelper;
import com.lenovo.ms.show.util.ShortCutView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

public class GalleryPicker extends Activity
        implements View.OnTouchListener, GridViewSpecial.IDataProvider {
    final private boolean enabled = true;

    /**
     * Album the user last picked. It is reapplied to the adapter that onStart creates and is
     * highlighted again whenever the panel is opened.
     */
    private int selectedIndex = 0;

    private static final String TAG = "GalleryPicker";
    protected static final int DIALOG_PROGRESS = 2;

    // query parameter carrying the bucket id inside the Uri
    private static final String BUCKET_ID = "bucketId";

    private ProgressDialog progressDialog;

    private Thread workerThread;
    /**
     * Written on the main thread by stopLoading and startLoadingThread, and polled by the worker
     * between steps. It is volatile so the worker sees the change without other locking.
     */
    private volatile boolean cancelThread = false;

    /**
     * Created when the activity is constructed, so it posts to the main thread. The worker reaches
     * the adapter, the grid and dialogs only through this handler.
     */
    final private Handler handler = new Handler();

    /**
     * The camera buckets which are tried first.
     */
    private static final BucketSpec[] cameraBuckets =
            {new BucketSpec(2, 1, ImageManager.ALL_BUCKET_ID,
                    R.string.gallery_camera_bucket_name),

            new BucketSpec(2, 1, ImageManager.CAMERA_BUCKET_ID_EXTERNAL,
                    R.string.gallery_camera_bucket_name)};

    /**
     * Our adapter which wraps our list of albums.
     */
    private AlbumListAdapter albumAdapter;

    /**
     * Set by onTouchDown when a touch only closed the album panel. onImageTapped checks it so that
     * the same tap does not also open an image.
     */
    private boolean panelOpenedByTouch = false;

    private TranslateAnimation hideAnimation;
    private TranslateAnimation showAnimation;
    View albumsLayout;
    ImageView arrowRight;
    GridView albumsGrid;

    /**
     * The view which is shown when there are no images.
     */
    private View noImagesView;

    /**
     * Receives notifications about the external media and the media scanner.
     */
    private BroadcastReceiver mediaReceiver;

    /**
     * Listener which receives notification of changes to the media database.
     */
    private ContentObserver mediaObserver;

    private DeviceListPopup devicePopup;
    private ShortCutView shortCutView;

    private final boolean legacyMode = false;

    private final Rect tmpCheckBounds = new Rect();

    private final HashSet<ImageItem> selectedItems = null;

    private Drawable checkedDrawable;

    private Drawable uncheckedDrawable;

    private boolean bucketPending = true;

    private String currentBucketId = ImageManager.ALL_BUCKET_ID;

    /**
     * Set in onConfigurationChanged and cleared by the next onLayoutComplete, which then restores
     * the scroll position and selection once.
     */
    private boolean orientationChanged = false;

    /**
     * Image-store Uri with a bucket query parameter that the grid is showing. It is compared with
     * each newly built Uri so the grid reloads only when the bucket really changes.
     */
    private Uri currentUri = null;

    private final Rect destRect = new Rect();

    private AlbumCounterHelper albumCounterHelper;

    private Bitmap missingThumbnail;

    /**
     * Builds a width by height album preview. The mask frame is drawn first and then filled
     * through a SRC_IN paint. Each tile is later drawn with that paint, so it keeps only the
     * pixels where the mask is opaque. Returns null if cancelled during the tile loop.
     */
    private Bitmap renderPreview(int width, int height, ImageList imageList) {
        final int count = imageList.getCount();
        Paint paint = new Paint();
        Canvas canvas;
        Matrix matrix;

        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        canvas = new Canvas(bitmap);
        matrix = new Matrix();

        // Clears the new bitmap to fully transparent, so the areas outside the mask stay
        // see-through.
        paint.setColor(Color.TRANSPARENT);
        canvas.drawPaint(paint);

        // Draw the album art frame
        loadMaskDrawables();
        paint.setColor(Color.WHITE);
        maskDrawable.setBounds(0, 0, width, height);
        maskDrawable.draw(canvas);

        // Prepare the canvas for drawing the preview
        Paint sPaint = new Paint();
        sPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        sPaint.setStyle(Paint.Style.FILL);
        canvas.drawRect(0, 0, width, height, sPaint);

        // Renders only tile 0, the album's first image. If the list is empty, item stays null and
        // only the default thumb drawable is drawn into the tile.
        for (int i = 0; i < 1; i++) {
            if (cancelThread) {
                bitmap = null;
                break;
            }

            ImageItem item = null;
            if (i < count) item = imageList.getImageAt(i);
            Bitmap thumb = null;
            if (item != null) {
                thumb = item.getThumbnail();
            }
            if (thumb != null) {
                // Scales the first image's thumbnail to the full preview size before it is copied
                // into the tile bitmap.
                thumb = BitmapUtils.transform(matrix, thumb, width, height, true, true);
            }
            Bitmap output =
                    Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas output_canvas = new Canvas(output);
            if (thumb != null)
                output_canvas.drawBitmap(thumb, new Matrix(), new Paint());
            defaultThumb.setBounds(0, 0, width, height);
            defaultThumb.draw(output_canvas);
            drawTile(output, canvas, sPaint,
                    width, 4, height, 4, 0, 0, i);
            // The tile and the scaled thumbnail are recycled right away. The preview keeps only
            // their pixels as drawn through the mask.
            output.recycle();
            if (thumb != null)
                thumb.recycle();
        }
        return bitmap;
    }

    /**
     * Every list made here is recorded in openedLists, so stopLoading can close it later through
     * releaseImageLists. Callers must not close these lists themselves.
     */
    private ImageList loadImageList(int kind, String bucketId, ContentResolver resolver) {
        ImageList images = ImageManager.makeImageList(
                resolver, ImageManager.DataLocation.ALL, kind, 2, bucketId);
        openedLists.add(images);
        return images;
    }

    /**
     * The file data scheme is required. Media mount and scanner broadcasts carry a file Uri, and a
     * filter without a scheme would not match intents that carry data. All five actions end up in
     * handleMediaIntent.
     */
    private void registerMediaReceiver(BroadcastReceiver receiver) {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_MEDIA_MOUNTED);
        filter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
        filter.addAction(Intent.ACTION_MEDIA_SCANNER_STARTED);
        filter.addAction(Intent.ACTION_MEDIA_SCANNER_FINISHED);
        filter.addAction(Intent.ACTION_MEDIA_EJECT);
        filter.addDataScheme("file");
        this.registerReceiver(mediaReceiver, filter);
    }

    private void handleMediaIntent(Intent intent) {
        String action = intent.getAction();
        // Mounting alone does not change the state.
        if (!action.equals(Intent.ACTION_MEDIA_MOUNTED)) {
            // Unmount and eject both mean no media; scanner start means media is present but busy;
            // scanner finish means media is ready. setMediaState ignores a state equal to the
            // current one.
            if (action.equals(Intent.ACTION_MEDIA_UNMOUNTED)) {
                setMediaState(true, false);
            } else if (action.equals(Intent.ACTION_MEDIA_SCANNER_STARTED)) {
                setMediaState(false, true);
            } else if (action.equals(Intent.ACTION_MEDIA_SCANNER_FINISHED)) {
                setMediaState(false, false);
            } else if (action.equals(Intent.ACTION_MEDIA_EJECT)) {
                setMediaState(true, false);
            }
        }
    }

    /**
     * Runs on the main thread. The empty-state view is hidden just before the first album arrives.
     */
    private void addAlbum(AlbumItem item) {
        if (albumAdapter.getCount() == 0) {
            hideNoImages();
        }
        albumAdapter.addItem(item);
        albumAdapter.updateDisplay();
    }

    private void setAlbumThumbnail(AlbumItem item, Bitmap bitmap) {
        item.setThumbBitmap(bitmap);
        albumAdapter.updateDisplay();
    }

    /**
     * Immutable description of one camera bucket to try: album type, list kind, bucket id and the
     * string resource used as the album title.
     */
    private final static class BucketSpec {

        BucketSpec(int albumType, int kind, String bucketId,
                   int nameResId) {
            this.albumType = albumType;
            this.kind = kind;
            this.bucketId = bucketId;
            this.nameResId = nameResId;
        }

        private final int albumType;
        private final int kind;
        private final String bucketId;
        private final int nameResId;
    }

    /**
     * Selects the given bucket for the image grid, unless a camera bucket was
     * already loaded or a bucket was already chosen.
     */
    private void updateBucketUri(String bucketId) {
        // bucketPending is only ever cleared in the shown code, so at most one call ever selects a
        // bucket. loadingBucket is true once loadFirstBucket found a camera album, and in that
        // case this call does nothing.
        if (!loadingBucket && bucketPending) {
            bucketPending = false;

            Uri u = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            u = u.buildUpon().appendQueryParameter(
                    BUCKET_ID, bucketId).build();
            if (!u.equals(currentUri)) {
                currentUri = u;
                // Called from the worker thread, so the grid reload is posted to the main thread.
                handler.post(new Runnable() {
                    public void run() {
                        reloadImages(false, false);
                    }
                });
            }
        }
    }

    /**
     * Loads all the albums, the most used buckets first.
     *
     * @param outputList Which should be populated with all of the albums.  Used to later
     *                   posting off thumbnail renderings.
     */
    private void loadAlbums(ArrayList<AlbumItem> outputList) {
        ImageList allImages;

        // While scanning or unmounted an empty list is used, so the query adds no buckets. The
        // saved bucket ids below are still loaded.
        if (!scanning && !unmounted) {
            allImages = ImageManager.makeImageList(getContentResolver(),
                    ImageManager.DataLocation.ALL, 1, 2, null);
        } else {
            allImages = ImageManager.emptyImageList();
        }

        if (cancelThread) {
            allImages.close();
            return;
        }
        // Maps bucket id to display title. Titles for saved ids are looked up here and are null
        // when the bucket is absent from this map.
        HashMap<String, String> bucketIds = allImages.getBucketIds();
        allImages.close();
        if (cancelThread) {
            return;
        }

        List<String> lastBucketIds = albumCounterHelper.loadBucketIds();

        // Counts the albums added in this pass. The first one, from either loop, is offered to
        // updateBucketUri as the grid's initial bucket.
        int Operator = 0;
        for (String lastId : lastBucketIds) {
            if (lastId == null) {
                continue;
            }

            ImageList images = loadImageList(1, lastId, getContentResolver());
            if (cancelThread)
                return;

            if (Operator == 0) {
                updateBucketUri(lastId);
            }
            Operator++;
            addAlbumEntry(outputList, lastId,
                    bucketIds.get(lastId),
                    images);
        }
        for (Map.Entry<String, String> entry : bucketIds.entrySet()) {
            String key = entry.getKey();
            if (key == null) {
                continue;
            }
            // Buckets already added from the saved list are skipped, so each bucket id appears at
            // most once across both loops.
            if (lastBucketIds.contains(key)) {
                continue;
            }

            ImageList images = loadImageList(1, key, getContentResolver());
            if (cancelThread)
                return;

            if (Operator == 0) {
                updateBucketUri(key);
            }
            Operator++;
            addAlbumEntry(outputList, key,
                    entry.getValue(),
                    images);
        }

        // Queued after every album-add runnable posted above, so the empty check sees the final
        // album count.
        handler.post(new Runnable() {
            public void run() {
                updateProgressDialog(false);
                showEmptyIfNeeded();
            }
        });
    }

    private void addAlbumEntry(ArrayList<AlbumItem> outputList,
                               String cameraBucketId, String title,
                               ImageList images) {
        // The item goes into outputList right away for the later thumbnail pass. The adapter is
        // touched only on the main thread.
        final AlbumItem item =
                new AlbumItem(5, cameraBucketId,
                        title, images);
        outputList.add(item);

        // The album is added on the main thread.
        handler.post(new Runnable() {
            public void run() {
                addAlbum(item);
            }
        });
    }

    /**
     * Any real change restarts loading from scratch: the old worker is stopped and its albums
     * cleared. While unmounted, nothing is loaded and the empty-state view is shown.
     */
    private void setMediaState(boolean unmounted, boolean scanning) {
        if (unmounted == this.unmounted && scanning == this.scanning) {
            return;
        }
        stopLoading();
        this.unmounted = unmounted;
        this.scanning = scanning;
        setProgressVisible(this.scanning);
        if (this.unmounted) {
            showNoImages();
        } else {
            hideNoImages();
            startLoadingThread();
        }
    }

    /**
     * With false, an empty list parameter is returned. Otherwise the bucket comes from the current
     * Uri's query parameter, which is null when the Uri carries none.
     */
    private ImageManager.ImageListParam buildListParam(boolean preferRemovable) {
        if (!preferRemovable) {
            return ImageManager.getEmptyImageListParam();
        }

        String bucketId = null;
        if (currentUri != null)
            bucketId = currentUri.getQueryParameter(BUCKET_ID);
        return ImageManager.getImageListParam(
                ImageManager.DataLocation.ALL,
                1,
                2,
                bucketId);
    }

    private void stopLoading() {
        // Decoding for the worker is cancelled before the join so that the thread is not stuck in
        // a decode. Then the flag is set so loadAll returns at its next check.
        if (workerThread != null) {
            DecodeManager.getInstance().cancelThreadDecoding(
                    workerThread, getContentResolver());

            cancelThread = true;
            try {
                workerThread.join();
            } catch (InterruptedException ex) {
                Log.e(TAG, "join interrupted");
            }
            workerThread = null;
            // Posted runnables carry what 0, so this drops album additions the worker queued but
            // that have not run yet. Otherwise they could refill the adapter after it is cleared
            // below.
            handler.removeMessages(0);
            albumAdapter.clear();
            albumAdapter.updateDisplay();
            // Release all of our image lists
            releaseImageLists();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // super starts tracking BACK; onKeyUp decides what it does.
            case KeyEvent.KEYCODE_BACK:
                return super.onKeyDown(keyCode, event);
            default:
                return super.onKeyDown(keyCode, event);

        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // When the album panel is open, BACK only slides the panel away and consumes the
                // key. Otherwise the default handling applies.
                if (albumsLayout.getVisibility() == View.VISIBLE) {
                    albumsLayout.setVisibility(View.GONE);
                    albumsLayout.startAnimation(hideAnimation);
                    return true;
                }
                return super.onKeyUp(keyCode, event);
            default:
                return super.onKeyUp(keyCode, event);

        }
    }

    private Drawable defaultThumb;
    private Drawable maskDrawable;

    /**
     * Both drawables are loaded together and only maskDrawable is tested. releaseDrawables clears
     * both, so they are reloaded together after a restart.
     */
    private void loadMaskDrawables() {
        if (maskDrawable == null) {
            Resources resources = getResources();
            maskDrawable = resources.getDrawable(R.drawable.mshow_photo_frame_gallery_preview_album_mask);
            defaultThumb = resources.getDrawable(android.R.drawable.gallery_thumb);
        }
    }

    /**
     * Places tile index in a two-column layout: row is index/2 and col is index%2. For example,
     * index 3 with ntw 142 and gap 4 gives row 1, col 1, x = 146 - pv and y = nth + 4 - ph. Index
     * 0 lands at (-pv, -ph).
     */
    private static void drawTile(Bitmap bitmap, Canvas canvas, Paint paint,
                                 int ntw, int gapx, int nth, int gapy, int pv, int ph, int index) {
        int row = index / 2;
        int col = index - row * 2;

        int xBase = col * (ntw + gapx) - pv;
        int yBase = row * (nth + gapy) - ph;

        canvas.drawBitmap(bitmap, xBase, yBase, paint);
    }

    /**
     * Every list from loadImageList, including empty camera buckets, stays here until
     * releaseImageLists closes and forgets them all.
     */
    private final ArrayList<ImageList> openedLists =
            new ArrayList<ImageList>();

    /**
     * Runs on the worker after all albums are listed, one preview of 142 by 142 pixels per album,
     * in list order. On cancel, the preview just rendered is recycled, because it would never
     * reach the adapter.
     */
    private void loadThumbnails(ArrayList<AlbumItem> albums) {
        for (AlbumItem a : albums) {
            Bitmap bitmap = renderPreview(142, 142, a.getImageList());

            if (cancelThread) {
                if (bitmap != null) {
                    bitmap.recycle();
                }
                break;
            }
            final AlbumItem item = a;
            final Bitmap thumbnail = bitmap;
            handler.post(new Runnable() {
                public void run() {
                    setAlbumThumbnail(item, thumbnail);
                }
            });
        }
    }

    /**
     * Update the progress dialog, which, when displayed, indicates that albums are loading.
     *
     * @param loading if true, show progress; otherwise, hide it.
     */
    private void updateProgressDialog(boolean loading) {
        setProgressVisible(loading);
    }

    private void checkLowStorage() {
        if (ImageManager.hasStorage()) {
            final String storageDirectory =
                    Environment.getExternalStorageDirectory().toString();
            StatFs stat = new StatFs(storageDirectory);
            // The cast makes the product a long, so large cards do not overflow int. For example,
            // 500 blocks of 4096 bytes give 2,048,000, which is below 2,097,152 and shows the
            // toast.
            long remaining = (stat.getAvailableBlocks() *
                    (long) stat.getBlockSize());
            if (remaining < 1024 * 1024 * 2) { // less than 2MB
                handler.post(new Runnable() {
                    public void run() {
                        showNotEnoughSpace();
                    }
                });
            }
        }
    }

    final void showNotEnoughSpace() {
        Toast.makeText(this, R.string.not_enough_space, 5000).show();
    }

    private void checkMediaAvailable() {
        // The scanner state is read on the worker and handed to the dialog on the main thread.
        final boolean mediaScanning = ImageManager.isMediaScannerScanning(getContentResolver());

        handler.post(new Runnable() {
            public void run() {
                updateProgressDialog(mediaScanning);
            }
        });
    }

    private void releaseImageLists() {
        for (ImageList images : openedLists) {
            images.close();
        }
        openedLists.clear();
    }

    private void hideNoImages() {
        if (noImagesView != null) {
            noImagesView.setVisibility(View.GONE);
        }
    }

    /**
     * Reports one photo-browse event, with the current time in milliseconds, to each tracking
     * reaper.
     */
    private void startTracking() {
        LpsReaper.getInstance().browsePhoto(System.currentTimeMillis());
        UMengShowReaper.getInstance().browsePhoto(this);
    }

    /**
     * Loads the first camera bucket, then all the other buckets, then renders
     * the album thumbnails and finally checks the free storage.
     */
    final void loadAll() {
        // Filled by loadFirstBucket and loadAlbums, then read by loadThumbnails. The steps must
        // keep this order, and each cancel check lets a join in stopLoading finish early.
        ArrayList<AlbumItem> albums = new ArrayList<AlbumItem>();

        checkMediaAvailable();

        if (cancelThread)
            return;

        loadFirstBucket(albums);

        if (cancelThread)
            return;

        loadAlbums(albums);
        if (cancelThread)
            return;

        loadThumbnails(albums);
        if (cancelThread)
            return;

        checkLowStorage();
    }

    private void releaseDrawables() {
        maskDrawable = null;
        defaultThumb = null;
    }

    /**
     * Both panel animations slide horizontally by the panel's own width over 500 ms: hide moves to
     * -100% and show moves in from -100%. When the hide ends, the right arrow is shown again as
     * the cue for reopening.
     */
    private void initAnimations() {
        albumsLayout = findViewById(R.id.mshow_photo_albums_layout);
        albumsLayout.setVisibility(View.GONE);
        arrowRight = (ImageView) findViewById(R.id.mshow_photo_arrow_right);
        arrowRight.setVisibility(View.VISIBLE);
        hideAnimation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, -1.0f,
                Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, 0.0f);
        hideAnimation.setDuration(500);
        hideAnimation.setStartOffset(0);
        hideAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                arrowRight.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        showAnimation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, -1.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, 0.0f);
        showAnimation.setDuration(500);
        showAnimation.setStartOffset(0);
    }

    /**
     * Touches on the album grid go to a GestureDetector so a leftward fling closes the panel. When
     * the detector returns false, the grid's own handling still runs, so item clicks keep working.
     */
    private void initAlbumList() {
        albumsGrid = (GridView) findViewById(R.id.mshow_photo_albums);
        albumsGrid.setOnItemClickListener(
                new GridView.OnItemClickListener() {
                    public void onItemClick(
                            AdapterView<?> parent, View view, int position, long id) {
                        onAlbumClicked(position);
                    }
                });
        final GestureDetector mLongPressDetector = new GestureDetector(
                this, new AlbumFlingListener());
        albumsGrid.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return mLongPressDetector.onTouchEvent(event);
            }

        });
    }

    private void onAlbumClicked(int position) {
        selectAlbum(position);
    }

    private void loadCheckDrawables() {
        if (checkedDrawable == null) {
            checkedDrawable = getResources().getDrawable(
                    R.drawable.mshow_photo_btn_check_buttonless_on);
        }
        if (uncheckedDrawable == null) {
            uncheckedDrawable = getResources().getDrawable(
                    R.drawable.mshow_photo_btn_check_buttonless_off);
        }
    }

    private boolean isSelectionMode() {
        return selectedItems != null;
    }

    private final class GridListener implements GridViewSpecial.Listener {

        @Override
        public void onScroll(float position) {
            // Stored so that onLayoutComplete can restore the same position after a relayout.
            scrollPosition = position;
        }

        @Override
        public void onImageClicked(int index) {
            // do/while(false) acts as a block that each check can leave with break.
            do {
                if (imageList == null) {
                    break;
                }
                if (index < 0 || index >= imageList.getCount()) {
                    break;
                }
                final ImageItem image = imageList.getImageAt(index);
                if (image == null) {
                    break;
                }
                if (isSelectionMode()) {
                    toggleSelection(image);
                } else {
                    // The clicked image comes first, the ones before it are appended.
                    ArrayList<Uri> uris = new ArrayList<Uri>();
                    for (int i = index; i < imageList.getCount(); i++) {
                        uris.add(imageList.getImageAt(i).getUri());
                    }
                    for (int i = 0; i < index; i++) {
                        uris.add(imageList.getImageAt(i).getUri());
                    }
                    // The tapped cell's rectangle and the grid's display rectangle are handed to
                    // the popup together with the Uris.
                    Rect r = gridView.getRectForIndex(index);
                    Rect p = gridView.getDisplayRect();
                    if (devicePopup != null) {
                        devicePopup.showWithUris(r, p, uris, index);
                    }
                }
            } while (false);
        }

        @Override
        public void onLayoutComplete(boolean changed, int index) {
            // -1 marks a freshly chosen album, whose grid starts at the first image. After a
            // configuration change, the saved position and the selection are restored once.
            if (scrollPosition == -1.0F) {
                gridView.scrollToImage(0);
            } else if (orientationChanged) {
                orientationChanged = false;
                gridView.scrollToPosition(scrollPosition);
                if (index != -1) {
                    gridView.setSelectedIndex(index);
                }
            } else {
                gridView.scrollToPosition(scrollPosition);
            }
        }

        @Override
        public void onImageTapped(int index) {
            if (!panelOpenedByTouch) {
                onImageClicked(index);
            }
        }

        @Override
        public void onImageLongPressed(int index) {
            openPreview(index);
        }

        @Override
        public boolean onTouchDown(MotionEvent event, int index) {
            // Reset on every touch. If this touch is the one that closes the open panel, the
            // following tap is ignored. A touch on empty space, index -1, calls the popup's
            // isWifiConnected instead. Always consumes the event.
            panelOpenedByTouch = false;
            if (albumsLayout.getVisibility() == View.VISIBLE) {
                albumsLayout.setVisibility(View.GONE);
                albumsLayout.startAnimation(hideAnimation);
                panelOpenedByTouch = true;
            } else if (index == -1) {
                if (devicePopup != null) {
                    devicePopup.isWifiConnected();
                }
            }
            return true;
        }

        @Override
        public boolean onFling(MotionEvent begin, MotionEvent end, float velX, float velY) {
            // A swipe starting at the left edge opens the album panel.
            if (begin.getX() <= 30) {
                if (end.getX() - begin.getX() >= 10
                        && Math.abs(velX) > Math.abs(velY)
                        && albumsLayout.getVisibility() == View.GONE) {
                    arrowRight.setVisibility(View.GONE);
                    albumAdapter.setSelectedIndex(selectedIndex);
                    albumsLayout.setVisibility(View.VISIBLE);
                    albumsLayout.startAnimation(showAnimation);
                    return true;
                }
            }
            return false;
        }
    }

    private GridViewSpecial gridView;
    private ImageLoader loader;
    private ImageManager.ImageListParam imageListParam;
    /**
     * Selections per bucket id during this activity's life. saveBucketCounts adds them to the
     * helper's stored counts in onDestroy.
     */
    private final Map<String, Integer> bucketCounts = new HashMap<String, Integer>();
    /**
     * -1 means no position is saved yet; see onLayoutComplete.
     */
    private float scrollPosition = -1;

    /**
     * Counts the pick even when it is the album already shown. The Uri gets a bucket parameter
     * only if the album needs one, and the grid reloads from the top only when the Uri changed.
     */
    private void selectAlbum(int index) {
        selectedIndex = index;
        AlbumItem item =
                albumAdapter.getItems().get(index);
        albumAdapter.setSelectedIndex(index);
        countBucket(item.getBucketId());
        Uri u = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        if (item.needsBucketId()) {
            u = u.buildUpon().appendQueryParameter(
                    BUCKET_ID, item.getBucketId()).build();
        }
        albumsLayout.setVisibility(View.GONE);
        arrowRight.setVisibility(View.VISIBLE);
        if (!u.equals(currentUri)) {
            currentUri = u;
            scrollPosition = -1;
            reloadImages(false, false);
        }
    }

    private boolean unmounted;
    private boolean scanning;

    /**
     * The grid is stopped before its list is closed, so it never reads a closed list. The new
     * parameter is kept in imageListParam for openPreview. Every caller in this class passes
     * false, false, so the current bucket's parameter is always built.
     */
    final void reloadImages(boolean unmounted, boolean scanning) {
        gridView.stop();
        if (imageList != null) {
            imageList.close();
            imageList = null;
        }
        imageListParam = buildListParam(!unmounted && !scanning);
        imageList = ImageManager.makeImageList(
                getContentResolver(), imageListParam);
        gridView.setImageList(imageList);
        gridView.setDataProvider(this);
        gridView.setLoader(loader);
        gridView.start();
    }

    final void showEmptyIfNeeded() {
        // While the scanner runs, the empty-state view stays hidden, since albums may still
        // appear.
        if (!scanning && albumAdapter.getItems().size() == 0) {
            showNoImages();
        }
    }

    @Override
    public boolean onSearchRequested() {
        return false;
    }

    private ImageList imageList;

    private final class AlbumFlingListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public void onShowPress(MotionEvent e) {
        }

        @Override
        public boolean onFling(MotionEvent begin,
                               MotionEvent end, float velX, float velY) {
            // Needs a leftward fling, velX at most -20, whose speed beats the vertical speed by
            // more than 400. For example, velX -900 with velY 300 closes the panel, while velX
            // -500 with velY 200 does not.
            if (velX <= -20
                    && Math.abs(velX) - 400 > Math.abs(velY)
                    && albumsGrid.getVisibility() == View.VISIBLE) {
                albumsLayout.setVisibility(View.GONE);
                albumsLayout.startAnimation(hideAnimation);
                return true;
            }
            return false;
        }
    }

    /**
     * Starts the background thread which loads the albums.
     */
    private void startLoadingThread() {
        // The flag is cleared before the new thread starts, so a value left by an earlier
        // stopLoading cannot end it at once. The thread is registered with the decode manager
        // before start, so stopLoading can cancel its decodes.
        cancelThread = false;
        workerThread = new Thread(TAG + " Worker") {
            @Override
            public void run() {
                loadAll();
            }
        };
        DecodeManager.getInstance().allowThreadDecoding(workerThread);
        workerThread.start();
    }

    private final class PopupListener implements DeviceListPopup.PopupListener {

        /**
         * The shortcut view follows the popup: hidden when the popup reports no entries, and shown
         * when it has some.
         */
        @Override
        public void onEmpty() {
            if (shortCutView != null) {
                shortCutView.hide();
            }
        }

        @Override
        public void onNonEmpty() {
            if (shortCutView != null) {
                shortCutView.show(new ShortCutCallback());
            }
        }
    }

    /**
     * True once a camera bucket was found in the current pass. It stops updateBucketUri from
     * replacing that album's selection.
     */
    private boolean loadingBucket = false;

    /**
     * Loads the first camera bucket; if that's not present,
     * will load the next available bucket.
     *
     * @param outputList Upon entry, should be empty, upon return, will contain
     *                   the first bucket that was loaded.
     */
    private void loadFirstBucket(ArrayList<AlbumItem> outputList) {
        final int bucketSpecCount = cameraBuckets.length;
        final ImageList[] loadedBuckets =
                new ImageList[bucketSpecCount];

        // Reset at the start of every pass, so a restart after unmount looks for a camera album
        // again.
        loadingBucket = false;
        for (int i = 0; i < bucketSpecCount; i++) {
            final BucketSpec spec = cameraBuckets[i];
            loadedBuckets[i] =
                    loadImageList(spec.kind, spec.bucketId,
                            getContentResolver());
            if (cancelThread)
                break;

            ImageList images = loadedBuckets[i];
            // An empty bucket stays in openedLists and is closed with the rest. The loop moves on
            // to the next spec.
            if (images.isEmpty()) continue;

            loadingBucket = true;

            currentBucketId = spec.bucketId;
            // A Uri chosen earlier, for example before a media restart, is kept. Only the first
            // ever load defaults to the camera bucket.
            if (currentUri == null) {
                currentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                currentUri = currentUri.buildUpon().appendQueryParameter(
                        BUCKET_ID, spec.bucketId).build();
            }

            // and add the first album
            final AlbumItem item = new AlbumItem(spec.albumType,
                    spec.bucketId,
                    getResources().getString(spec.nameResId), images);
            outputList.add(item);

            handler.post(new Runnable() {
                public void run() {
                    addAlbum(item);
                    updateProgressDialog(false);
                    // the grid shows the first album
                    reloadImages(false, false);
                }
            });
            break;
        }

        // Hides the dialog as soon as a grid Uri exists, even if no camera bucket had images in
        // this pass.
        if (currentUri != null) {
            handler.post(new Runnable() {
                public void run() {
                    updateProgressDialog(false);
                }
            });
        }
    }

    public void openPreview(final int index) {
        if (imageList == null) {
            return;
        }
        if (index < 0 || index >= imageList.getCount()) {
            return;
        }
        final ImageItem image = imageList.getImageAt(index);
        if (image == null) {
            return;
        }
        // Hands the whole current list parameter and the pressed image's Uri to a preview
        // activity. setPackage limits resolution to this app's own package.
        Intent intent = new Intent("com.lenovo.ms.player.intent.action.MEDIA_PREVIEW");
        intent.putExtra("image_list", imageListParam);
        intent.setData(image.getUri());
        intent.setPackage(getPackageName());
        startActivity(intent);
    }

    @Override
    public void drawSelectionMark(
            Canvas canvas, ImageItem image,
            int xPos, int yPos, int w, int h) {
        if (selectedItems == null) return;

        loadCheckDrawables();

        Drawable baseDrawable = selectedItems.contains(image)
                ? checkedDrawable
                : uncheckedDrawable;

        int checkWidth = baseDrawable.getIntrinsicWidth();
        int checkHeight = baseDrawable.getIntrinsicHeight();

        int cx = xPos + 5;
        int cy = yPos - checkHeight - 5 + h;
        tmpCheckBounds.set(cx, cy, checkWidth + cx, checkHeight + cy);
        baseDrawable.setBounds(tmpCheckBounds);
        baseDrawable.draw(canvas);
    }

    @Override
    public boolean isSelectionActive() {
        return selectedItems != null;
    }

    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);

    /**
     * A bitmap within 0–9 pixels larger than the cell is center-cropped without filtering. For
     * example, 100 by 104 into 96 by 96 uses the source (2, 4, 98, 100). Any other bitmap is
     * scaled into the cell with bitmap filtering. Without a bitmap, the fallback is drawn at its
     * own size.
     */
    @Override
    public void drawItem(
            Canvas canvas, ImageItem image, Bitmap bitmap, int xPos, int yPos, int w, int h) {
        if (bitmap != null) {
            int bitmapWidth = bitmap.getWidth();
            int bitmapHeight = bitmap.getHeight();
            final int wDiff = bitmapWidth - w;
            final int hDiff = bitmapHeight - h;
            if (wDiff >= 0 && wDiff < 10 && hDiff >= 0 && hDiff < 10) {
                final int wInset = wDiff / 2;
                final int hInset = hDiff / 2;
                // for the exact match, just crop image.
                tmpCheckBounds.set(0 + wInset, 0 + hInset,
                        bitmapWidth - wInset, bitmapHeight - hInset);
                destRect.set(xPos, yPos, xPos + w, yPos + h);
                canvas.drawBitmap(bitmap, tmpCheckBounds, destRect, null);
            } else {
                tmpCheckBounds.set(0, 0, bitmapWidth, bitmapHeight);
                destRect.set(xPos, yPos, xPos + w, yPos + h);
                canvas.drawBitmap(bitmap, tmpCheckBounds, destRect, paint);
            }
        } else {
            Bitmap backUp = getThumbnailOrMissing(image);
            int bitmapWidth = backUp.getWidth();
            int bitmapHeight = backUp.getHeight();

            tmpCheckBounds.set(0, 0, bitmapWidth, bitmapHeight);
            int x = xPos + (w - bitmapWidth) / 2;
            int y = yPos + (w - bitmapHeight) / 2;
            destRect.set(x, y, x + bitmapWidth, y + bitmapHeight);
            canvas.drawBitmap(backUp, tmpCheckBounds, destRect, null);
        }
    }

    /**
     * Returns null for items that ImageManager does not treat as images. Otherwise the
     * missing-picture bitmap is decoded once, shared for every cell, and recycled in onDestroy.
     */
    public Bitmap getThumbnailOrMissing(ImageItem image) {
        if (!ImageManager.isImage(image)) {
            return null;
        }
        if (missingThumbnail == null) {
            final int missingResourceId =
                    R.drawable.mshow_photo_ic_missing_thumbnail_picture;
            missingThumbnail =
                    BitmapFactory.decodeResource(getResources(),
                            missingResourceId);
        }
        return missingThumbnail;
    }

    /**
     * A non-null progressDialog is taken to mean the dialog is showing. A showing dialog is
     * removed when it should hide or when any album exists. A hidden one is shown only when asked
     * and no album is loaded yet.
     */
    public void setProgressVisible(boolean visible) {
        boolean showing;
        if (progressDialog != null) {
            showing = true;
        } else {
            showing = false;
        }
        if (showing != visible || albumAdapter.getItems().size() != 0) {
            if (showing) {
                removeDialog(DIALOG_PROGRESS);
                progressDialog = null;
            } else if (visible && albumAdapter.getItems().size() == 0) {
                showDialog(DIALOG_PROGRESS);
            }
        }
    }

    /**
     * The empty-state layout is inflated into the root only on the first call. Later calls just
     * show the same view again with the camera button's slide animation.
     */
    private void showNoImages() {
        if (noImagesView == null) {
            ViewGroup root = (ViewGroup) findViewById(R.id.mshow_photo_root);
            getLayoutInflater().inflate(R.layout.mshow_photo_gallerypicker_no_images, root);
            noImagesView = findViewById(R.id.mshow_photo_no_images);
        }
        ImageButton cameraButton = (ImageButton) findViewById(R.id.camera);
        cameraButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            }
        });
        Animation animation = SlideAnimationUtils.createAnimation(300L, 2);
        cameraButton.setAnimation(animation);
        animation.startNow();

        noImagesView.setVisibility(View.VISIBLE);
    }

    private void toggleSelection(ImageItem image) {
        if (!selectedItems.add(image)) {
            selectedItems.remove(image);
        }
        gridView.invalidate();
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        orientationChanged = true;
        if (devicePopup != null) {
            devicePopup.isWifiConnected();
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.mshow_photo_gallerypicker);
        initAlbumList();
        initAnimations();
        // Broadcasts and store changes both end in setMediaState. The observer is built with the
        // main handler, so its onChange runs on the main thread and treats media as mounted.
        mediaReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                handleMediaIntent(intent);
            }
        };
        mediaObserver = new ContentObserver(handler) {
            @Override
            public void onChange(boolean selfChange) {
                setMediaState(false, ImageManager.isMediaScannerScanning(getContentResolver()));
            }
        };
        gridView = (GridViewSpecial) findViewById(R.id.mshow_photo_grid);
        gridView.setListener(new GridListener());
        loader = new ImageLoader(getContentResolver(), handler);
        // Grid taps send their Uri lists through this popup, and its listener shows or hides the
        // shortcut view.
        devicePopup = new DeviceListPopup(this, "photo");
        devicePopup.setListener(new PopupListener());
        shortCutView = (ShortCutView) findViewById(R.id.mshow_photo_scview);
        albumCounterHelper = new AlbumCounterHelper(this);
        startTracking();
    }

    @Override
    public Dialog onCreateDialog(int id, Bundle bundle) {
        switch (id) {
            case DIALOG_PROGRESS:
                // Kept in progressDialog, because setProgressVisible tests that field to know
                // whether the dialog is up.
                progressDialog = new ProgressDialog(this);
                progressDialog.setMessage(getString(R.string.wait));
                progressDialog.setCancelable(true);
                progressDialog.setCanceledOnTouchOutside(true);
                return progressDialog;
            default:
                return super.onCreateDialog(id, bundle);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Counts are saved before the helper is closed below, because saving writes through it.
        saveBucketCounts();

        if (devicePopup != null) {
            devicePopup.release();
        }
        if (shortCutView != null) {
            shortCutView.release();
        }
        if (missingThumbnail != null) {
            missingThumbnail.recycle();
            missingThumbnail = null;
        }
        if (albumCounterHelper != null) {
            albumCounterHelper.close();
        }
    }

    private void saveBucketCounts() {
        for (Map.Entry<String, Integer> entry : bucketCounts.entrySet()) {
            String bucketId = entry.getKey();
            if (bucketId == null) {
                continue;
            }
            albumCounterHelper.addCount(bucketId,
                    entry.getValue());
        }
    }

    private void countBucket(String bucketId) {
        // The first pick of a bucket stores 1, and each later pick adds 1.
        if (bucketCounts.get(bucketId) != null) {
            int count = bucketCounts.get(bucketId);
            bucketCounts.put(bucketId, count + 1);
        } else {
            bucketCounts.put(bucketId, 0 + 1);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (devicePopup != null) {
            devicePopup.isWifiConnected();
        }
        gridView.onPause();
        LpsReaper.getInstance().pause(this);
        UMengShowReaper.getInstance().onPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Gives the grid focus again whenever the activity returns to the front.
        gridView.requestFocus();
        LpsReaper.getInstance().resume(this);
        UMengShowReaper.getInstance().onResume(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        // A fresh adapter is made on every start, because onStop drops the old one. The media
        // state is reset to mounted and idle before the worker starts.
        albumAdapter = new AlbumListAdapter(getLayoutInflater());
        albumAdapter.setSelectedIndex(selectedIndex);
        albumsGrid.setAdapter(albumAdapter);
        registerMediaReceiver(mediaReceiver);
        getContentResolver().registerContentObserver(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true, mediaObserver);
        unmounted = false;
        scanning = false;
        startLoadingThread();
    }

    @Override
    public void onStop() {
        super.onStop();
        loader.stop();
        gridView.stop();
        if (imageList != null) {
            imageList.close();
            imageList = null;
        }
        // stopLoading clears albumAdapter, so it must run before the adapter is set to null below.
        stopLoading();
        unregisterReceiver(mediaReceiver);
        getContentResolver().unregisterContentObserver(mediaObserver);
        albumAdapter = null;
        albumsGrid.setAdapter(null);
        // Lets the next start reload the preview drawables through loadMaskDrawables.
        releaseDrawables();
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // A cancel event is rewritten as an up and reported handled. Every other action is left to
        // the view.
        switch (event.getAction()) {
            case MotionEvent.ACTION_CANCEL:
                event.setAction(MotionEvent.ACTION_UP);
                return true;
            default:
                return false;
        }
    }

    private final class ShortCutCallback implements ShortCutView.DismissListener {

        @Override
        public void onDismiss() {
            // When the shortcut view is dismissed, the popup is asked to send its device message.
            if (devicePopup != null) {
                devicePopup.sendDeviceMessage();
            }
        }
    }
}
