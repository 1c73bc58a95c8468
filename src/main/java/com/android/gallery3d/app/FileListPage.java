/*
 * Shows the entries of one file-system media set as a list of slots and opens the tapped entry. A
 * folder pushes another instance of this page for the sub-path, and a file goes to a video player,
 * music player, image viewer or generic viewing intent chosen by MIME type. onCreateState builds
 * the views, then loads the media set named by the "media-path" argument into a PhotoDataCache
 * that feeds the list. onStateResumed starts the cache and list paging and registers a
 * package-change receiver, and onResume stops them again. In selection mode, managed by
 * SelectionManager, a click toggles the item instead of opening it, and back leaves that mode
 * before leaving the page.
 */
package com.android.gallery3d.app;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.Toast;

import com.android.gallery3d.data.MediaItem;
import com.android.gallery3d.data.MediaPath;
import com.android.gallery3d.data.MediaSet;
import com.android.gallery3d.ui.ActionBarView;
import com.android.gallery3d.ui.EmptyStateView;
import com.android.gallery3d.ui.TileGridView;
import com.android.gallery3d.ui.GLView;
import com.android.gallery3d.ui.RenderLock;
import com.android.gallery3d.ui.SelectionManager;
import com.android.gallery3d.ui.SelectionRenderer;
import com.android.gallery3d.ui.TiledGridView;
import com.android.gallery3d.util.BackgroundTask;
import com.android.gallery3d.util.MediaUriHelper;
import com.android.gallery3d.util.Utils;
import com.lenovo.ms.LocalPlayerResProxy;
import com.lenovo.ms.player.music.NowPlayingActivity;
import com.lenovo.ms.player.video.MovieActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Random;

/**
 * Registers itself in initViews as the listener of its SelectionManager and of its TiledGridView.
 */
