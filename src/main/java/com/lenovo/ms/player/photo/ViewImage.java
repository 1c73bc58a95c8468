/*
 * Shows a full-screen photo viewer over a list of images and, depending on the launching intent,
 * mirrors the current photo to a remote device or answers playback commands from outside. onCreate
 * builds the views and, for play-to intents, a RemotePlayer client that is sent the first
 * playlist. onStart calls initFromIntent to build imageList and currentIndex, and onStop closes
 * the list, the loader and the caches again, so each start rebuilds them from currentUri. Swipes,
 * thumbnail picks, remote commands and progress reports all end in showImage or displayImageAt,
 * which set currentIndex, show any cached bitmap and ask imageLoader for the image. launchMode (0
 * play-to, 1 view or preview, 2 remote preview, 3 started by a player command) is set as a side
 * effect of the isXxxAction checks and steers most branches, while displayMode switches between
 * single-image view (1) and the slide show (2).
 */
package com.lenovo.ms.player.photo;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Gallery;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.lenovo.ms.LocalPlayerResProxy;
import com.lenovo.ms.magicruntime.api.MagicDevice;
import com.lenovo.ms.magicruntime.api.MagicDevice.DeviceType;
import com.lenovo.ms.player.control.PlaybackCommandReceiver;
import com.lenovo.ms.player.control.PreviewUriStore;
import com.lenovo.ms.player.devices.DeviceRegistry;
import com.lenovo.ms.player.devices.ServiceManager;
import com.lenovo.ms.player.gadget.DeviceListPanel;
import com.lenovo.ms.player.gadget.RemotePlayer;
import com.lenovo.ms.reaper.LpsReaper;
import com.lenovo.ms.reaper.UMengShowReaper;

