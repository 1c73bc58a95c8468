/*
 * Shows the tracks of one music album as a list of slots under a title bar, and starts
 * NowPlayingActivity with the loaded tracks when playback is requested. onCreateState copies the
 * current device settings from GallerySettings, builds the views, then loads the media set named
 * by "media-path" into a PhotoDataCache. onStateResumed hands the copied settings to the data
 * manager before starting the cache and paging. onResume stops the cache and paging and re-reads
 * the settings. Back closes the arc page first, then selection mode, then the page itself.
 */
package com.android.gallery3d.app;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.android.gallery3d.data.LocalAudioTrack;
import com.android.gallery3d.data.MediaItem;
import com.android.gallery3d.data.MediaPath;
import com.android.gallery3d.data.GallerySettings;
import com.android.gallery3d.data.MediaSet;
import com.android.gallery3d.data.RemoteAudioTrack;
import com.android.gallery3d.ui.ActionBarView;
import com.android.gallery3d.ui.TileGridView;
import com.android.gallery3d.ui.GLView;
import com.android.gallery3d.ui.RenderLock;
import com.android.gallery3d.ui.SelectionManager;
import com.android.gallery3d.ui.SelectionRenderer;
import com.android.gallery3d.ui.TiledGridView;
import com.android.gallery3d.ui.TitleBarView;
import com.android.gallery3d.util.BackgroundTask;
import com.android.gallery3d.util.Utils;
import com.lenovo.leos.dc.portal.R;
import com.lenovo.ms.player.music.NowPlayingActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Random;