public class FileListPage extends ActivityState implements
        SelectionManager.SelectionManagerListener, TiledGridView.GridViewListener
{
    private static final String TAG = "FileListPage";
    /**
     * Created in loadMediaSet. Clicks, onResume and onStateResumed use it without a null check, so
     * it must exist before any of them runs; only onPause tolerates null.
     */
    private PhotoDataCache dataAdapter;
    /**
     * Holds the last slot index reported by a result with request code 1 or 2. It is only used to
     * scroll that slot into view.
     */
    private int currentIndex = 0;
    /**
     * True between onStateResumed and the next onResume. FileKeepScreenListener ignores load
     * completion while it is false.
     */
    private boolean resumed = false;
    /**
     * Built in onCreateState, registered with packageFilter in onStateResumed and unregistered in
     * onResume.
     */
    private BroadcastReceiver packageReceiver;
    private IntentFilter packageFilter;
    /**
     * Read from the "get-content" argument. When true, taps outside selection mode open nothing.
     */
    private boolean getContent;
    private BackgroundTask<?> loadTask;
    private MediaSet mediaSet;
    private MediaPath mediaPath;
    float thumbScale;
    private ProgressDialog progressDialog;
    private SelectionManager selectionManager;
    /**
     * Root view that becomes the content pane. The header, the slot list, the grid and the lazily
     * created empty view are all added to it as children.
     */
    private final GLView selectionListener = new MainGLView(this);
    SelectionRenderer selectionRenderer;
    TileGridView listView;

    TiledGridView gridView;
    ActionBarView headerView;
    EmptyStateView emptyView;

    /**
     * Must run before loadMediaSet and restoreCenter, because both use selectionManager and
     * listView.
     */
    private void initViews()
    {
        headerView = new ActionBarView((Context) mActivity);
        selectionListener.addComponent(headerView);

        selectionManager = new SelectionManager(mActivity, false);
        selectionManager.setListener(this);

        selectionRenderer = new SelectionRenderer((Context) mActivity, selectionManager);
        // The list draws its slots through selectionRenderer, so selection state from the manager
        // created above shows on the slots.
        listView = new TileGridView(mActivity, 480, 60, 0, 0, 0, false);
        listView.setSlotRenderer(selectionRenderer);
        selectionListener.addComponent(listView);
        listView.setListener(new FileSlotListener(this));

        // The grid is moved only through onScrolled, which forwards list scroll values to it.
        gridView = new TiledGridView((Context) mActivity, 100, 2);
        gridView.setListener(this);
        selectionListener.addComponent(gridView);
    }

    /**
     * Does nothing until showEmptyView has created the view at least once.
     */
    private void hideEmptyView()
    {
        if (emptyView != null)
        {
            emptyView.setVisibility(GLView.INVISIBLE);
        }
    }

    /**
     * Resolves the "media-path" string through the data manager and asserts the set is non-null
     * before it is shared with the selection manager, the cache and the list.
     */
    private void loadMediaSet(Bundle data)
    {
        mediaPath = MediaPath.fromString(data.getString("media-path"));
        mediaSet = mActivity.getDataManager().getMediaSet(mediaPath);
        Utils.assertTrueWithMessage(mediaSet != null, "MediaSet is null. Path = " + mediaPath);
        selectionManager.setSourceMediaSet(mediaSet);
        dataAdapter = new PhotoDataCache(mActivity, mediaSet);
        // Load callbacks reach FileKeepScreenListener until onPause clears the listener.
        dataAdapter.setLoadListener(new FileKeepScreenListener());
        listView.setDataSource(dataAdapter);
    }

    /**
     * Gives the list a new random layout. The center comes from the "set-center" int array, or is
     * null when data is null or lacks that key, and a fresh Random is made on each call.
     */
    private void restoreCenter(Bundle data)
    {
        RenderLock lock = RenderLock.from(mActivity);
        int[] center = data == null ? null : data.getIntArray("set-center");
        Random random = new Random();
        listView.setPositionProvider(new RandomSlotLayout(this, lock, center,
                random));
    }

    /**
     * Queries the media-store albums table for the album ID and reads projection column 2,
     * ALBUM_ART, from the first row. It returns "" when the cursor is null or has no rows, and may
     * return null when that row's art column is NULL. The cursor is closed whenever it is
     * non-null.
     */
    private String queryAlbumArt(int albumID)
    {
        ContentResolver cr = ((Context) mActivity).getContentResolver();
        Uri artUri = MediaUriHelper.resolve(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI);
        String selection = MediaStore.Audio.Albums._ID + "=" + "'" + albumID + "'";
        Cursor ugh = cr.query(artUri, new String[] { MediaStore.Audio.Albums._ID,
                MediaStore.Audio.Albums.ALBUM, MediaStore.Audio.Albums.ALBUM_ART }, selection, null, null);
        String mAlbumArt = "";
        if (ugh != null && ugh.moveToFirst())
        {
            mAlbumArt = ugh.getString(2);
            Log.d(TAG, "_____________________in FilePage getAlbumThumbFromId  mAlbumArt " + mAlbumArt);
        }
        if (ugh != null)
        {
            ugh.close();
        }
        return mAlbumArt;
    }

    /**
     * Creates the empty-state view on first use and adds it to the root only then; later calls
     * just make it visible again.
     */
    private void showEmptyView()
    {
        if (emptyView == null)
        {
            emptyView = new EmptyStateView(mActivity.getAndroidContext(),
                    3, false);
            selectionListener.addComponent(emptyView);
        }
        emptyView.setVisibility(GLView.VISIBLE);
    }

    /**
     * Swaps the list's position provider for CopySlotLayout. It runs after a request-code-2
     * result.
     */
    private void startSelectionMode()
    {
        RenderLock lock = RenderLock.from(mActivity);
        listView.setPositionProvider(new CopySlotLayout(this, lock));
    }

    /**
     * Taps on slots whose item the cache has not loaded are ignored. In selection mode a tap
     * toggles the item; otherwise, unless getContent is set, the item's key picks the action, and
     * a null key opens nothing.
     */
    public void onItemClick(int slotIndex)
    {
        MediaItem item = dataAdapter.getItem(slotIndex);
        if (item == null)
        {
            // Item not ready, ignore
            Log.w(TAG, "item not ready yet, ignore the click");
            return;
        }
        if (selectionManager.inSelectionMode())
        {
            // In selection mode, toggle selection of the item
            selectionManager.toggleSelection(item.getPath());
            listView.invalidate();
        }
        else
        {
            if (!getContent)
            {
                // the key holds the item's mime type, or "dir" for folders
                String type = item.getBitmapKey();
                if ("dir".equals(type))
                {
                    Bundle data = new Bundle();

                    // List positions are saved into the render lock before the child page is
                    // pushed. When that page returns with request code 3, onActivityResult
                    // rebuilds the layout.
                    listView.savePositions(RenderLock.from(mActivity));

                    // Detail key 200 is read as the entry's file-system path; a folder without it
                    // opens nothing. For example, "/sdcard/Music" becomes
                    // "/file_local/files/sdcard/Music".
                    Object opath = item.getDetails().getDetail(200);
                    if (opath != null)
                    {
                        String spath = opath.toString();
                        String newPath = "/file_local/files" + spath;
                        Log.e(TAG, "newPath=" + newPath);
                        data.putString("media-path", newPath);
                        // Request code 3 makes onActivityResult call restoreCenter(null) when the
                        // child page returns.
                        mActivity.getStateManager().startStateForResult(
                                FileListPage.class, 3,
                                data);
                    }
                }
                else if (type != null)
                {
                    Log.d(TAG, "__________________" + type);
                    // Video types go to MovieActivity as a one-entry playlist: a file URI in
                    // EXTRA_STREAM, the item's getFilePath value as the title, and index 0.
                    if (type.startsWith("video"))
                    {
                        Log.d(TAG, "_______video___________" + type);
                        // we save video file name
                        ArrayList<Uri> contentUri = new ArrayList<Uri>();

                        ArrayList<String> title = new ArrayList<String>();
                        // start activity
                        String path = item.getDetails().getDetail(200).toString();
                        Log.d(TAG, "_______videoPath___________" + path);

                        contentUri.add(Uri.fromFile(new File(path)));
                        title.add(item.getFilePath());

                        Intent mIntent = new Intent((Context) mActivity, MovieActivity.class);
                        mIntent.setAction("com.lenovo.ms.renderserver.intent.action.LaunchPlayer");
                        mIntent.putExtra("launchMode", "remoteview");
                        mIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, contentUri);
                        mIntent.putStringArrayListExtra("title", title);
                        mIntent.putExtra("index", 0);

                        mIntent.setType("video/*");

                        ((Context) mActivity).startActivity(mIntent);
                    }
                    else if (type.startsWith("audio") || "application/ogg".equals(type)
                            || "application/x-flac".equals(type))
                    {

                        // Audio types, plus the OGG and FLAC application types, go to
                        // NowPlayingActivity as a one-track list. The media store is searched for
                        // the row whose DATA column equals the path, and that row's album ID is
                        // used to look up album art.
                        Log.d(TAG, "_______audio___________" + type);
                        // we save music file name
                        ArrayList<String> contentUri = new ArrayList<String>();
                        ArrayList<String> title = new ArrayList<String>();
                        ArrayList<String> thumbUri = new ArrayList<String>();
                        Intent playerIntent = new Intent((Context) mActivity, NowPlayingActivity.class);

                        String path = item.getDetails().getDetail(200)
                                .toString();
                        Log.d(TAG, "_______audioPath___________" + path);
                        contentUri.add(path);
                        title.add(item.getFilePath());

                        Cursor result = null;
                        Log.d(TAG, "_____________________in NowPlayingActivity scan database   " + path);
                        ContentResolver cr = ((Context) mActivity).getContentResolver();
                        String whereClause = MediaStore.Audio.Media.DATA + "=?";
                        Log.d(TAG, "whereClause= " + whereClause);
                        String[] columns = new String[] { MediaStore.Audio.Media._ID,
                                MediaStore.Audio.Media.ALBUM_ID, MediaStore.Audio.Media.DATA };
                        try
                        {
                            // The path is passed as a selection argument, so DATA must match it
                            // exactly.
                            result = cr.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, columns,
                                    whereClause, new String[] { path }, null);

                            if (result != null)
                            {
                                if (result.moveToFirst())
                                {
                                    // Column 1 of the projection is ALBUM_ID.
                                    int mAlbumId = result.getInt(1);
                                    Log.d(TAG, "_____________________in FilePage scan database mAlbumId   "
                                            + mAlbumId);
                                    String mAlbumArt = queryAlbumArt(mAlbumId);
                                    // Album art is sent as a file URI string. An album without art
                                    // sends "" so thumbUri still has one entry; if no media-store
                                    // row matched, thumbUri is sent empty.
                                    if (mAlbumArt != null && mAlbumArt.length() > 0)
                                    {
                                        Uri uri = Uri.fromFile(new File(mAlbumArt));
                                        Log.d(TAG, "_____________________in FilePage scan database uri   "
                                                + uri);
                                        thumbUri.add(uri.toString());
                                    }
                                    else
                                    {
                                        thumbUri.add("");
                                    }
                                }
                                result.close();
                                result = null;
                            }
                        }
                        catch (Exception e)
                        {

                            // A failed lookup is only printed, and the player is still started
                            // with whatever lists were built.
                            e.printStackTrace();
                        }

                        playerIntent.putStringArrayListExtra("contentUri", contentUri);
                        playerIntent.putStringArrayListExtra("title", title);
                        playerIntent.putStringArrayListExtra("thumbUri", thumbUri);
                        playerIntent.putExtra("index", 0);

                        ((Context) mActivity).startActivity(playerIntent);
                    }
                    else if (type.startsWith("image"))
                    {
                        String path = item.getDetails().getDetail(200)
                                .toString();
                        Uri uri = Uri.parse("file://" + path);
                        Log.d(TAG, "_______imagePath___________" + path + " uri= " + uri);
                        // open the image in Gallery
                        if ("image/tiff".equals(type))
                        {
                            Log.d(TAG, "image/tiff " + type);
                            Toast.makeText((Context) mActivity, LocalPlayerResProxy.anyview_file_not_support(),
                                    Toast.LENGTH_SHORT).show();
                        }
                        else
                        {
                            Log.d(TAG, "not image/tiff " + type);
                            Intent imageIntent = new Intent(Intent.ACTION_VIEW);
                            imageIntent.setClassName(((Context) mActivity).getPackageName(),
                                    "com.android.gallery3d.app.Gallery");
                            imageIntent.setDataAndType(uri, "image/*");
                            ((Context) mActivity).startActivity(imageIntent);
                        }
                    }
                    else if ("application/vnd.android.package-archive".equals(type)
                            || "text/plain".equals(type))
                    {
                        // open package and text files with a viewer
                        String path = item.getDetails().getDetail(200)
                                .toString();
                        // Package archives and plain text open through whichever activity handles
                        // ACTION_VIEW for the exact MIME type. If none exists, a not-supported
                        // toast is shown; any other failure is only printed.
                        Uri uri = Uri.fromFile(new File(path));
                        Log.d(TAG, "_______otherPath___________" + path + " uri= " + uri);
                        try
                        {
                            Intent openfileIntent = new Intent(Intent.ACTION_VIEW);
                            openfileIntent.setDataAndType(uri, type);
                            ((Context) mActivity).startActivity(openfileIntent);
                        }
                        catch (ActivityNotFoundException e)
                        {
                            Log.d(TAG, "ActivityNotFoundException");
                            Toast.makeText((Context) mActivity, LocalPlayerResProxy.anyview_file_not_support(),
                                    Toast.LENGTH_SHORT).show();
                            e.printStackTrace();
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }

                    }
                    else
                    {
                        // Every other non-null type is tried the same way as package archives and
                        // text.
                        Log.d(TAG, "other file    " + type);
                        String path = item.getDetails().getDetail(200)
                                .toString();
                        Uri uri = Uri.fromFile(new File(path));
                        try
                        {
                            Intent openfileIntent = new Intent(Intent.ACTION_VIEW);
                            openfileIntent.setDataAndType(uri, type);
                            ((Context) mActivity).startActivity(openfileIntent);
                        }
                        catch (ActivityNotFoundException e)
                        {
                            Log.d(TAG, "ActivityNotFoundException");
                            Toast.makeText((Context) mActivity, LocalPlayerResProxy.anyview_file_not_support(),
                                    Toast.LENGTH_SHORT).show();
                            e.printStackTrace();
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }

                    }
                }

            }
        }

    }

    /**
     * Forwards the list's scroll offset and total to gridView.
     */
    public void onScrolled(int offset, int total)
    {
        gridView.scrollTo(offset, total);
    }

    /**
     * Codes 1 and 2 read "photo-index" and "index-hint" respectively, each defaulting to 0, and
     * scroll to that slot; code 2 also enters the copy layout. Both have no effect when data is
     * null. Code 3 comes from a child folder page and rebuilds the random layout with no saved
     * center. resultCode is never checked.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
            Intent data)
    {
        switch (requestCode)
        {
            case 1:
            {
                if (data != null)
                {
                    currentIndex = data.getIntExtra("photo-index", 0);
                    listView.makeSlotVisible(currentIndex);
                }
                break;
            }
            case 2:
            {
                if (data != null)
                {
                    currentIndex = data.getIntExtra("index-hint", 0);
                    listView.makeSlotVisible(currentIndex);

                    startSelectionMode();
                }
                break;
            }
            case 3:
            {
                restoreCenter(null);
                break;
            }
            default:
                break;
        }
    }

    /**
     * Order matters here: views are built first, then the media set that needs selectionManager
     * and listView, then the receiver and the layout. "auto-select-all" selects every item right
     * after creation.
     */
    @Override
    protected void onCreateState(Bundle data, Bundle storedState)
    {
        super.onCreateState(data, storedState);

        // Stores 0.3 meters converted to pixels in a package-visible field.
        thumbScale = Utils.metersToPixels(0.3f);

        initViews();

        loadMediaSet(data);

        getContent = data.getBoolean("get-content", false);

        // react to application package changes
        packageFilter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
        // Package added and replaced broadcasts carry a package: URI, so the filter needs the
        // "package" data scheme to match them at all.
        packageFilter.addAction(Intent.ACTION_PACKAGE_REPLACED);
        packageFilter.addDataScheme("package");
        packageReceiver = new MediaReceiver(this);

        restoreCenter(data);

        if (data.getBoolean("auto-select-all"))
        {
            selectionManager.selectAll();
        }
    }

    @Override
    public void onPathChanged(MediaPath path, boolean mapChangeTrigger)
    {
    }

    /**
     * Back first leaves selection mode. Only when not selecting does it save list positions and
     * hand off to the base class.
     */
    @Override
    protected void pushSelf()
    {
        if (selectionManager.inSelectionMode())
        {
            selectionManager.leaveSelectionMode();
        }
        else
        {
            listView.savePositions(RenderLock.from(mActivity));
            super.pushSelf();
        }
    }

    /**
     * Adds the slot's item to the selection and redraws the list; slots with no loaded item are
     * ignored.
     */
    public void onItemChanged(int slotIndex)
    {
        MediaItem item = dataAdapter.getItem(slotIndex);
        if (item != null)
        {
            selectionManager.selectItem(item.getPath());
            listView.invalidate();
        }

    }

    /**
     * Clearing the listener stops further load callbacks from reaching FileKeepScreenListener.
     */
    @Override
    protected void onPause()
    {
        if (dataAdapter != null)
        {
            dataAdapter.setLoadListener(null);
        }
        super.onPause();
    }

    @Override
    public void onActionModeChanged(int actionMode)
    {
    }

    /**
     * Clearing resumed makes onLoadFinished skip its work until onStateResumed sets it again.
     * unregisterReceiver throws IllegalArgumentException for a receiver that is not registered, so
     * this needs onStateResumed to have registered it first.
     */
    @Override
    protected void onResume()
    {
        resumed = false;

        mActivity.getAndroidContext().unregisterReceiver(packageReceiver);
        dataAdapter.stop();
        listView.stopPaging();

        // Any pending task is cancelled and waited for before its progress dialog, if present, is
        // dismissed and dropped.
        BackgroundTask<?> task = loadTask;
        if (task != null)
        {
            task.cancel();
            task.waitDone();

            if (progressDialog != null)
            {
                progressDialog.dismiss();
                progressDialog = null;
            }
        }

        super.onResume();
    }

    /**
     * Clears the whole selection, whatever slotIndex is, and redraws the list.
     */
    public void onItemDeselected(int slotIndex)
    {
        selectionManager.clearSelection();
        listView.invalidate();

    }

    /**
     * Passes true to Utils.postOnUiThread when a load starts. When a load finishes it passes
     * false, but only while resumed, then shows the empty view for a zero-size cache or hides it
     * otherwise.
     */
    private class FileKeepScreenListener implements LoadStateListener
    {
        @Override
        public void onLoadStarted()
        {
            Utils.postOnUiThread((Activity) mActivity, true);
        }

        @Override
        public void onLoadFinished()
        {
            if (resumed)
            {
                Utils.postOnUiThread((Activity) mActivity, false);

                if (dataAdapter.size() == 0)
                {
                    showEmptyView();
                }
                else
                {
                    hideEmptyView();
                }

            }
        }

    }

    /**
     * Sets resumed before starting the cache so completions from this start are handled. It then
     * installs the root view, registers the package receiver with its filter, and starts cache
     * loading and list paging.
     */
    @Override
    protected void onStateResumed()
    {
        super.onStateResumed();

        resumed = true;

        setContentPane(selectionListener);
        mActivity.getAndroidContext().registerReceiver(packageReceiver,
                packageFilter);
        dataAdapter.start();
        listView.startPaging();

    }
}