import java.io.File;
import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class ViewImage extends NoSearchActivity implements PlaybackCommandReceiver.PlaybackCommandListener, ItemSelectionListener {
    /**
     * Single-element int array, allocated once in the static initializer.
     */
    static final int[] SINGLE_INT_BUFFER;
    /**
     * Step offsets 0, +1 and -1, filled in by the static initializer.
     */
    static final int[] STEP_OFFSETS;

    /**
     * List parameters taken from the intent's image_list extra or from the image's folder; set by
     * initFromIntent, and left alone for lists built straight from uris.
     */
    private ImageManager.ImageListParam imageListParam;
    /**
     * Receives message 2 with a target image index in arg1 from the swipe code and from
     * onNewIntent; onStop removes messages 1 and 2 before the list is closed.
     */
    final Handler handler = new ViewImageHandler(this);

    /**
     * Shows the current image; during a horizontal swipe it also carries the drag offset.
     */
    private ImageViewTouch mainImageView;
    /**
     * Holds the neighbouring image that slides in beside mainImageView during a horizontal swipe,
     * and is invisible otherwise.
     */
    private ImageViewTouch nextImageView;
    private int lastIndex;


    /**
     * Last status string from a remote progress report; it stays empty until the first report, and
     * showImage sends no playAt while it is empty.
     */
    String playbackState = "";
    /**
     * Index into imageList of the shown image; written by showImage, displayImageAt,
     * initFromIntent and onNewIntent.
     */
    int currentIndex = 0;
    /**
     * Remote index from the previous progress report, compared so that only a change moves the
     * local view.
     */
    private int lastRemoteIndex = 0;

    private SlideShowContainer slideShowContainer;
    private Gallery gallery;
    private String action = null;
    /**
     * Position in the album of the first uri sent to the remote player, read from the indexInAlbum
     * extra; used to convert between local indexes and remote playlist indexes.
     */
    private int albumOffset = 0;
    GestureDetector gestureDetector;
    SwipeGestureDetector gestureHandler;
    /**
     * Turns raw swipe events into paging: the neighbour image follows the finger while the main
     * image moves, and on release the listener either posts a move to the next or previous index
     * or snaps both views back.
     */
    private class ImageSwipeListener implements SwipeGestureDetector.Listener
    {
        /**
         * Last x at which the view offsets were updated; moves of under one pixel from it are
         * ignored.
         */
        private float downX;
        /**
         * Set once the neighbour bitmap has been put into nextImageView, so it is loaded only once
         * per gesture.
         */
        private boolean pagingStarted = false;
        /**
         * Where the gesture began; every offset is measured from this point, not from the previous
         * event.
         */
        private float startX;
        private float startY;
        /**
         * Latched once an upward swipe is seen, so the rest of that gesture no longer pages.
         */
        private boolean verticalGesture = false;
        @Override
        public void onDown(MotionEvent event)
        {
            // Resets all per-gesture state so nothing carries over from the previous swipe.
            this.startX = event.getX();
            this.startY = event.getY();
            this.downX = this.startX;
            this.pagingStarted = false;
            this.verticalGesture = false;
        }
        @Override
        public void onMove(MotionEvent event)
        {
            // Paging happens only at base zoom, outside remote preview, and before an upward swipe
            // has been latched. isRemoteMediaPreviewAction also sets launchMode to 2 when the
            // action matches.
            if(!(mainImageView.getScale() > 1.0F)&&!isRemoteMediaPreviewAction(action)&&!verticalGesture) {
                float moveDelta = event.getX() - startX;
                float yDelta = event.getY() - startY;
                // an upward swipe opens the device panel
                if (launchMode != 0 && yDelta < -50.0f && Math.abs(yDelta) > Math.abs(moveDelta)) {
                    verticalGesture = true;
                    if (deviceListPanel != null) {
                        deviceListPanel.setMediaUriList(collectOrderedUris(imageList, currentIndex), ViewImage.this.currentIndex);
                        deviceListPanel.isContentBusy();
                    }
                } else {
                    int nextIndex;
                    // Measured from the last update so that small jitter causes no redraw; the
                    // offsets themselves still use moveDelta from the start point.
                    float absMoveDelta = Math.abs(event.getX() - downX);
                    if (absMoveDelta < 1.0f)
                        return;
                    downX = event.getX();
                    // A leftward drag (negative delta) reveals the next image, a rightward one the
                    // previous image.
                    if (moveDelta < 0.0f) {
                        nextIndex = currentIndex + 1;
                    } else {
                        nextIndex = currentIndex - 1;
                    }
                    mainImageView.setVisibility(View.VISIBLE);
                    mainImageView.setHorizontalOffset(moveDelta);
                    // At the first or last image there is no neighbour, so only the main image
                    // moves.
                    if (nextIndex >= 0 && nextIndex < imageList.getCount()) {
                        ImageItem tmpImage = imageList.getImageAt(nextIndex);
                        if (tmpImage != null) {
                            // The shared cache is tried first. Decoding from the item is skipped
                            // in remote preview (launchMode 2), where a missing bitmap means no
                            // neighbour is shown.
                            Bitmap nextImage = imageCache.getBitmap(nextIndex);
                            if (nextImage == null && launchMode != 2) {
                                nextImage = tmpImage.getBitmap(false);
                            }
                            if (nextImage != null) {
                                if (!pagingStarted) {
                                    pagingStarted = true;
                                    // A recycled bitmap cannot be drawn, so in that case the
                                    // neighbour view is left as it was.
                                    if (!nextImage.isRecycled()) {
                                        nextImageView.setImageRotateBitmapResetBase(new RotateBitmap(nextImage, tmpImage.getRotation()), true);
                                    }
                                }
                                // The neighbour sits one view width plus a 30 px gap beside the
                                // main image. With a width of 720 and a drag of -200, newX is -200
                                // + 750 = 550, so it enters from the right; a drag of +200 gives
                                // 200 - 750 = -550, so it enters from the left.
                                int gap = nextImageView.getWidth() + 30;
                                float newX = 0.0f;
                                if (moveDelta < 0.0f) {
                                    newX = moveDelta + gap;
                                } else {
                                    newX = moveDelta + -gap;
                                }
                                nextImageView.setHorizontalOffset(newX);
                                nextImageView.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                }
            }
        }


        @Override
        public void onUp(MotionEvent event)
        {
            // The total horizontal travel of the gesture decides the outcome. The threshold is an
            // eighth of the view width, for example 90 px for a 720 px view.
            float deltaX = event.getX() - startX;
            int threshold = mainImageView.getWidth() / 8;
            if (!(mainImageView.getScale() > 1.0F)) {
                // In remote preview the views are not moved here; only the index change is posted,
                // and a drag below the threshold does nothing.
                if (ViewImage.this.launchMode == 2) {
                    if (deltaX < -threshold) {
                        int next = ViewImage.this.currentIndex + 1;
                        if (next >= 0 && next < ViewImage.this.imageList.getCount()) {
                            handler.sendMessage(ViewImage.this.handler.obtainMessage(2, next, 0));
                        }
                    } else if (deltaX > threshold) {
                        int previous = ViewImage.this.currentIndex - 1;
                        if (previous >= 0 && previous < ViewImage.this.imageList.getCount()) {
                            handler.sendMessage(ViewImage.this.handler.obtainMessage(2, previous, 0));
                        }
                    }
                } else {
                    Log.e("***", "deltaX=" + deltaX);
                    // A drag past -threshold goes to the next image and one past +threshold to the
                    // previous image, each only if that index exists in the list.
                    if (deltaX < -threshold) {
                        int next = ViewImage.this.currentIndex + 1;
                        if (next >= 0 && next < ViewImage.this.imageList.getCount()) {
                            // The main view is hidden and both offsets are cleared before the move
                            // is posted, so the new image is not drawn shifted.
                            mainImageView.setHorizontalOffset(0.0f);
                            mainImageView.setVisibility(View.INVISIBLE);
                            nextImageView.setHorizontalOffset(0.0f);
                            handler.sendMessage(handler.obtainMessage(2, next, 0));
                            return;
                        }
                    } else if (deltaX > threshold) {
                        int previous = ViewImage.this.currentIndex - 1;
                        if (previous >= 0 && previous < ViewImage.this.imageList.getCount()) {
                            mainImageView.setHorizontalOffset(0.0f);
                            mainImageView.setVisibility(View.INVISIBLE);
                            nextImageView.setHorizontalOffset(0.0f);
                            handler.sendMessage(handler.obtainMessage(2, previous, 0));
                            return;
                        }
                    }
                    // A short drag, or one at either end of the list, snaps both images back and
                    // hides the neighbour.
                    mainImageView.setHorizontalOffset(0.0f);
                    nextImageView.setHorizontalOffset(0.0f);
                    nextImageView.setVisibility(View.INVISIBLE);
                }
            }
        }
    };

    /**
     * Handles taps, double taps and panning; each callback returns false while the activity is
     * stopped (paused), leaving the event unhandled.
     */
    private class GestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onDoubleTap(MotionEvent event) {
            if (ViewImage.this.paused) {
                return false;
            }
            else {
                // A double tap toggles zoom: above 2x it returns to 1x, otherwise it zooms to 3x
                // around the tap point, so a double tap at 1.5x also zooms in.
                if (mainImageView.getScale() > 2.0F) {
                    mainImageView.zoomTo(1.0F);
                }
                else {
                    mainImageView.zoomToPoint(3.0F, event.getX(), event.getY());
                }
                return true;
            }
        }



        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            if (ViewImage.this.paused) {
                return false;
            }
            else {
                // Panning applies only when zoomed in, because at base scale horizontal moves are
                // paging handled by ImageSwipeListener; the event still counts as handled either
                // way.
                if (mainImageView.getScale() > 1.0F) {
                    mainImageView.panBy(-distanceX, -distanceY);
                }
                return true;
            }
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent event) {
            return !ViewImage.this.paused;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent event) {
            if (ViewImage.this.paused) {
                return false;
            }
            else {
                // A single tap leaves the slide show and returns to single-image view.
                setMode(1);
                return true;
            }
        }
    };

    /**
     * 1 for single-image view, 2 for the slide show; changed only through setMode, which keeps the
     * wake lock in step with it.
     */
    private int displayMode = 1;
    /**
     * 0 play-to, 1 view or media preview, 2 remote media preview, 3 started by a player command;
     * the isXxxAction predicates overwrite it whenever their action matches.
     */
    int launchMode = 1;
    /**
     * Uris from EXTRA_STREAM of a player launch intent.
     */
    private ArrayList<Parcelable> streamUris = null;
    /**
     * Receives external playback commands when the activity was started by a player launch intent;
     * released in onDestroy.
     */
    private PlaybackCommandReceiver remoteProxy = null;
    /**
     * Load session shared by displayImageAt and the slide show, and reset in onStop.
     */
    private final ImageLoadSession sessionHolder = new ImageLoadSession();

    private GalleryAdapter thumbnailAdapter;
    ImageLoader imageLoader;
    private PowerManager.WakeLock wakeLock;
    /**
     * Receives slide-show position updates; created once for the life of the activity.
     */
    private final PositionListener slideShowListener = new SlideShowPositionListener(this);
    private SharedPreferences preferences;
    private Intent launchIntent;


    private Resources resources;
    private String deviceId;
    private MagicDevice targetDevice;
    private ImageView targetDeviceIcon;
    private RelativeLayout rootLayout;
    private View playToContainer;
    DeviceListPanel deviceListPanel;
    private ImageButton devicePanelButton;
    private RelativeLayout devicePanelView;
    private ImageButton playButton;
    /**
     * Set in onCreate for play-to and preview intents so that the first onNewIntent skips its
     * player-launch branch; onNewIntent clears it afterwards.
     */
    private boolean intentHandled = false;
    /**
     * When true, any target is driven like a TV: by remote playlist index, and with the play/pause
     * button shown.
     */
    boolean forceRemote = false;
    /**
     * Uris from the remote preview store, used only for the thumbnail gallery in remote preview
     * mode.
     */
    private ImageList remoteImageList;
    private ImageButton playPauseButton;
    /**
     * Uri to reopen on the next onStart; it comes from the intent data, from saved state, or from
     * the image shown when onStop ran.
     */
    private Uri currentUri;


    /**
     * Bitmap cache shared by both image views and the slide show.
     */
    ImageCache imageCache;

    /**
     * Client for the remote device; it exists only after a play-to intent, so every remote call
     * assumes launchMode 0.
     */
    private RemotePlayer playToClient = null;
    ImageList imageList;

    /**
     * Preferences stored as strings are parsed here. "5" gives 5, while a missing key or text such
     * as "abc" gives defValue, and the unparsable case is also logged.
     */
    public static int getIntPreference(final SharedPreferences sharedPreferences, final String key, final int defValue) {
        final String value = sharedPreferences.getString(key, null);
        int returnValue = defValue;
        if (value != null) {
            try {
                returnValue = Integer.parseInt(value);
            } catch (NumberFormatException e) {
                Log.e("ViewImage", "couldn't parse preference: " + value, e);
            }
        }
        return returnValue;
    }

    /**
     * Lowercasing first makes folder paths that differ only in case hash to the same bucket id.
     */
    private int hashLowercase(String string) {
        return string.toLowerCase().hashCode();
    }

    /**
     * Resolves a resource id by name in this package, fetching the Resources object once and
     * keeping it; getIdentifier returns 0 when there is no such resource.
     */
    private int getResourceId(final String name, final String defType) {
        if (resources == null) {
            resources = getResources();
        }
        return resources.getIdentifier(name, defType, this.getPackageName());
    }

    private Uri resolveMediaUri(final ContentResolver cr, final Uri uri) {
        final String searchUri = uri.toString();
        if (searchUri.startsWith("file://")) {
            Uri resolvedUri = uri;
            final String selection = "_data=?";
            final String[] selectionArgs = {uri.getPath()};
            final String[] projection = {"_id", "_data"};

            Cursor cursor = null;
            try {
                cursor = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, selection, selectionArgs, null);
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        resolvedUri = Uri.parse(MediaStore.Images.Media.EXTERNAL_CONTENT_URI.toString() + "/" + cursor.getLong(0));
                        return resolvedUri;
                    }
                }
            } catch (Exception e) {
                Log.e("ViewImage", e.getMessage(), e);
            } finally {
                if (null != cursor) {
                    cursor.close();
                }
            }
            return resolvedUri;
        } else {
            return uri;
        }
    }

    /**
     * Builds a photo play request for deviceId that carries the uris plus a map from each uri to a
     * locally cached copy. A null or empty list, or an empty device id, throws
     * InvalidParameterException, so callers need a non-empty list and a device id.
     */
    private RemotePlayer.MediaRequest createInsertCommand(final List<Uri> mediaUris, final String deviceId) {
        if (mediaUris == null || mediaUris.size() <= 0 || TextUtils.isEmpty(deviceId)) {
            throw new InvalidParameterException();
        }
        final RemotePlayer.MediaRequest request = new RemotePlayer.MediaRequest("photo", deviceId, null);
        final ConcurrentHashMap<Uri, Uri> uriMap = new ConcurrentHashMap<Uri, Uri>();
        // map each uri to its cached local file, or to an empty uri if there is none
        for (final Uri uri : mediaUris) {
            final String path = CacheFiles.getCachedPath(null, CacheFiles.hashKey(uri.toString()), 1024);
            final Uri newUri = null != path ? new File(path).exists() ? Uri.parse("file://" + path) : Uri.parse("") : Uri.parse("");
            Log.i("MagicShow", "ImageView createInsertCommandObject         uri=" + uri + "   newUri=" + newUri);
            uriMap.put(uri, newUri);
        }
        // The request keeps the original uris; the map only adds the local substitutes.
        request.setUris(mediaUris);
        request.setUriMap(uriMap);
        return request;
    }

    /**
     * Reads the device id, the two connection tokens and the device type from the intent extras
     * into a PlayConfig. It then registers four listeners: command errors, progress reports,
     * playlist-insertion results and a notification listener with no behaviour of its own.
     */
    private RemotePlayer createPlayToClient(final Intent playToIntent, final String appId) {
        final String deviceId = playToIntent.getStringExtra("deviceId");
        final String deviceConnectionToken = playToIntent.getStringExtra("appliedToken");
        final String serviceConnectionToken = playToIntent.getStringExtra("issuedToken");
        final String deviceType = playToIntent.getStringExtra("type");
        final RemotePlayer.PlayConfig config = new RemotePlayer.PlayConfig(deviceId, deviceConnectionToken, serviceConnectionToken, deviceType);
        final RemotePlayer client = new RemotePlayer(this, config, appId);
        client.registerListener(new NotificationListener());
        client.registerListener(new CommandListener());
        client.registerListener(new RemotePlaybackListener());
        client.registerListener(new DeviceStateListener());
        return client;
    }

    /**
     * Describes the external-storage list for the folder of uri; when no bucket can be found, the
     * id passed is "-1".
     */
    private ImageManager.ImageListParam getImageListParam(final Uri uri) {
        ContentResolver cr = this.getContentResolver();
        final long currentMediaBucketId = getBucketId(cr, uri);
        return ImageManager.getImageListParam(ImageManager.DataLocation.EXTERNAL, 5, 2, String.valueOf(currentMediaBucketId));
    }

    /**
     * Returns every uri once, rotated so the current image comes first: with five images and
     * currentIndex 2 the order is 2, 3, 4, 0, 1. It serves as the playlist when the device panel
     * opens.
     */
    private ArrayList<Uri> collectOrderedUris(final ImageList imageList, final int currentIndex) {
        final ArrayList<Uri> mediaUris = new ArrayList<Uri>();
        for (int i = currentIndex; i < imageList.getCount(); i++) {
            mediaUris.add(imageList.getImageAt(i).getUri());
        }
        for (int i = 0; i < currentIndex; i++) {
            mediaUris.add(imageList.getImageAt(i).getUri());
        }
        return mediaUris;
    }

    /**
     * Creates the tap and swipe detectors in their fields, then installs on topView a root touch
     * listener built from this activity and an ImageTouchHandler.
     */
    private void setupTouchListeners(final View topView) {
        gestureDetector = new GestureDetector(this, new GestureListener());
        gestureHandler = new SwipeGestureDetector(new ImageSwipeListener());
        ImageTouchHandler touchListener = new ImageTouchHandler(this);
        topView.setOnTouchListener(new RootTouchListener(this, touchListener));
    }




    /**
     * Touch handling is the only setup done here.
     */
    private void setupViews(final View topView, final View imageView) {
        setupTouchListeners(topView);
    }

    /**
     * Picks the target icon by device type; a null device, or a type other than phone, pad, TV or
     * PC, leaves the icon as it was.
     */
    private void updatePlayToIcon(final MagicDevice device) {
        if (device != null) {
            final DeviceType deviceType = device.getType();
            if (deviceType == DeviceType.PHONE) {
                targetDeviceIcon.setImageResource(LocalPlayerResProxy.get_photo_drawable_msphoto_device_phone());
            } else if (deviceType == DeviceType.PAD) {
                targetDeviceIcon.setImageResource(LocalPlayerResProxy.get_photo_drawable_msphoto_device_pad());
            } else if (deviceType == DeviceType.TV) {
                targetDeviceIcon.setImageResource(LocalPlayerResProxy.get_photo_drawable_msphoto_device_tv());
            } else if (deviceType == DeviceType.PC) {
                targetDeviceIcon.setImageResource(LocalPlayerResProxy.get_photo_drawable_msphoto_devcie_pc());
            }
        }
    }

    /**
     * Shows the given bitmap in the main view, or the missing-image drawable when it is null; any
     * failure is only logged.
     */
    void showBitmap(RotateBitmap abitmap) {
        try {
            if (abitmap == null) {
                Drawable drawable = getResources().getDrawable(LocalPlayerResProxy.get_msplayer_drawable_msphoto_missing_image());
                abitmap = new RotateBitmap(((BitmapDrawable) drawable).getBitmap(), 0);
                mainImageView.setImageRotateBitmapResetBase(abitmap, false);
            } else {
                mainImageView.setImageRotateBitmapResetBase(abitmap, false);
            }

        } catch (Throwable t) {
            Log.e("***", "fail to decode thumb", t);
        }
    }

    /**
     * Returns the bucket id of the folder holding the image, or -1 if it cannot be found.
     */
    private long getBucketId(final ContentResolver cr, final Uri currentUri) {

        long mediaId = -1;
        if (currentUri.getScheme() != null && currentUri.getScheme().equals("file")) {
            if (currentUri.toString().startsWith("file://")) {
                final String currentDataString = currentUri.getPath();
                final String path = currentDataString.substring(0, currentDataString.lastIndexOf("/"));
                return hashLowercase(path);
            } else {
                // For a file uri without the double slash, the path is rebuilt from all segments
                // but the last: segments sdcard, DCIM and a.jpg give /sdcard/DCIM.
                String path = "/";
                final List<String> ls = currentUri.getPathSegments();
                int count = ls.size();
                int index = 0;
                while (index < count - 1) {
                    path += ls.get(index);
                    if (index != count - 2) {
                        path += "/";
                    }
                    index++;
                }
                return hashLowercase(path);
            }
        }

        Cursor cursor = null;
        try {
            // A content uri ends in a numeric id; parseId fails for any other form, and the catch
            // then leaves -1.
            long id = ContentUris.parseId(currentUri);
            // The bucket refers to the folder in which the image is located.
            cursor = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Images.ImageColumns.BUCKET_ID}, MediaStore.Images.ImageColumns._ID + "=" + id, null, null);

            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    mediaId = cursor.getLong(0);
                }
            }

        } catch (Exception e) {
            Log.e("ViewImage", e.getMessage(), e);
        } finally {
            if (null != cursor) {
                cursor.close();
                cursor = null;
            }
        }
        return mediaId;
    }

    /**
     * The sort preference maps "ascending" to sort type 1 and anything else, including the default
     * "descending", to 2.
     */
    private ImageList loadImageList(final Uri currentUri) {
        final String sortOrder = ViewImage.this.preferences.getString("pref_gallery_sort_key", "descending");
        final ImageList imageList;
        final int sortTpye = sortOrder.equals("ascending") ? 1 : 2;
        imageList = ImageManager.makeImageListForUri(this.getContentResolver(), currentUri, sortTpye);
        return imageList;
    }

    /**
     * Each isXxxAction predicate also stores its launch mode when it matches, so calling one has
     * side effects and the order of the calls decides launchMode.
     */
    private boolean isViewAction(final String action) {
        final boolean view = Intent.ACTION_VIEW.equals(action);
        if (view) {
            launchMode = 1;
        }
        return view;
    }

    /**
     * Builds imageList and finds currentIndex for the launching intent. It returns false, making
     * onStart finish, when the intent lacks what its branch needs or the image is not in the list.
     * The branches are tried in a fixed order, and each test sets launchMode when it matches.
     */
    private boolean initFromIntent(Uri uri) {
        ImageItem currentItem = null;
        Log.i("MagicShow", " ViewImage init                          action = " + launchIntent.getAction());
        if (isMediaPreviewAction(launchIntent.getAction())) {
            // show the panel to select device to playto
            devicePanelButton.setVisibility(View.VISIBLE);
            playButton.setVisibility(View.VISIBLE);
            this.devicePanelView.setVisibility(View.VISIBLE);
            // Preview mode removes the play-to banner from the layout entirely instead of only
            // hiding it.
            rootLayout.removeView(playToContainer);

            if (uri == null) {
                return false;
            }
            imageListParam = this.getListParamFromIntent();
            imageList = imageListParam == null ? loadImageList(uri) : ImageManager.makeImageList(this.getContentResolver(), imageListParam);
            currentItem = imageList.getImageForUri(resolveMediaUri(this.getContentResolver(), uri));
            if (currentItem != null) {
                this.deviceListPanel.setMediaUri(((MediaImage) currentItem).mediaUri);
            }
        } else if (PlaybackCommandReceiver.isLaunchPlayerIntent(launchIntent)) {
            rootLayout.removeView(playToContainer);
            if (!launchIntent.hasExtra(Intent.EXTRA_STREAM)) {
                return false;
            } else {
                streamUris = launchIntent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
                if (streamUris == null) {
                    return false;
                } else {
                    // Without intent data the first stream uri becomes the current one; with an
                    // empty stream list, uri stays null.
                    uri = uri != null ? uri : streamUris.iterator().hasNext() ? (Uri) streamUris.iterator().next() : uri;
                    imageList = new UriImageList(this, this.getContentResolver(), streamUris);
                    currentItem = imageList.getImageForUri(uri);
                    launchMode = 3;
                }
            }
        } else if (isPlayToAction(launchIntent.getAction())) {
            // targetDevice was looked up from the deviceId extra in onCreate or onNewIntent.
            updatePlayToIcon(targetDevice);
            playToContainer.setVisibility(View.VISIBLE);
            if (devicePanelView != null) {
                devicePanelView.setVisibility(View.GONE);
            }
            if (deviceListPanel != null) {
                deviceListPanel.clickHandle();
            }
            devicePanelButton.setVisibility(View.GONE);
            playButton.setVisibility(View.GONE);
            final List<Uri> imageUris = launchIntent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
            if (imageUris == null || imageUris.size() <= 0) {
                return false;
            }
            // The first EXTRA_STREAM uri is the fallback when the intent has no data.
            uri = uri != null ? uri : imageUris.get(0);
            // Unlike the preview and view branches, this one ignores the image_list extra; the
            // list is always the folder of the uri.
            imageListParam = this.getImageListParam(uri);
            imageList = imageListParam == null ? loadImageList(uri) : ImageManager.makeImageList(this.getContentResolver(), imageListParam);
            currentItem = imageList.getImageForUri(resolveMediaUri(this.getContentResolver(), uri));
        } else if (isViewAction(action)) {
            if (uri == null) {
                return false;
            }
            imageListParam = this.getListParamFromIntent();
            imageList = imageListParam == null ? loadImageList(uri) : ImageManager.makeImageList(this.getContentResolver(), imageListParam);
            currentItem = imageList.getImageForUri(resolveMediaUri(this.getContentResolver(), uri));
            launchMode = 1;
        } else if (isRemoteMediaPreviewAction(action)) {
            // Remote preview takes its lists from PreviewUriStore and its position from the index
            // extra. It returns before the shared lookup below, so currentIndex is the extra as
            // given and lastIndex is not updated.
            final int index = launchIntent.getIntExtra("index", 0);
            final ArrayList<String> imageUris = PreviewUriStore.getImageUris();
            final ArrayList<String> remoteImageUris = PreviewUriStore.getRemoteImageUris();
            currentIndex = index;
            final ArrayList<Parcelable> imageUrisParcels = new ArrayList<Parcelable>();
            for (final String image : imageUris) {
                imageUrisParcels.add(Uri.parse(image));
            }
            final ArrayList<Parcelable> remoteImageUrisParcels = new ArrayList<Parcelable>();
            for (final String image : remoteImageUris) {
                remoteImageUrisParcels.add(Uri.parse(image));
            }
            imageList = new UriImageList(this, this.getContentResolver(), imageUrisParcels);
            if (imageList.isEmpty()) {
                return false;
            }
            // remoteImageList only feeds the thumbnail gallery; paging and display use imageList.
            remoteImageList = new UriImageList(this, this.getContentResolver(), remoteImageUrisParcels);
            return true;
        } else {
            return false;
        }

        // Every branch except remote preview reaches this point; an image missing from its list
        // ends the activity.
        if (currentItem == null) {
            return false;
        }
        currentIndex = imageList.getImageIndex(currentItem);
        lastIndex = currentIndex;
        return true;
    }

    /**
     * With short-circuit evaluation, isMediaPreviewAction runs only when the play-to check fails,
     * and whichever one matches sets launchMode.
     */
    private boolean isPlayAction(final String action) {
        return isPlayToAction(action) || isMediaPreviewAction(action);
    }

    private boolean isPlayToAction(final String action) {
        final boolean chooser = "com.lenovo.ms.show.intent.action.PLAY_TO".equals(action) || "com.lenovo.ms.show.intent.action.NOTIFICATION_RESTORE_PLAY_TO".equals(action);
        if (chooser) {
            launchMode = 0;
        }
        return chooser;
    }

    private boolean isMediaPreviewAction(final String action) {
        final boolean preview = "com.lenovo.ms.player.intent.action.MEDIA_PREVIEW".equals(action);
        if (preview) {
            launchMode = 1;
        }
        return preview;
    }

    private boolean isRemoteMediaPreviewAction(final String action) {
        final boolean preview = "com.lenovo.ms.player.intent.action.REMOTE_MEDIA_PREVIEW".equals(action);
        if (preview) {
            launchMode = 2;
        }
        return preview;
    }

    /**
     * Clears the main view and hides the neighbour before showing the index, so no swipe offset or
     * stale bitmap stays visible; an out-of-range index is ignored.
     */
    final void resetToImage(int currentIndex) {
        if (currentIndex >= 0 && currentIndex < imageList.getCount()) {
            mainImageView.clear();
            mainImageView.setVisibility(View.VISIBLE);
            nextImageView.setVisibility(View.INVISIBLE);
            showImage(currentIndex);
        }
    }

    /**
     * Steps from the current image for Next and Previous commands. It is ignored for VIEW launches
     * and when the new index falls outside the list. In play-to mode the new image is also sent as
     * a one-image request and the slide is counted.
     */
    private void moveByOffset(final int offset) {
        // isViewAction sets launchMode to 1 when the action is VIEW.
        if (!isViewAction(action)) {
            final int newPos = currentIndex + offset;
            if (newPos >= 0 && newPos < imageList.getCount()) {
                showImage(newPos);

                if (launchMode == 0) {
                    MediaImage imageItem = (MediaImage) imageList.getImageAt(currentIndex);
                    final List<Uri> mediaUris = new ArrayList<Uri>(1);
                    mediaUris.add(imageItem.mediaUri);
                    final RemotePlayer.MediaRequest request = createInsertCommand(mediaUris, deviceId);
                    playToClient.play(request);
                    LpsReaper.getInstance().slidePhoto("preview");
                    UMengShowReaper.getInstance().slidePhoto(this, "preview");
                }
            }
        }
    }

    private ImageManager.ImageListParam getListParamFromIntent() {
        // the sender's list (GalleryPicker's "image_list"), else the folder of the image
        final ImageManager.ImageListParam param = launchIntent.getParcelableExtra("image_list");
        if (param != null) {
            return param;
        }
        final Uri uri = launchIntent.getData();
        return getImageListParam(uri);
    }

    /**
     * Returns null for an empty list or when no item exists at currentIndex.
     */
    private Uri getCurrentImageUri() {
        if (imageList.getCount() == 0) {
            return null;
        } else {
            final ImageItem image = imageList.getImageAt(currentIndex);
            return image == null ? null : image.getUri();
        }
    }

    private void initImageLoader() {
        imageLoader = new ImageLoader(getContentResolver());
    }


    /**
     * Both remote controls require playToClient, which exists only after a play-to intent.
     */
    final void pauseRemote() {
        playToClient.pause();
    }

    final void playRemote() {
        playToClient.resume();
    }

    /**
     * Called when a thumbnail is picked, and ignored while stopped. In play-to mode a TV or
     * forced-remote target is moved by playlist index; any other target gets a one-image request,
     * and the panel's uri follows the pick.
     */
    @Override
    public void onItemSelected(final int position) {
        if (!paused) {
            setMode(1);
            displayImageAt(position);
            if (launchMode == 0) {
                if (!forceRemote && targetDevice.getType() != DeviceType.TV) {
                    MediaImage imageItem = (MediaImage) imageList.getImageAt(currentIndex);
                    if (null != deviceListPanel) {
                        deviceListPanel.setMediaUri(imageItem.mediaUri);
                    }
                    final List<Uri> mediaUris = new ArrayList<Uri>(1);
                    mediaUris.add(imageItem.mediaUri);
                    final RemotePlayer.MediaRequest request = createInsertCommand(mediaUris, deviceId);
                    playToClient.play(request);
                } else {
                    // Converts a local position to the remote playlist index, which starts at
                    // albumOffset and wraps. With 10 images and albumOffset 3, position 5 gives 2,
                    // position 1 gives 10 - 3 + 1 = 8, and position 3 gives 0.
                    int remoteIndex = 0;
                    if (position > albumOffset) {
                        remoteIndex = position - albumOffset;
                    } else if (position < albumOffset) {
                        remoteIndex = imageList.getCount() - albumOffset + position;
                    }
                    playToClient.playAt(remoteIndex);
                }
                LpsReaper.getInstance().slidePhoto("preview");
                UMengShowReaper.getInstance().slidePhoto(this, "preview");
            }
        }
    }

    /**
     * Volume, mute and seek commands have no meaning for still images and are ignored.
     */
    @Override
    public void setMuted(boolean muted) {
    }

    @Override
    public void setVolume(int progress) {

    }

    @Override
    public void seekTo(int position) {
    }

    @Override
    public void playNext() {
        moveByOffset(1);
    }

    /**
     * play and resume both enter slide-show mode and start from the current image, while pause and
     * stop return to single-image view.
     */
    @Override
    public void play() {
        setMode(2);
        slideShowContainer.startSlideShow(currentIndex, true, slideShowListener);
    }

    @Override
    public void playPrevious() {
        moveByOffset(-1);
    }

    @Override
    public void pause() {
        setMode(1);

    }

    @Override
    public void resume() {
        setMode(2);
        slideShowContainer.startSlideShow(currentIndex, true, slideShowListener);
    }

    @Override
    public void stop() {
        setMode(1);
    }

    /**
     * Broadcasts the viewer state in reply to a status request: result 0, the current index, and
     * "stopped" in single-image view or "playing" in the slide show.
     */
    @Override
    public void reportStatus() {
        final Intent i = new Intent("com.lenovo.ms.renderserver.intent.action.command.results.STATUS");
        i.setType("image/*");
        i.putExtra("result", 0);
        i.putExtra("index", this.currentIndex);
        if (this.displayMode == 1) {
            i.putExtra("status", "stopped");
        } else {
            i.putExtra("status", "playing");
        }
        this.sendBroadcast(i);
    }

    /**
     * Applies a remote progress report. Only TV or forced-remote targets are followed, because
     * other devices are sent single images. The play/pause button reflects the reported status.
     */
    public void updateRemoteProgress(boolean finished, String status, int remoteIndex, int position, int volume, int mute, final int duration) {
        if (forceRemote || targetDevice.getType() == DeviceType.TV) {
            playbackState = status;
            if ("playing".equals(status)) {
                playPauseButton.setBackgroundResource(LocalPlayerResProxy.get_video_drawable_msvideo_icn_media_pause());
            } else {
                playPauseButton.setBackgroundResource(LocalPlayerResProxy.get_video_drawable_msvideo_icn_media_play());
            }
            int imageIndex = 0;
            if (imageList != null) {
                // Inverse of the remoteIndex sent in showImage: the remote index counts from
                // albumOffset and wraps once past the end. With 10 images, albumOffset 7 and
                // remoteIndex 5, the sum 12 gives 12 - 10 = 2.
                imageIndex = imageList.getCount() > albumOffset + remoteIndex ? albumOffset + remoteIndex : albumOffset + remoteIndex - imageList.getCount();
            } else {
                imageIndex = remoteIndex;
            }
            // Only a change of remote index moves the local view, so repeated reports for the
            // same slide do not reload it.
            if (remoteIndex != lastRemoteIndex) {
                displayImageAt(imageIndex);
                lastRemoteIndex = remoteIndex;
            }
        }
    }

    /**
     * Records a failed playlist insertion with both reapers; a successful one needs no action.
     */
    public class DeviceStateListener extends RemotePlayer.NullPlaybackListener {
        @Override
        public void onInsertPlayListResult(boolean finished) {
            if (!finished) {
                UMengShowReaper.getInstance().insertPlaylistFailed(ViewImage.this);
                LpsReaper.getInstance().insertPlaylistFailed();
            }
        }
    }

    /**
     * Error 4 shows dialog 6, which reports a failed remote command, and error 40 ends the
     * activity; other codes are ignored.
     */
    private class CommandListener extends RemotePlayer.NullIndexListener {
        @Override
        public void onPlayError(int errorCode) {
            switch (errorCode) {
                case 4:
                    showDialog(6);
                    break;
                case 40:
                    finish();
                    break;
                default:
                    break;
            }
        }
    }

    public class RemotePlaybackListener extends RemotePlayer.NullProgressListener {
        @Override
        public void onProgressChanged(boolean finished, String status, int remoteIndex, int position, int volume, int mute, final int duration) {
            updateRemoteProgress(finished, status, remoteIndex, position, volume, mute, duration);
        }
    }

    /**
     * Adds no behaviour beyond NullSessionListener.
     */
    private class NotificationListener extends RemotePlayer.NullSessionListener {

    }

    /**
     * Called when the remote side quits: shows the state-changed text, formatted with an empty
     * argument, and finishes the activity.
     */
    @Override
    public void quitPlaying() {
        Log.i("MagicShow", "ViewIMage                                      onRenderServerQuit");
        final String text = getResources().getString(
                LocalPlayerResProxy.get_playto_notification_state_version_changed(), "");
        Toast.makeText(getApplicationContext(), text, Toast.LENGTH_LONG).show();
        finish();

    }

    /**
     * currentIndex is set first so the remote branches below read the newly chosen image.
     */
    void showImage(final int focus) {
        this.currentIndex = focus;
        // In play-to mode the remote side follows each local selection. A TV or forced-remote
        // target is moved with playAt; any other device gets a one-image play request. The
        // image is then shown locally.
        if (launchMode == 0) {
            MediaImage imageItem = (MediaImage) imageList.getImageAt(currentIndex);
            if (forceRemote || targetDevice.getType() == DeviceType.TV) {
                int remoteIndex = 0;
                // Same wrapped distance as in onItemSelected. With 10 images, albumOffset 7 and
                // focus 1, remoteIndex is 4.
                if (focus > albumOffset) {
                    remoteIndex = focus - albumOffset;
                } else if (focus < albumOffset) {
                    remoteIndex = imageList.getCount() - albumOffset + focus;
                }
                // playbackState is filled by the first progress report. Until that report arrives,
                // no index is sent to the remote player.
                if (!TextUtils.isEmpty(playbackState)) {
                    playToClient.playAt(remoteIndex);
                }
            } else {
                if (null != deviceListPanel) {
                    deviceListPanel.setMediaUri(imageItem.mediaUri);
                }
                final List<Uri> mediaUrisList = new ArrayList<Uri>(1);
                mediaUrisList.add(imageItem.mediaUri);
                final RemotePlayer.MediaRequest request = createInsertCommand(mediaUrisList, deviceId);
                playToClient.play(request);
            }
            LpsReaper.getInstance().slidePhoto("preview");
            UMengShowReaper.getInstance().slidePhoto(this, "preview");
        }
        displayImageAt(currentIndex);
    }

    /**
     * While the activity is stopped, every touch is consumed without reaching the views.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        return paused ? true : super.dispatchTouchEvent(event);
    }

    /**
     * Switches between single-image view (1) and the slide show (2). A repeated mode returns at
     * once, so a second wake lock is never acquired. Leaving the slide show releases the lock and
     * stops the show with a callback.
     */
    void setMode(final int mode) {
        if (displayMode == mode) {
            return;
        }

        View slideShowView = slideShowContainer;
        View normalView = mainImageView;
        displayMode = mode;

        if (mode == 2) {
            // keep the screen on while the slide show runs
            wakeLock = ((PowerManager) getSystemService(POWER_SERVICE)).newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "ViewImage");
            wakeLock.acquire();
            slideShowView.setVisibility(View.VISIBLE);
            normalView.setVisibility(View.GONE);
            // Both still views are cleared while the slide show owns the screen.
            mainImageView.clear();
            nextImageView.clear();
            slideShowView.getRootView().requestLayout();
            slideShowContainer.prepare();

        } else {

            if (wakeLock != null) {
                if (wakeLock.isHeld()) {
                    wakeLock.release();
                }
                wakeLock = null;
            }

            slideShowView.setVisibility(View.GONE);
            normalView.setVisibility(View.VISIBLE);
            slideShowContainer.stopSlideShow(new SlideShowStopCallback(this));
        }
    }

    /**
     * Moves the selection and shows what is ready now: a cached bitmap appears at once with its
     * rotation, then imageLoader is asked for the image and reports through ImageLoadCallback.
     * With no cached bitmap the previous image stays until the load finishes, and with no loader
     * nothing more is requested.
     */
    void displayImageAt(final int currentIndex) {


        this.currentIndex = currentIndex;
        if (null != thumbnailAdapter) {
            thumbnailAdapter.selectAndScroll(currentIndex);
        }


        final Bitmap bitmap = imageCache.getBitmap(currentIndex);
        if (null != bitmap) {
            final ImageItem image = imageList.getImageAt(currentIndex);
            final RotateBitmap abitmap = new RotateBitmap(bitmap, image.getRotation());
            mainImageView.setImageRotateBitmapResetBase(abitmap, true);
        }
        final ImageLoadCallback loadCallback = new ImageLoadCallback(this);
        if (null != imageLoader) {
            imageLoader.loadImage(currentIndex, loadCallback, imageList, sessionHolder);
        }
    }

    /**
     * In play-to mode finish is requested before the default back handling runs.
     */
    @Override
    public void onBackPressed() {
        if (launchMode == 0) {
            finish();
        }
        super.onBackPressed();
    }

    /**
     * Builds the views in a fixed order: the layout first, then the two image views sharing one
     * cache, the slide show, the play-to banner and the buttons. A player launch intent starts
     * listening for commands. A play-to intent also creates the remote client and sends the first
     * playlist, so its EXTRA_STREAM must be a non-empty list.
     */
    @Override
    public void onCreate(final Bundle icicle) {
        super.onCreate(icicle);
        launchIntent = this.getIntent();
        action = launchIntent.getAction();

        preferences = PreferenceManager.getDefaultSharedPreferences(this);

        setDefaultKeyMode(DEFAULT_KEYS_SHORTCUT);

        this.setContentView(LocalPlayerResProxy.get_photo_layout_msphoto_viewimage());
        rootLayout = (RelativeLayout) findViewById(LocalPlayerResProxy.get_photo_id_msphoto_rootLayout());
        mainImageView = (ImageViewTouch) findViewById(LocalPlayerResProxy.get_photo_id_msphoto_image_view());
        mainImageView.setEnableTrackballScroll(true);

        // A cache of size 3, shared below by both image views and the slide show.
        imageCache = new ImageCache(3);

        mainImageView.setImageCache(imageCache);
        nextImageView = (ImageViewTouch) findViewById(LocalPlayerResProxy.get_photo_id_msphoto_image_next());
        nextImageView.setVisibility(View.INVISIBLE);
        nextImageView.setImageCache(imageCache);

        slideShowContainer = new SlideShowContainer(this, imageCache);
        
        rootLayout.addView(slideShowContainer);
        playToContainer = findViewById(LocalPlayerResProxy.get_photo_id_msphoto_playto_container());
        targetDeviceIcon = (ImageView) findViewById(LocalPlayerResProxy.get_photo_id_msphoto_playto_target_device_icon());
        initImageLoader();
        gallery = (Gallery) findViewById(LocalPlayerResProxy.get_photo_id_msphoto_gallery());
        {
            playPauseButton = (ImageButton) findViewById(LocalPlayerResProxy.get_slidshow_play_pause());
            playPauseButton.setOnClickListener(new PlayPauseClickListener(this));
            // Saved state wins over the intent data, so a recreated activity reopens at the image
            // it showed last.
            if (icicle != null) {
                currentUri = (Uri) icicle.getParcelable("uri");
            } else {
                final Uri uri = launchIntent.getData();
                currentUri = uri;
            }
        }
        setMode(1);
        setupViews(rootLayout, mainImageView);
        devicePanelButton = new ImageButton(this);
        devicePanelButton.setVisibility(View.GONE);
        devicePanelButton.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
        devicePanelButton.setBackgroundResource(LocalPlayerResProxy.get_msplayer_drawable_msplayer_show_devicelist_icon());
        rootLayout.addView(devicePanelButton);

        // The device button is centred at the bottom, 138 px up; the play button below is 65 px
        // square at the top right with 10 px margins.
        RelativeLayout.LayoutParams btnLayoutParams = (android.widget.RelativeLayout.LayoutParams) devicePanelButton.getLayoutParams();
        btnLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        btnLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        btnLayoutParams.bottomMargin = 138;
        devicePanelButton.setOnClickListener(new DevicePanelClickListener(this));

        devicePanelButton.setLayoutParams(btnLayoutParams);

        playButton = new ImageButton(this);
        playButton.setVisibility(View.GONE);
        playButton.setLayoutParams(new RelativeLayout.LayoutParams(65, 65));
        playButton.setBackgroundResource(LocalPlayerResProxy.get_video_drawable_msvideo_icn_media_play());
        rootLayout.addView(playButton);

        RelativeLayout.LayoutParams playBtnLayoutParams = (android.widget.RelativeLayout.LayoutParams) playButton.getLayoutParams();
        playBtnLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        playBtnLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
        playBtnLayoutParams.topMargin = 10;
        playBtnLayoutParams.rightMargin = 10;
        playButton.setOnClickListener(new PlayButtonClickListener(this));
        playButton.setLayoutParams(playBtnLayoutParams);

        Log.i("MagicShow", "VIewIMage onCreate                         action = " + action);
        // remoteProxy is released in onDestroy.
        if (PlaybackCommandReceiver.isLaunchPlayerIntent(launchIntent)) {
            remoteProxy = new PlaybackCommandReceiver(this, "image/*");
            remoteProxy.setListener(this);
            remoteProxy.startListening();
            launchMode = 3;
        }
        // These checks also set launchMode, to 0 for play-to or 1 for media preview.
        if (isPlayToAction(action) || isMediaPreviewAction(action)) {
            devicePanelView = (RelativeLayout) getLayoutInflater().inflate(LocalPlayerResProxy.get_msplayer_layout_msplayer_device_panel(), null);
            deviceListPanel = (DeviceListPanel) devicePanelView.getChildAt(0);
            if (deviceListPanel != null) {
                deviceListPanel.setMediaType("photo");
            }
            rootLayout.addView(devicePanelView);
            if (isPlayToAction(action)) {
                deviceId = launchIntent.getStringExtra("deviceId");
                targetDevice = DeviceRegistry.getInstance().getDevice(deviceId, MagicDevice.DeviceType.UNKNOWN);
                playToClient = createPlayToClient(launchIntent, ServiceManager.getAppId(2));
                // Kept so that remote playlist indexes can be converted to local ones.
                albumOffset = launchIntent.getIntExtra("indexInAlbum", 0);
                final List<Uri> mediaUris = launchIntent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
                final RemotePlayer.MediaRequest request = createInsertCommand(mediaUris, deviceId);
                playToClient.play(request);
                if (forceRemote || MagicDevice.DeviceType.TV == targetDevice.getType()) {

                    playPauseButton.setVisibility(View.VISIBLE);
                } else {
                    playPauseButton.setVisibility(View.GONE);
                }
            }
            // Tells the next onNewIntent to skip its player-launch branch.
            intentHandled = true;
        }
    }

    /**
     * Dialog 5 is a loading spinner whose text is looked up by name; dialog 6 reports a failed
     * remote command. Both use a ViewImageCancelListener on cancel.
     */
    @Override
    protected Dialog onCreateDialog(final int id, final Bundle args) {
        switch (id) {
            case 5:

                final ProgressDialog progressDialog = new ProgressDialog(this);
                progressDialog.setMessage(this.getResources().getString(getResourceId("remote_image_loading", "string")));
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.setOnCancelListener(new ViewImageCancelListener(this));
                return progressDialog;
            case 6:
                final AlertDialog dialog = new AlertDialog.Builder(this).setMessage(LocalPlayerResProxy.get_play_to_remote_max_failed_to_command())
                        .setPositiveButton(android.R.string.ok, new FailedDialogClickListener(this))
                        .setOnCancelListener(new ViewImageCancelListener(this)).create();
                return dialog;
            default:
                return super.onCreateDialog(id);
        }
    }

    /**
     * Releases the device panel, the remote client and the command receiver, and empties
     * PreviewUriStore so the remote preview lists do not outlive the viewer.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (deviceListPanel != null) {
            deviceListPanel.release();
        }
        if (playToClient != null) {
            playToClient.release();
            playToClient = null;
        }
        PreviewUriStore.clear();
        if (remoteProxy != null) {
            remoteProxy.release();
            remoteProxy = null;
        }
        Log.i("MagicShow", "VewImage                                     onDestroy");
    }

    /**
     * Every key first passes through the device panel's clickHandle.
     */
    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        if (null != deviceListPanel) {
            deviceListPanel.clickHandle();
        }
        if (launchMode != 2 && launchMode != 2 && 0 != 0) {
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Handles intents delivered to the running activity. A player launch intent, unless onCreate
     * has just handled one, swaps in the new stream. A play-to intent outside remote preview
     * rebuilds the remote client for the new device.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        launchIntent = intent;
        action = intent.getAction();
        Log.i("MagicShow", "ViewImage          onNewIntent " + action);
        if (!intentHandled && PlaybackCommandReceiver.isLaunchPlayerIntent(launchIntent)) {
            if (!launchIntent.hasExtra(Intent.EXTRA_STREAM)) {
                return;
            } else {

                streamUris = launchIntent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
                if (streamUris == null) {
                    return;
                } else {
                    this.imageCache.clear();
                    currentUri = launchIntent.getData();
                    // The intent data wins, then the first stream uri; uri is null when the stream
                    // list is empty.
                    Uri uri = currentUri != null ? currentUri : streamUris.iterator().hasNext() ? (Uri) streamUris.iterator().next() : null;
                    imageList = new UriImageList(this, this.getContentResolver(), streamUris);
                    ImageItem currentItem = imageList.getImageForUri(uri);
                    currentIndex = imageList.getImageIndex(currentItem);
                    lastIndex = currentIndex;
                    // After the index is found in the full stream list, imageList is replaced by a
                    // SingleImageList for the chosen uri, and the index is looked up again in it
                    // when the item was found.
                    SingleImageList imageListLoader = new SingleImageList(this, this.getContentResolver(), uri);
                    imageList = imageListLoader;
                    if (null != currentItem) {
                        currentIndex = imageList.getImageIndex(currentItem);
                    }

                    // Message 2 with arg1 0 is posted to the handler.
                    handler.sendMessage(handler.obtainMessage(2, 0, 0));

                    if (imageLoader == null) {
                        initImageLoader();
                    }
                    launchMode = 3;
                }
            }
        }
        // Cleared for every later intent, so only the first intent after onCreate is skipped.
        intentHandled = false;
        // A play-to intent re-targets the remote player unless the activity is in remote preview.
        // PLAY_TO sends a new playlist from EXTRA_STREAM; the restore action calls requestPlayList
        // instead.
        if (isPlayToAction(action) && launchMode != 2) {
            playToContainer.setVisibility(View.VISIBLE);
            if (devicePanelView != null) {
                devicePanelView.setVisibility(View.GONE);
            }
            if (deviceListPanel != null) {
                deviceListPanel.clickHandle();
            }
            devicePanelButton.setVisibility(View.GONE);
            playButton.setVisibility(View.GONE);

            deviceId = intent.getStringExtra("deviceId");
            targetDevice = DeviceRegistry.getInstance().getDevice(deviceId, MagicDevice.DeviceType.UNKNOWN);
            // The old client is released before a new one is made for the new device.
            if (playToClient != null) {
                playToClient.release();
            }
            playToClient = createPlayToClient(intent, ServiceManager.getAppId(2));
            updatePlayToIcon(targetDevice);

            if (forceRemote || MagicDevice.DeviceType.TV == targetDevice.getType()) {
                playPauseButton.setVisibility(View.VISIBLE);
            } else {
                playPauseButton.setVisibility(View.GONE);
            }
            if ("com.lenovo.ms.show.intent.action.PLAY_TO".equals(action)) {
                final List<Uri> mediaUris = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
                // Read from launchIntent, which was set to this same intent above.
                albumOffset = launchIntent.getIntExtra("indexInAlbum", 0);
                final RemotePlayer.MediaRequest request = createInsertCommand(mediaUris, deviceId);
                playToClient.play(request);

            } else if ("com.lenovo.ms.show.intent.action.NOTIFICATION_RESTORE_PLAY_TO".equals(action)) {
                playToClient.requestPlayList();
            }
        }
    }

    /**
     * Releases the wake lock as setMode does, so the screen is not held on while the activity is
     * not in front; the display mode itself is left for onStop to reset.
     */
    @Override
    public void onPause() {
        Log.i("DEBUG_TAG", "ViewImage          onPause ");
        super.onPause();
        if (null != wakeLock) {
            if (wakeLock.isHeld()) {
                wakeLock.release();
            }
            wakeLock = null;
        }

        LpsReaper.getInstance().pause(this);
        UMengShowReaper.getInstance().onPause(this);

    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }


    @Override
    public void onResume() {
        super.onResume();
        Log.i("MagicShow", "ViewImage          onResume ");

        LpsReaper.getInstance().resume(this);
        UMengShowReaper.getInstance().onResume(this);
    }

    /**
     * Saves the uri of the shown image, which onCreate restores as currentUri, and whether the
     * slide show was running.
     */
    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("uri", imageList.getImageAt(currentIndex).getUri());
        outState.putBoolean("slideshow", displayMode == 2);

    }

    /**
     * Rebuilds everything onStop tore down: the list via initFromIntent, the loader, the thumbnail
     * adapter and the slide-show sources, then shows currentIndex. A failed init or an empty list
     * finishes the activity.
     */
    @Override
    public void onStart() {
        super.onStart();
        paused = false;
        if (!initFromIntent(currentUri)) {

            finish();

        } else {

            int sizeNum = imageList.getCount();
            if (sizeNum == 0) {
                finish();
            } else {
                // Clamps an index past the end: with 5 images and currentIndex 7, index 4 is
                // shown.
                if (sizeNum <= currentIndex) {
                    currentIndex = sizeNum - 1;
                }
                if (imageLoader == null) {
                    initImageLoader();
                }
                // isPlayAction may also set launchMode, to 0 or 1.
                if (isPlayAction(launchIntent.getAction())) {
                    // init the gallery list scroller
                    thumbnailAdapter = new GalleryAdapter(imageList, this, gallery, currentIndex);
                    thumbnailAdapter.setListener(this);
                }
                // Remote preview replaces the adapter with one over remoteImageList, so its
                // thumbnails come from the remote uris.
                if (launchMode == 2) {
                    thumbnailAdapter = new GalleryAdapter(remoteImageList, this, gallery, currentIndex);
                    thumbnailAdapter.setListener(this);
                }
                if (null != slideShowContainer) {
                    slideShowContainer.setSources(imageLoader, sessionHolder, imageList);
                }
                if (displayMode == 2) {
                    if (null != slideShowContainer) {
                        slideShowContainer.startSlideShow(currentIndex, true, slideShowListener);
                    }
                } else {
                    showImage(currentIndex);
                }
                // In VIEW mode the play-to banner and the device panel are hidden; isViewAction
                // also sets launchMode to 1 here.
                if (isViewAction(action)) {
                    ViewImage.this.playToContainer.setVisibility(View.GONE);
                    if (devicePanelView != null) {
                        devicePanelView.setVisibility(View.GONE);
                    }
                    if (deviceListPanel != null) {
                        deviceListPanel.clickHandle();
                    }
                }
            }
        }
    }

    /**
     * Tears down everything onStart builds, in an order that keeps currentUri: the current image's
     * uri is read before the list is closed, and queued handler messages are removed so none
     * arrives for a closed list.
     */
    @Override
    public void onStop() {
        super.onStop();
        // paused makes touches and gestures ignored until the next onStart.
        paused = true;
        Log.i("MagicShow", "ViewImage          onStop ");
        if (remoteProxy != null) {
            remoteProxy.stopListening();
        }
        setMode(1);
        if (imageList != null) {
            currentUri = getCurrentImageUri();
            imageList.close();
            imageList = null;
        }
        slideShowContainer.stopSlideShow(null);

        if (imageLoader != null) {
            imageLoader.cancel();
            imageLoader.clear();
            imageLoader = null;
        }

        if (null != thumbnailAdapter) {
            thumbnailAdapter.release();
            thumbnailAdapter = null;
        }

        // Resets the load session shared with the slide show.
        sessionHolder.reset();

        handler.removeMessages(1);
        handler.removeMessages(2);
        devicePanelButton.setVisibility(View.GONE);
        playButton.setVisibility(View.GONE);
        mainImageView.clear();
        nextImageView.clear();
        imageCache.clear();
    }


    /**
     * True while the activity is stopped; checked by the gesture callbacks, onItemSelected and
     * dispatchTouchEvent.
     */
    boolean paused = true;

    static {
        // STEP_OFFSETS ends up as {0, 1, -1}.
        SINGLE_INT_BUFFER = new int[1];
        int[] array = new int[3];
        array[1] = 1;
        array[2] = -1;
        STEP_OFFSETS = array;
    }


}