public class MusicAlbumPage extends ActivityState implements
        SelectionManager.SelectionManagerListener, TiledGridView.GridViewListener {
    private static final String TAG = "MusicAlbumPage";
    private PhotoDataCache dataAdapter;
    private IntentFilter packageFilter;
    private BroadcastReceiver packageReceiver;
    private MediaSet mediaSet;
    private MediaPath mediaPath;
    private int currentIndex = 0;
    private boolean online = false;

    /**
     * These device settings are copied from GallerySettings in onCreateState and again in
     * onResume, and are all passed together to setCurrentDevice in onStateResumed.
     */
    private String deviceId;
    private String alias;
    private String deviceType;
    private boolean trusted;
    private boolean syncFromCloud;
    private String token;
    private String serverUrl;
    private String downloadServerUrl;
    private String lenovoId;

    /**
     * True between onStateResumed and the next onResume. KeepScreenListener reports load
     * completion only while it is set.
     */
    private boolean resumed = false;
    private boolean getContent;
    private int pendingSelection = 0;
    private BackgroundTask<?> loadTask;
    float thumbScale;
    private ProgressDialog progressDialog;
    private SelectionManager selectionManager;
    /**
     * Root view installed as the content pane. The header, slot list, title bar and grid are all
     * added to it.
     */
    private final GLView selectionListener = new SelectionListener(
            this);
    SelectionRenderer selectionRenderer;
    TileGridView slotView;
    TiledGridView gridView;
    ActionBarView headerView;
    TitleBarView titleView;

    /**
     * Must run before loadMediaSet, which uses selectionManager, slotView and titleView.
     */
    private void initViews() {
        headerView = new ActionBarView((Context) mActivity);
        selectionListener.addComponent(headerView);

        selectionManager = new SelectionManager(mActivity, false);
        selectionManager.setListener(this);

        selectionRenderer = new SelectionRenderer((Context) mActivity, selectionManager);
        slotView = new TileGridView(mActivity, 480, 50, 0, 0, 0, false);
        slotView.setSlotRenderer(selectionRenderer);
        selectionListener.addComponent(slotView);
        slotView.setListener(new MusicSlotListener(this));

        titleView = new TitleBarView((Context) mActivity);
        selectionListener.addComponent(titleView);
        titleView.setListener(new TitleBarListener(this));

        gridView = new TiledGridView((Context) mActivity, 100, 2);
        gridView.setListener(this);
        selectionListener.addComponent(gridView);
    }

    /**
     * Builds the title from the alias, the music title string and the album name, joined by ">"; a
     * null or empty album name becomes the unknown-album string. For example, alias "Home" and
     * album "Blue" give "Home>" plus the music title plus ">Blue".
     */
    private void loadMediaSet(Bundle data) {
        mediaPath = MediaPath.fromString(data.getString("media-path"));
        mediaSet = mActivity.getDataManager().getMediaSet(mediaPath);
        Utils.assertTrueWithMessage(mediaSet != null, "MediaSet is null. Path = " + mediaPath);
        selectionManager.setSourceMediaSet(mediaSet);
        dataAdapter = new PhotoDataCache(mActivity, mediaSet);
        dataAdapter.setLoadListener(new KeepScreenListener());
        slotView.setDataSource(dataAdapter);

        String source = GallerySettings.getAlias() + ">"
                + mActivity.getAndroidContext().getString(R.string.msview_titlebar_music_title);
        String albumTitle = mediaSet.getName();
        if (albumTitle == null) {
            albumTitle = mActivity.getAndroidContext().getString(R.string.msview_music_unknown_album);
        }

        if (albumTitle.length() <= 0) {
            albumTitle = mActivity.getAndroidContext().getString(R.string.msview_music_unknown_album);
        }

        albumTitle = source + ">" + albumTitle;
        titleView.setTitle(albumTitle);
    }

    /**
     * Gives the slot list a new random layout. The center comes from "set-center", or is null when
     * data is null or lacks it, and a fresh Random is made on each call.
     */
    private void restoreCenter(Bundle data) {
        RenderLock lock = RenderLock.from(mActivity);
        int[] center = data == null ? null : data.getIntArray("set-center");
        Random random = new Random();
        slotView.setPositionProvider(new RandomSlotSource(this, lock, center,
                random));
    }

    /**
     * This method and the three arc-page helpers below cast the hosting activity to Gallery and
     * forward the call, so that activity must be a Gallery.
     */
    final void openSettings() {
        ((Gallery) mActivity).openSettings();
    }

    private boolean isArcPageShown() {
        return ((Gallery) mActivity).isArcPageShown();
    }

    final void showArcPage() {
        ((Gallery) mActivity).showArcPage();
    }

    private void hideArcPage() {
        ((Gallery) mActivity).hideArcPage();
    }

    /**
     * Replaces the slot positions with SlotSource. It runs after a request-code-2 result.
     */
    private void startSelectionMode() {
        RenderLock lock = RenderLock.from(mActivity);
        slotView.setPositionProvider(new SlotSource(this, lock));
    }

    /**
     * Sends every loaded item in the cache's start to end window, end excluded, as the playlist in
     * slot order. Unloaded slots are left out, and those before slotIndex are counted in skipped.
     */
    public void startPlayback(int slotIndex) {
        Intent playerIntent = new Intent((Context) mActivity, NowPlayingActivity.class);
        // we save music file name
        ArrayList<String> contentUri = new ArrayList<String>();
        ArrayList<String> title = new ArrayList<String>();
        ArrayList<String> thumbUri = new ArrayList<String>();

        int start = dataAdapter.getStart();
        int skipped = 0;

        // Remote mode sends each item's local file URI and expects every loaded item to be a
        // RemoteAudioTrack. Local mode sends the content URI and expects LocalAudioTrack.
        if (GallerySettings.isRemote()) {
            Log.d(TAG, "________________mAlbumDataAdapter.size()____________________" + dataAdapter.size());

            for (int i = start; i < dataAdapter.getEnd(); i++) {
                Log.d(TAG, "_____________________remote___________start____" + start);
                Log.d(TAG, "_____________________remote___________end____" + dataAdapter.getEnd());
                MediaItem item = dataAdapter.getItem(i);
                if (item != null) {
                    contentUri.add(item.getLocalFileUri().toString());
                    title.add(item.getFilePath());

                    // remote thumbnails are either web addresses or local file paths
                    String path = ((RemoteAudioTrack) item).getSourceUrl();
                    Log.d(TAG, "____________________________________" + path);
                    if (path != null) {
                        // Source URLs starting with "http" are sent unchanged. Any other URL is
                        // treated as a file path and turned into a file URI, and a null URL sends
                        // "" so all three lists keep the same length.
                        if (path.startsWith("http")) {
                            thumbUri.add(path);
                            Log.d(TAG, "_______________http_____________________" + path);
                        } else {
                            Uri uri = Uri.fromFile(new File(path));
                            Log.d(TAG, "________________/mnt___________________path = " + path + "  uri =  " + uri);
                            thumbUri.add(uri.toString());
                        }
                    } else {
                        thumbUri.add("");
                    }
                } else if (i < slotIndex) {
                    skipped++;
                }
            }

        } else {
            for (int i = start; i < dataAdapter.getEnd(); i++) {
                Log.d(TAG, "_____________________local___________start____" + start);
                Log.d(TAG, "_____________________local___________end____" + dataAdapter.getEnd());
                MediaItem item = dataAdapter.getItem(i);
                if (item != null) {
                    contentUri.add(item.getContentUri().toString());
                    title.add(item.getFilePath());

                    // A local track's source URL, when present, is sent as a file URI; otherwise
                    // "" keeps thumbUri aligned with contentUri.
                    if (((LocalAudioTrack) item).getSourceUrl() != null) {
                        thumbUri.add(Uri.fromFile(new File(((LocalAudioTrack) item).getSourceUrl())).toString());
                    } else {
                        thumbUri.add("");
                    }

                    Log.d(TAG, "_______________________thumblist_____________" + thumbUri.size());
                } else if (i < slotIndex) {
                    skipped++;
                }
            }
        }

        playerIntent.putStringArrayListExtra("contentUri", contentUri);
        playerIntent.putStringArrayListExtra("title", title);
        playerIntent.putStringArrayListExtra("thumbUri", thumbUri);
        // The index is relative to the sent lists, so unloaded slots before the tapped one are
        // subtracted. For example, start 20 and slotIndex 23 with none unloaded send index 3.
        playerIntent.putExtra("index", slotIndex - start - skipped);

        ((Context) mActivity).startActivity(playerIntent);

    }

    public void onItemSelected(int index) {
    }

    /**
     * Forwards the slot list's scroll offset and total to gridView.
     */
    public void onScrolled(int offset, int total) {
        gridView.scrollTo(offset, total);
    }

    /**
     * Codes 1 and 2 scroll to "photo-index" and "index-hint" respectively, each defaulting to 0,
     * and code 2 also switches to SlotSource; both have no effect when data is null. Code 3
     * rebuilds the random layout with no center.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
            Intent data) {
        switch (requestCode) {
            case 1: {
                if (data != null) {
                    currentIndex = data.getIntExtra("photo-index", 0);
                    slotView.makeSlotVisible(currentIndex);
                }
                break;
            }
            case 2: {
                if (data != null) {
                    currentIndex = data.getIntExtra("index-hint", 0);
                    slotView.makeSlotVisible(currentIndex);

                    startSelectionMode();
                }
                break;
            }
            case 3: {
                restoreCenter(null);
                break;
            }
            default:
                break;
        }
    }

    /**
     * Settings are copied before the views are built, and the views must exist before loadMediaSet
     * and restoreCenter run.
     */
    @Override
    protected void onCreateState(Bundle data, Bundle storedState) {
        super.onCreateState(data, storedState);

        deviceId = GallerySettings.getDeviceId();
        alias = GallerySettings.getAlias();
        deviceType = GallerySettings.getDeviceType();
        trusted = GallerySettings.isTrusted();
        syncFromCloud = GallerySettings.isSyncFromCloud();
        online = GallerySettings.isOnline();
        token = GallerySettings.getToken();
        serverUrl = GallerySettings.getServerUrl();
        downloadServerUrl = GallerySettings.getDownloadServerUrl();
        lenovoId = GallerySettings.getLenovoId();

        thumbScale = Utils.metersToPixels(0.3f);

        initViews();

        loadMediaSet(data);

        getContent = data.getBoolean("get-content", false);

        // react to application package changes
        packageFilter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
        packageFilter.addAction(Intent.ACTION_PACKAGE_REPLACED);
        packageFilter.addDataScheme("package");
        // Package added and replaced broadcasts carry a package: URI, so the "package" scheme is
        // needed for the filter to match them.
        packageReceiver = new ScreenReceiver(this);

        restoreCenter(data);

        if (data.getBoolean("auto-select-all")) {
            selectionManager.selectAll();
        }
    }

    @Override
    public void onPathChanged(MediaPath path, boolean mapChangeTrigger) {

    }

    /**
     * Back closes the arc page if it is shown, otherwise leaves selection mode, otherwise saves
     * slot positions and lets the base class handle it.
     */
    @Override
    protected void pushSelf() {
        if (isArcPageShown()) {
            hideArcPage();
        } else {
            if (selectionManager.inSelectionMode()) {
                selectionManager.leaveSelectionMode();
            } else {
                slotView.savePositions(RenderLock.from(mActivity));
                super.pushSelf();
            }
        }
    }

    /**
     * Adds the slot's item to the selection and redraws the list; slots with no loaded item are
     * ignored.
     */
    public void onItemChanged(int slotIndex) {
        MediaItem item = dataAdapter.getItem(slotIndex);
        if (item != null) {

            selectionManager.selectItem(item.getPath());
            slotView.invalidate();
        }

    }

    /**
     * Clearing the listener stops further load callbacks from reaching KeepScreenListener.
     */
    @Override
    protected void onPause() {
        if (dataAdapter != null) {
            dataAdapter.setLoadListener(null);
        }
        super.onPause();
    }

    /**
     * Only action mode 2 redraws the root view; other modes are ignored.
     */
    @Override
    public void onActionModeChanged(int actionMode) {
        switch (actionMode) {
            case 2:
                selectionListener.invalidate();
                break;
            default:
                break;
        }
    }

    /**
     * unregisterReceiver throws IllegalArgumentException for a receiver that is not registered, so
     * this needs onStateResumed to have run first. Re-reading the settings here means the next
     * onStateResumed sends current values.
     */
    @Override
    protected void onResume() {
        resumed = false;

        mActivity.getAndroidContext().unregisterReceiver(packageReceiver);
        dataAdapter.stop();
        slotView.stopPaging();

        deviceId = GallerySettings.getDeviceId();
        alias = GallerySettings.getAlias();
        deviceType = GallerySettings.getDeviceType();
        trusted = GallerySettings.isTrusted();
        syncFromCloud = GallerySettings.isSyncFromCloud();
        online = GallerySettings.isOnline();
        token = GallerySettings.getToken();
        serverUrl = GallerySettings.getServerUrl();
        downloadServerUrl = GallerySettings.getDownloadServerUrl();
        lenovoId = GallerySettings.getLenovoId();

        // Any pending task is cancelled and waited for before its progress dialog, if present, is
        // dismissed.
        BackgroundTask<?> task = loadTask;
        if (task != null) {
            task.cancel();
            task.waitDone();

            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }
        }

        super.onResume();
    }

    /**
     * Clears the whole selection, whatever slotIndex is, and redraws the list.
     */
    public void onItemDeselected(int slotIndex) {
        selectionManager.clearSelection();
        slotView.invalidate();

    }

    /**
     * Passes true to Utils.postOnUiThread when a load starts, and false when it finishes, the
     * latter only while resumed.
     */
    private class KeepScreenListener implements LoadStateListener {
        @Override
        public void onLoadStarted() {
            Utils.postOnUiThread((Activity) mActivity, true);
        }

        @Override
        public void onLoadFinished() {
            if (resumed) {
                Utils.postOnUiThread((Activity) mActivity, false);
            }
        }

    }

    /**
     * The data manager gets this page's copied device settings before resumed is set and before
     * the cache starts loading.
     */
    @Override
    protected void onStateResumed() {
        super.onStateResumed();

        mActivity.getDataManager().setCurrentDevice(deviceId, alias, deviceType,
                trusted, syncFromCloud, online, token,
                serverUrl, downloadServerUrl, lenovoId);

        resumed = true;

        setContentPane(selectionListener);
        mActivity.getAndroidContext().registerReceiver(packageReceiver,
                packageFilter);
        dataAdapter.start();
        slotView.startPaging();

    }

}
