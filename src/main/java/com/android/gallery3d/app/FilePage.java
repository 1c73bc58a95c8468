/*
 * Implements a file-browser page that shows one media set of files and directories in a tile grid,
 * with action, title, tab, empty-state, hint and loading views around it. onCreateState copies
 * device and server settings from GallerySettings, builds the views and binds a PhotoDataCache for
 * the bundle's "media-path" to the grid. onStateResumed pushes those settings to the data manager,
 * registers broadcast receivers and starts loading, and onResume unregisters the receivers, stops
 * loading and cancels any background task. Tapping a directory, or pressing back, switches to
 * another FilePage whose "media-path" is built from GallerySettings.isRemote() and the device id.
 * Tapping a file either offers an open-or-download dialog (remote) or launches a player or viewer
 * chosen by MIME type (local), and downloads go through DownloadManager into a folder under
 * external storage whose sub-path comes from SettingPrefs.
 */
package com.android.gallery3d.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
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
import android.os.Environment;
import android.os.Handler;
import android.os.StatFs;
import android.provider.MediaStore;
import android.util.Log;
import android.view.MotionEvent;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import com.android.gallery3d.data.GallerySettings;
import com.android.gallery3d.data.LocalFile;
import com.android.gallery3d.data.MediaItem;
import com.android.gallery3d.data.MediaPath;
import com.android.gallery3d.data.MediaSet;
import com.android.gallery3d.data.RemoteFileSet;
import com.android.gallery3d.settings.SettingPrefs;
import com.android.gallery3d.ui.ActionBarView;
import com.android.gallery3d.ui.EmptyStateView;
import com.android.gallery3d.ui.TileGridView;
import com.android.gallery3d.ui.GLView;
import com.android.gallery3d.ui.HintView;
import com.android.gallery3d.ui.LoadingView;
import com.android.gallery3d.ui.MediaTabBar;
import com.android.gallery3d.ui.RenderLock;
import com.android.gallery3d.ui.SelectionManager;
import com.android.gallery3d.ui.SelectionRenderer;
import com.android.gallery3d.ui.TiledGridView;
import com.android.gallery3d.ui.TitleBarView;
import com.android.gallery3d.util.BackgroundTask;
import com.android.gallery3d.util.MediaUriHelper;
import com.android.gallery3d.util.Utils;
import com.lenovo.leos.dc.portal.R;
import com.lenovo.ms.LocalPlayerResProxy;
import com.lenovo.ms.player.music.NowPlayingActivity;
import com.lenovo.ms.player.video.MovieActivity;
import com.lenovo.ms.reaper.LpsReaper;
import com.lenovo.ms.reaper.MagicViewReporter;

import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Random;

/**
 * Implements both listener interfaces, so initViews can register the page itself with the
 * selection manager and with the tiled grid.
 */
public class FilePage extends ActivityState implements SelectionManager.SelectionManagerListener, TiledGridView.GridViewListener
{
	private static final String LOG_TAG = "filePage";

	/**
	 * Snapshot of device and connection settings from GallerySettings, taken in onCreateState and
	 * again in onResume, and handed to the data manager on each onStateResumed together with the
	 * string fields below.
	 */
	private boolean trusted = false;
	private boolean syncFromCloud = false;
	private boolean online = false;
	/**
	 * Request codes checked in onActivityResult: 1 reads "photo-index", 2 reads "index-hint" and
	 * also resets the slot placer, and 3 rebuilds the jittered placer without a center.
	 */
	private static final int INTENT_RESULT_INDEX_HINT = 2;
	private static final int INTENT_RESULT_PHOTO_INDEX = 1;
	private static final int RESULT_FILE_INDEX_HINT = 3;

	ActionBarView actionBar;

	MediaTabBar tabBar;
	TitleBarView titleBar;
	EmptyStateView emptyView;
	LoadingView loadingView;
	HintView hintView;

	/**
	 * Root container. Every view built in initViews is added here, and so are the hint and empty
	 * views when they are recreated; onStateResumed sets it as the content pane.
	 */
	private final GLView rootView = new AlbumSetLayout(this);

	/**
	 * Loads the items of mediaSet for the grid. It is created in initFromBundle, started in
	 * onStateResumed and stopped in onResume, and getItem can return null for a slot that is not
	 * loaded yet.
	 */
	private PhotoDataCache pageAdapter;

	/**
	 * Slot index last reported back by a child activity, set only in onActivityResult.
	 */
	private int currentIndex = 0;

	TileGridView slotView;
	TiledGridView gridView;
	private SelectionManager selectionManager;

	private BroadcastReceiver mediaReceiver;
	/**
	 * True from onStateResumed until onResume clears it. PageListener ignores finish events while
	 * it is false.
	 */
	private boolean resumed = false;

	float pixelScale;

	private MediaSet mediaSet;

	/**
	 * Id of the latest download enqueued by the five-argument downloadFile; each call overwrites
	 * it. The query handed to DownloadProgressTask filters on it.
	 */
	long downloadId;
	/**
	 * Created lazily by showOpeningDialog and reused until hideOpeningDialog dismisses it and sets
	 * it back to null.
	 */
	ProgressDialog openingDialog;

	/**
	 * From the "get-content" extra. When true, taps outside selection mode do nothing.
	 */
	private boolean getContent;
	SelectionRenderer selectionRenderer;

	/**
	 * Task cancelled and waited on in onResume; progressDialog is dismissed there only if a task
	 * existed.
	 */
	private BackgroundTask<?> loader;
	private ProgressDialog progressDialog;

	/**
	 * String settings that go with the flags above, re-read in onResume and pushed to the data
	 * manager in onStateResumed.
	 */
	private String deviceId;
	private String alias;
	private String deviceType;
	private String token;
	private String serverUrl;
	private String downloadServerUrl;
	private String lenovoId;
	private BroadcastReceiver downloadReceiver;
	private IntentFilter receiverFilter;
	/**
	 * Path of the shown set. navigateUp compares it with the root path to decide whether back
	 * leaves the page or opens the parent directory.
	 */
	private MediaPath mediaSetPath;

	/**
	 * Built on the activity's root view. onResume and stopLoading both remove its pending message
	 * 10.
	 */
	Handler uiHandler;

	/**
	 * Path selection callbacks are ignored on this page.
	 */
	@Override
	public void onPathChanged(MediaPath path, boolean selected)
	{
	}

	@Override
	protected void onCreateState(Bundle data, Bundle storedState)
	{
		super.onCreateState(data, storedState);

		this.deviceId = GallerySettings.getDeviceId();
		this.alias = GallerySettings.getAlias();
		this.deviceType = GallerySettings.getDeviceType();
		this.trusted = GallerySettings.isTrusted();
		this.syncFromCloud = GallerySettings.isSyncFromCloud();
		this.online = GallerySettings.isOnline();
		this.token = GallerySettings.getToken();
		this.serverUrl = GallerySettings.getServerUrl();
		this.downloadServerUrl = GallerySettings.getDownloadServerUrl();
		this.lenovoId = GallerySettings.getLenovoId();

		this.pixelScale = Utils.metersToPixels(0.3F);

		// initViews must run before initFromBundle, because initFromBundle uses selectionManager,
		// slotView and titleBar; restoreFocus below also needs slotView.
		initViews();
		initFromBundle(data);

		this.getContent = data.getBoolean("get-content", false);

		// Matches package added and replaced broadcasts that have a "package" data scheme. It is
		// registered with downloadReceiver in onStateResumed and unregistered in onResume.
		this.receiverFilter = new IntentFilter("android.intent.action.PACKAGE_ADDED");
		this.receiverFilter.addAction("android.intent.action.PACKAGE_REPLACED");
		this.receiverFilter.addDataScheme("package");
		this.downloadReceiver = new NoOpReceiver(this);

		this.uiHandler = new MessageHandler(this, this.mActivity.getRootView());

		// Registered in onStateResumed for the three media-file actions (begin, end, failed) and
		// unregistered in onResume.
		this.mediaReceiver = new MediaFileReceiver(this);

		restoreFocus(data);

		// Selecting all works here only because initFromBundle has already given the selection
		// manager its source set.
		if (data.getBoolean("auto-select-all"))
			this.selectionManager.selectAll();
	}

	/**
	 * Gives the grid a JitteredSlotPlacer built from the render lock, a fresh Random and an
	 * optional center. The center is null when data is null or has no "set-center" array, as in
	 * the call for request code 3.
	 */
	private void restoreFocus(Bundle data)
	{
		RenderLock lock = RenderLock.from(this.mActivity);

		int[] center = data == null ? null : data.getIntArray("set-center");

		Random randomInstance = new Random();
		this.slotView.setPositionProvider(new JitteredSlotPlacer(this, lock, center, randomInstance));
	}

	@Override
	protected void onStateResumed()
	{
		super.onStateResumed();

		// Makes the shared data manager use the device settings captured for this page before any
		// loading starts below.
		this.mActivity.getDataManager().setCurrentDevice(this.deviceId, this.alias, this.deviceType,
				this.trusted, this.syncFromCloud, this.online, this.token, this.serverUrl,
				this.downloadServerUrl, this.lenovoId);

		IntentFilter filter = new IntentFilter();
		filter.addAction("com.lenovo.leos.dc.portal.intent.action.GET_MEDIA_FILE_BEGIN");
		filter.addAction("com.lenovo.leos.dc.portal.intent.action.GET_MEDIA_FILE_END");
		filter.addAction("com.lenovo.leos.dc.portal.intent.action.GET_MEDIA_FILE_FAILED");
		this.mActivity.getContext().registerReceiver(this.mediaReceiver, filter);
		this.resumed = true;

		// Receivers are registered before loading starts, so media-file broadcasts sent once
		// loading begins can reach mediaReceiver.
		setContentPane(this.rootView);

		this.mActivity.getContext().registerReceiver(this.downloadReceiver, this.receiverFilter);

		// Loading starts last. Finish events are acted on because resumed is already true at this
		// point.
		this.pageAdapter.start();
		this.slotView.startPaging();
	}

	public void onItemSelected(int index)
	{
		// A slot whose item has not loaded yet gives null, and the tap is dropped.
		MediaItem item = this.pageAdapter.getItem(index);
		if (item == null)
		{
			Log.w("filePage", "item not ready yet, ignore the click");
			return;
		}
		// Outside selection mode the tap opens the item; in selection mode the final else toggles
		// its selection instead.
		if (!this.selectionManager.inSelectionMode())
		{
			if (this.getContent)
			{
				return;
			}
			// getBitmapKey is used as the MIME type: "dir" marks a directory (the same value
			// getMimeType returns), other values are MIME strings, and it can be null, in which
			// case a local file tap does nothing.
			String mimeType = item.getBitmapKey();
			Object dirPath = null;
			if ("dir".equals(mimeType))
			{

				Bundle bundle = new Bundle();

				// Stores the grid's slot positions in the activity's render lock before the page
				// is replaced.
				this.slotView.savePositions(RenderLock.from(this.mActivity));
				// Detail 200 is used as the item's path, here and in each file branch below.
				dirPath = item.getDetails().getDetail(200);

				// Without a path detail the tap does nothing. Example: remote device id "abc" and
				// path "/docs" give "/file_remote/files/abc/docs"; locally "/sdcard/docs" gives
				// "/file_local/files/sdcard/docs".
				if (dirPath != null)
				{
					String newPath = null;
					if (GallerySettings.isRemote())
					{
						newPath = "/file_remote/files/" + GallerySettings.getDeviceId() + dirPath.toString();
					}
					else
					{
						newPath = "/file_local/files" + dirPath.toString();
					}
					Log.e("***", "newPath=" + newPath);
					bundle.putString("media-path", newPath);
					this.mActivity.getDetails().switchState(this, FilePage.class, bundle);
				}

			}
			else if (GallerySettings.isRemote())
			{
				// Remote files are not launched directly; the dialog offers open or download.
				showOpenOrDownloadDialog(item);
			}
			else if (mimeType != null)
			{
				Log.d(LOG_TAG, "__________________" + mimeType);
				// Local files are routed by MIME type: video goes to MovieActivity, audio plus ogg
				// and flac go to NowPlayingActivity, images other than TIFF go to this app's
				// Gallery, and anything else goes to an implicit ACTION_VIEW intent.
				if (mimeType.startsWith("video"))
				{
					Log.d(LOG_TAG, "_______video___________" + mimeType);
					// The player gets a playlist of one: a single file URI, a single title and
					// index 0.
					ArrayList<Uri> uris = new ArrayList<Uri>();
					ArrayList<String> titles = new ArrayList<String>();
					Intent intent = new Intent((Context) this.mActivity, MovieActivity.class);

					String filePath = item.getDetails().getDetail(200).toString();
					Log.d(LOG_TAG, "_______videoPath___________" + filePath);

					uris.add(Uri.fromFile(new File(filePath)));
					titles.add(item.getName());
					intent.setAction("com.lenovo.ms.renderserver.intent.action.LaunchPlayer");
					intent.putExtra("launchMode", "remoteview");
					intent.putParcelableArrayListExtra("android.intent.extra.STREAM", uris);
					intent.putStringArrayListExtra("title", titles);
					intent.putExtra("index", 0);
					intent.setType("video/*");
					((Context) this.mActivity).startActivity(intent);
				}
				else if ((mimeType.startsWith("audio")) || ("application/ogg".equals(mimeType))
						|| ("application/x-flac".equals(mimeType)))
				{
					Log.d(LOG_TAG, "_______audio___________" + mimeType);
					// The lists are sent as a one-entry playlist. thumbUris gets an entry only
					// when the audio store has a row for the file: the album art URI, or an empty
					// string when the album has none.
					ArrayList<String> contentUris = new ArrayList<String>();
					ArrayList<String> titles = new ArrayList<String>();
					ArrayList<String> thumbUris = new ArrayList<String>();
					Intent intent = new Intent((Context) this.mActivity, NowPlayingActivity.class);

					String filePath = item.getDetails().getDetail(200).toString();
					Log.d(LOG_TAG, "_______audioPath___________" + filePath);

					contentUris.add(filePath);
					titles.add(item.getName());

					Log.d(LOG_TAG, "_____________________in NowPlayingActivity scan database   " + filePath);

					ContentResolver resolver = ((Context) this.mActivity).getContentResolver();

					// the path is passed as a selection argument, not concatenated into the query
					String whereClause = "_data=?";
					Log.d(LOG_TAG, "whereClause= " + whereClause);
					String[] arrayOfString = { "_id", "album_id", "_data" };

					try
					{
						Cursor cursor = resolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, arrayOfString,
								whereClause, new String[] { filePath }, null);
						if (cursor != null)
						{
							if (cursor.moveToFirst())
							{
								// Column 1 of the projection is album_id.
								int albumid = cursor.getInt(1);

								Log.d(LOG_TAG, "_____________________in FilePage scan database mAlbumId   " + albumid);
								String mAlbumArt = getAlbumArtPath(albumid);
								if (mAlbumArt != null && mAlbumArt.length() > 0)
								{
									Uri uri = Uri.fromFile(new File(mAlbumArt));

									Log.d(LOG_TAG, "_____________________in FilePage scan database uri   " + uri);
									thumbUris.add(uri.toString());
								}
								else
								{
									thumbUris.add("");
								}
							}

							cursor.close();
						}
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}

					// The player is started even when the lookup threw or found no row; in that
					// case thumbUris is empty.
					intent.putStringArrayListExtra("contentUri", contentUris);
					intent.putStringArrayListExtra("title", titles);
					intent.putStringArrayListExtra("thumbUri", thumbUris);
					intent.putExtra("index", 0);

					((Context) this.mActivity).startActivity(intent);
				}
				else if (mimeType.startsWith("image"))
				{
					String filePath = item.getDetails().getDetail(200).toString();

					Uri uri = Uri.parse("file://" + filePath);

					Log.d(LOG_TAG, "_______imagePath___________" + filePath + " uri= " + uri);

					// 判断是不是tiff格式文件，start
					if ("image/tiff".equals(mimeType))
					{
						Log.d(LOG_TAG, "image/tiff " + mimeType);
						Toast.makeText((Context) this.mActivity,
								LocalPlayerResProxy.anyview_file_not_support(), Toast.LENGTH_SHORT).show();
					}
					else
					{
						Log.d(LOG_TAG, "not image/tiff " + mimeType);
						Intent intent = new Intent("android.intent.action.VIEW");
						intent.setClassName(((Context) this.mActivity).getPackageName(),
								"com.android.gallery3d.app.Gallery");

						intent.setDataAndType(uri, "image/*");
						((Context) this.mActivity).startActivity(intent);
					}
					// 判断是不是tiff格式文件，end
				}
				else if (("application/vnd.android.package-archive".equals(mimeType))
						|| ("text/plain".equals(mimeType)))
				{
					// APK and plain-text files go to any app that handles that exact MIME type.
					// When none does, a "not supported" toast is shown; other exceptions are only
					// printed.
					String filePath = item.getDetails().getDetail(200).toString();
					Uri uri = Uri.fromFile(new File(filePath));

					Log.d(LOG_TAG, "_______otherPath___________" + filePath + " uri= " + uri);
					try
					{
						Intent intent = new Intent("android.intent.action.VIEW");
						intent.setDataAndType(uri, mimeType);
						((Context) this.mActivity).startActivity(intent);
					}
					catch (ActivityNotFoundException e)
					{
						Log.d(LOG_TAG, "ActivityNotFoundException");
						Toast.makeText((Context) this.mActivity,
								LocalPlayerResProxy.anyview_file_not_support(), Toast.LENGTH_SHORT).show();
						e.printStackTrace();
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}
				else
				{

					// Every remaining MIME type takes the same route as the branch above.
					Log.d(LOG_TAG, "other file    " + mimeType);
					String filePath = item.getDetails().getDetail(200).toString();

					Uri uri = Uri.fromFile(new File(filePath));

					try
					{
						Intent intent = new Intent("android.intent.action.VIEW");
						intent.setDataAndType(uri, mimeType);
						((Context) this.mActivity).startActivity(intent);
					}
					catch (ActivityNotFoundException e)
					{
						Log.d(LOG_TAG, "ActivityNotFoundException");
						Toast.makeText((Context) this.mActivity,
								LocalPlayerResProxy.anyview_file_not_support(), Toast.LENGTH_SHORT).show();
						e.printStackTrace();
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}
			}
		}
		else
		{
			// In selection mode a tap toggles the item and redraws the grid instead of opening it.
			this.selectionManager.toggleSelection(item.getPath());
			this.slotView.invalidate();
		}
	}

	/**
	 * Any selection change clears the whole selection and redraws the grid; the index argument is
	 * not used.
	 */
	public void onSelectionChanged(int index)
	{
		this.selectionManager.clearSelection();
		this.slotView.invalidate();
	}

	public void scrollTo(int position, int total)
	{
		this.gridView.scrollTo(position, total);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		int index = 0;
		switch (requestCode)
		{
		// Both index cases fall back to slot 0 when the extra is missing. A null data intent
		// leaves currentIndex and the grid unchanged.
		case INTENT_RESULT_PHOTO_INDEX:
			if (data != null)
			{
				index = data.getIntExtra("photo-index", 0);
				this.currentIndex = index;
				this.slotView.makeSlotVisible(index);
			}
			break;
		case INTENT_RESULT_INDEX_HINT:
			if (data != null)
			{
				index = data.getIntExtra("index-hint", 0);
				this.currentIndex = index;

				this.slotView.makeSlotVisible(this.currentIndex);
				// Unlike request code 1, this case also replaces the placer with a
				// DefaultSlotPlacer.
				updateCenter();
			}
			break;
		case RESULT_FILE_INDEX_HINT:
			// restoreFocus(null) builds a placer with no center; execution then falls through to
			// default, which does nothing.
			restoreFocus(null);

		default:
			break;

		}
	}

	@Override
	protected void onPause()
	{
		// Detaching the load listener stops PageListener callbacks while the page is paused.
		if (this.pageAdapter != null)
			this.pageAdapter.setLoadListener(null);
		super.onPause();
	}

	@Override
	protected void onResume()
	{
		// Undoes onStateResumed and refreshes the settings snapshot. It has to follow
		// onStateResumed, because unregisterReceiver throws IllegalArgumentException for a
		// receiver that is not registered. resumed is cleared first, so a load finishing during
		// this teardown is ignored.
		this.resumed = false;

		this.mActivity.getContext().unregisterReceiver(this.downloadReceiver);

		this.pageAdapter.stop();
		this.slotView.stopPaging();

		this.deviceId = GallerySettings.getDeviceId();
		this.alias = GallerySettings.getAlias();
		this.deviceType = GallerySettings.getDeviceType();
		this.trusted = GallerySettings.isTrusted();
		this.syncFromCloud = GallerySettings.isSyncFromCloud();
		this.online = GallerySettings.isOnline();
		this.token = GallerySettings.getToken();
		this.serverUrl = GallerySettings.getServerUrl();
		this.downloadServerUrl = GallerySettings.getDownloadServerUrl();
		this.lenovoId = GallerySettings.getLenovoId();

		if (this.mediaReceiver != null)
			this.mActivity.getContext().unregisterReceiver(this.mediaReceiver);

		if (this.uiHandler != null)
			this.uiHandler.removeMessages(10);

		// The field is copied to a local first. waitDone blocks until the cancelled task has
		// stopped, and only then is its progress dialog dismissed and cleared.
		BackgroundTask<?> task = this.loader;
		if (task != null)
		{
			task.cancel();
			task.waitDone();
			if (this.progressDialog != null)
			{
				this.progressDialog.dismiss();
				this.progressDialog = null;
			}
		}
		super.onResume();
	}

	@Override
	protected void pushSelf()
	{
		// Back is handled in priority order: close the arc page, else leave selection mode, else
		// save slot positions and go up one directory.
		if (isArcPageShown())
		{
			hideArcPage();
			return;
		}
		if (this.selectionManager.inSelectionMode())
		{
			this.selectionManager.leaveSelectionMode();
			return;
		}
		this.slotView.savePositions(RenderLock.from(this.mActivity));
		navigateUp();
	}

	private void navigateUp()
	{
		// With no set or no path there is no parent to compute, so the page is simply left.
		if ((this.mediaSet == null) || (this.mediaSetPath == null))
		{
			super.pushSelf();
		}
		else
		{
			String rootPath = null;

			// The remote root is "/mnt/sdcard", or "/" when the device type is "pc" in any letter
			// case. Example: device "abc" of type "PC" gives "/file_remote/files/abc/".
			if (GallerySettings.isRemote())
			{
				String rootDir = "/mnt/sdcard";
				if ((GallerySettings.getDeviceType() != null)
						&& ("pc".equals(GallerySettings.getDeviceType().toLowerCase())))
					rootDir = "/";

				rootPath = "/file_remote/files/" + GallerySettings.getDeviceId() + rootDir;
			}
			else
			{
				// The local root is the external storage directory under "/file_local/files", e.g.
				// "/file_local/files/mnt/sdcard" when storage is "/mnt/sdcard".
				rootPath = "/file_local/files" + Environment.getExternalStorageDirectory().getAbsolutePath();
			}

			Log.e("***", "mMediaSetPath=" + this.mediaSetPath.toString());

			Log.e("***", "setPath=" + rootPath);

			// This is a plain string-prefix test. If the current path is the root, or any leading
			// part of it such as "/file_local/files/mnt", back leaves the page; deeper paths go to
			// the parent directory.
			if (rootPath.startsWith(this.mediaSetPath.toString()))
			{
				super.pushSelf();
			}
			else
			{
				String newPath = null;
				Bundle bundle = new Bundle();
				if (GallerySettings.isRemote())
				{
					// The cast assumes the set type matches isRemote(): RemoteFileSet when remote,
					// LocalFile when local. A mismatch throws ClassCastException.
					String tmpPath = ((RemoteFileSet) this.mediaSet).getParentName();

					// A null parent name also leaves the page. Otherwise the parent path gets the
					// same prefix that onItemSelected uses when it opens a directory.
					if (tmpPath == null)
					{
						super.pushSelf();
						return;
					}

					newPath = "/file_remote/files/" + GallerySettings.getDeviceId() + tmpPath;
				}
				else
				{
					String tmpPath = ((LocalFile) this.mediaSet).getParentName();

					if (tmpPath == null)
					{
						super.pushSelf();
						return;
					}
					newPath = "/file_local/files" + tmpPath;
				}
				Log.e("***", "HandleBackPressed newPath=" + newPath);
				bundle.putString("media-path", newPath);

				this.mActivity.getDetails().switchState(this, FilePage.class, bundle);
			}
		}
	}

	/**
	 * Replaces the current placer with a DefaultSlotPlacer, which is built without any center.
	 */
	private void updateCenter()
	{
		RenderLock lock = RenderLock.from(this.mActivity);

		this.slotView.setPositionProvider(new DefaultSlotPlacer(this, lock));
	}

	/**
	 * This method and isArcPageShown cast mActivity to Gallery, so the page must be hosted by that
	 * activity.
	 */
	private void hideArcPage()
	{
		((Gallery) this.mActivity).hideArcPage();
	}

	private boolean isArcPageShown()
	{
		return ((Gallery) this.mActivity).isArcPageShown();
	}

	/**
	 * Components are added to rootView in this order: action bar, slot grid, title bar, tab bar,
	 * empty view, hint view, loading view, tiled grid. The empty and hint views start hidden, and
	 * the selection manager is created before the SelectionRenderer that takes it.
	 */
	private void initViews()
	{
		this.actionBar = new ActionBarView((Context) this.mActivity);
		this.rootView.addComponent(this.actionBar);

		this.selectionManager = new SelectionManager(this.mActivity, false);
		this.selectionManager.setListener(this);

		this.selectionRenderer = new SelectionRenderer((Context) this.mActivity, selectionManager);

		this.slotView = new TileGridView(this.mActivity, 480, 60, 0, 0, 0, false);
		this.slotView.setSlotRenderer(this.selectionRenderer);

		this.rootView.addComponent(this.slotView);

		this.slotView.setListener(new ActivityGestureListener(this));

		this.titleBar = new TitleBarView((Context) this.mActivity);
		this.rootView.addComponent(this.titleBar);
		this.titleBar.setListener(new ModeChangeListener(this));

		this.tabBar = new MediaTabBar((Context) this.mActivity);
		this.tabBar.selectFile();
		this.rootView.addComponent(this.tabBar);
		this.tabBar.setListener(new MenuActionListener(this));

		this.emptyView = new EmptyStateView(this.mActivity.getContext(), 3, false);
		this.rootView.addComponent(this.emptyView);
		this.emptyView.hide();
		this.hintView = new HintView(this.mActivity.getContext());
		this.rootView.addComponent(this.hintView);

		this.hintView.hide();
		this.loadingView = new LoadingView((Context) this.mActivity);
		this.rootView.addComponent(this.loadingView);
		this.loadingView.setListener(new ReloadActionListener(this));

		this.gridView = new TiledGridView((Context) this.mActivity, 100, 2);
		this.gridView.setListener(this);
		this.rootView.addComponent(this.gridView);
	}

	private void initFromBundle(Bundle bundle)
	{
		// The bundle must carry "media-path"; the assertion fails when the data manager has no set
		// for that path.
		this.mediaSetPath = MediaPath.fromString(bundle.getString("media-path"));

		this.mediaSet = this.mActivity.getDataManager().getMediaSet(this.mediaSetPath);
		Utils.assertTrueWithMessage(this.mediaSet != null, "MediaSet is null. Path = " + this.mediaSetPath);
		this.selectionManager.setSourceMediaSet(this.mediaSet);
		this.pageAdapter = new PhotoDataCache(this.mActivity, this.mediaSet);
		this.pageAdapter.setLoadListener(new PageListener());

		this.slotView.setDataSource(this.pageAdapter);

		// Example: alias "Phone", a file title string of "Files" and set name "docs" give
		// "Phone>Files>docs". A null or empty set name drops the last part.
		String titleName = GallerySettings.getAlias() + ">"
				+ this.mActivity.getContext().getString(R.string.msview_titlebar_file_title);

		String strMediaSetName = this.mediaSet.getName();

		if ((strMediaSetName != null) && (strMediaSetName.length() > 0))
		{
			titleName = titleName + ">" + strMediaSetName;
		}

		this.titleBar.setTitle(titleName);
	}

	/**
	 * Only mode 2 (leaving selection mode) is handled; it redraws the whole page.
	 */
	@Override
	public void onActionModeChanged(int message)
	{
		switch (message)
		{
		case 2:

			this.rootView.invalidate();
			break;

		default:
			break;
		}
	}

	/**
	 * Receives adapter load events. Finish events are ignored while the page is not resumed. An
	 * empty result shows the empty-state view; otherwise hideEmptyView hides it.
	 */
	private class PageListener implements LoadStateListener
	{
		PageListener()
		{
		}

		@Override
		public void onLoadFinished()
		{
			if (!resumed)
				return;
			Utils.postOnUiThread((Activity) mActivity, false);
			if (pageAdapter.size() == 0)
				showEmptyView();
			else
				hideEmptyView();
		}

		@Override
		public void onLoadStarted()
		{
			Utils.postOnUiThread((Activity) mActivity, true);
		}
	}

	/**
	 * Download started at the user's request. Nothing happens if external storage is unmounted,
	 * removed or shared, if the folder can't be created, or if fileName would resolve outside it.
	 * Unlike the five-argument overload, this download is shown in notifications and the Downloads
	 * UI, and nothing watches its progress.
	 */
	public void downloadFile(String fileUrl, String fileName, long filesize)
	{
		if ((Environment.getExternalStorageState().equals("unmounted"))
				|| (Environment.getExternalStorageState().equals("removed"))
				|| (Environment.getExternalStorageState().equals("shared")))
		{
			return;
		}

		SettingPrefs settingPrefs = SettingPrefs.getInstance(this.mActivity.getContext());
		File directory = new File(Environment.getExternalStorageDirectory() + "/MagicShare/"
				+ settingPrefs.getDownloadSavePath());

		boolean isValidDir = true;
		if (!directory.exists())
		{
			if (!directory.mkdirs())
			{
				isValidDir = false;
			}
		}

		if (isValidDir && !isInsideDir(directory, fileName))
		{
			isValidDir = false;
		}

		if (isValidDir)
		{
			DownloadManager downloadManager = (DownloadManager) ((Activity) mActivity)
					.getSystemService("download");

			DownloadManager.Request request = new DownloadManager.Request(Uri.parse(fileUrl.replace("msdata",
					"http")));
			request.setAllowedNetworkTypes(3);
			request.setShowRunningNotification(true);
			request.setVisibleInDownloadsUi(true);
			request.setDescription(this.mActivity.getResources().getString(R.string.app_name_remoteview));

			// The file goes into the folder that was checked and created above. (A public
			// directory type of "" is refused since API 29.)
			request.setDestinationUri(Uri.fromFile(new File(directory, fileName)));
			downloadManager.enqueue(request);

			// Both usage reports are made as soon as the request is queued, not when the download
			// finishes.
			MagicViewReporter.getInstance().reportDownloadResource(this.mActivity.getContext(), "file", fileName,
					filesize);
			LpsReaper.getInstance().downloadResource("file", fileName, filesize);
		}
	}

	/**
	 * Returns the item's modified time in epoch milliseconds, used to stamp and recognize
	 * downloaded copies.
	 */
	long parseModifiedTime(MediaItem mediaItem)
	{
		long currentModifiyTime = 0;

		if (mediaItem != null)
		{
			Object object = mediaItem.getDetails().getDetail(3);

			Log.e("***", "time=" + object.toString());

			// Detail 3 is parsed as "yyyy-MM-dd HH:mm" text in the default time zone. Because only
			// minutes are parsed, the result is a multiple of 60000; a null item or unparseable
			// text gives 0.
			DateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			Date date;
			try
			{
				date = simpleDateFormat.parse(object.toString());
				currentModifiyTime = date.getTime();

				Log.e("***", "currentModifiyTime=" + currentModifiyTime);
			}
			catch (ParseException e)
			{
				currentModifiyTime = 0;
			}
		}

		return currentModifiyTime;
	}

	/**
	 * An earlier "open" download of the item is still there: DownloadProgressTask stamps the
	 * finished file with the item's modified time.
	 */
	boolean isDownloaded(MediaItem mediaItem)
	{
		File file = new File(getDownloadDir() + "/" + mediaItem.getFilePath());
		return file.isFile() && file.lastModified() == parseModifiedTime(mediaItem);
	}

	/**
	 * Returns the last path segment, e.g. "/a/b/song.mp3" gives "song.mp3", or null for a null
	 * path.
	 */
	private String getFileName(String path)
	{
		if (path == null)
		{
			return null;
		}

		String fileName = null;

		File file = new File(path);

		fileName = file.getName();

		return fileName;
	}

	/**
	 * Download for opening a remote file. It uses the same storage, folder and name checks as the
	 * three-argument overload, but is hidden from notifications and the Downloads UI, and a
	 * separate thread running DownloadProgressTask follows it with the destination path and
	 * dateModify.
	 */
	final void downloadFile(String downloadUrl, String fileNameWithExt, long filesize, String fullFilePath, final long dateModify)
	{
		if ((Environment.getExternalStorageState().equals("unmounted"))
				|| (Environment.getExternalStorageState().equals("removed"))
				|| (Environment.getExternalStorageState().equals("shared")))
		{
			return;
		}

		SettingPrefs settingPrefs = SettingPrefs.getInstance(this.mActivity.getContext());
		File destDir = new File(Environment.getExternalStorageDirectory() + "/MagicShare/"
				+ settingPrefs.getDownloadSavePath());

		boolean isValidDir = true;
		if (!destDir.exists())
		{
			if (!destDir.mkdirs())
			{
				isValidDir = false;
			}
		}

		if (isValidDir && !isInsideDir(destDir, fileNameWithExt))
		{
			isValidDir = false;
		}

		if (isValidDir)
		{
			// The destination below; the watcher thread gets this absolute path too.
			String downloadFilePath = destDir.getAbsolutePath() + "/" + fileNameWithExt;

			Log.e("***", "filePath=" + downloadFilePath);
			DownloadManager downloadManager = (DownloadManager) ((Activity) mActivity)
					.getSystemService("download");

			DownloadManager.Request request = new DownloadManager.Request(Uri.parse(downloadUrl.replace("msdata",
					"http")));
			request.setAllowedNetworkTypes(3);
			request.setShowRunningNotification(false);
			request.setVisibleInDownloadsUi(false);
			request.setDescription("AnyView_DownloadTmpFile");

			request.setDestinationUri(Uri.fromFile(new File(downloadFilePath)));

			// downloadId must be set before the query below, which filters on it.
			downloadId = downloadManager.enqueue(request);

			DownloadManager.Query query = new DownloadManager.Query();
			query.setFilterById(downloadId);

			Thread myThread = new Thread(new DownloadProgressTask(this, downloadManager, query,
					downloadFilePath, dateModify));
			myThread.start();

			MagicViewReporter.getInstance().reportDownloadResource(this.mActivity.getContext(), "file", fileNameWithExt,
					filesize);
			LpsReaper.getInstance().downloadResource("file", fileNameWithExt, filesize);
		}
	}

	/**
	 * Both paths are canonicalized, which resolves ".." and symbolic links, and the target must
	 * lie strictly below dir. Example: under "/s/M/d", "a.txt" passes, "../x" resolves to "/s/M/x"
	 * and fails, and "." resolves to dir itself and fails because of the separator suffix. A null
	 * name or an IOException also fails.
	 */
	private boolean isInsideDir(File dir, String name)
	{
		if (name == null)
		{
			return false;
		}
		try
		{
			String base = dir.getCanonicalPath();
			String target = new File(dir, name).getCanonicalPath();
			return target.startsWith(base + File.separator);
		}
		catch (IOException e)
		{
			return false;
		}
	}

	/**
	 * Free space is the number of available blocks times the block size on the external storage
	 * root, multiplied as longs, and the request must be strictly smaller. Example: 1000 blocks of
	 * 4096 bytes give 4,096,000 bytes, so a 4,096,000-byte file is refused. Unmounted storage
	 * returns false.
	 */
	boolean hasEnoughSpace(long fileSize)
	{
		Log.d(LOG_TAG, "requestSize = " + fileSize);
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
			return false;

		File sdcardDir = Environment.getExternalStorageDirectory();
		StatFs statFs = new StatFs(sdcardDir.getPath());

		long blocksize = statFs.getBlockSize();

		long availableBlocks = statFs.getAvailableBlocks();
		long availableBytes = availableBlocks * blocksize;

		Log.d(LOG_TAG, "availableSpace = " + availableBytes);
		if (fileSize >= availableBytes)
			return false;
		return true;
	}

	/**
	 * Looks up a resource id by name in this app's package; getIdentifier returns 0 for an unknown
	 * name.
	 */
	private int getResourceId(String name, String type)
	{
		return this.mActivity.getResources().getIdentifier(name, type,
				((Context) this.mActivity).getPackageName());
	}

	/**
	 * Only a rightward swipe of at least 100 px whose horizontal speed is more than twice its
	 * vertical speed opens the video page. Example: dx 150 with vx 900 and vy 300 opens it; vx 500
	 * with vy 300 does not. The method returns false in every case.
	 */
	public boolean onFling(MotionEvent from, MotionEvent to, float velocityX, float velocityY)
	{
		float x_dis = to.getX() - from.getX();

		if ((x_dis < 100.0f) || (Math.abs(velocityX) <= 2.0F * Math.abs(velocityY)))
			return false;

		openVideo();

		return false;
	}

	/**
	 * Directories give "dir". Files get a type from the lower-cased extension, or "file" when
	 * MimeTypeMap has none. A path that is neither a file nor a directory gives null.
	 */
	private String getMimeType(String path)
	{
		if (path == null)
		{
			return null;
		}

		String mimeType = null;
		File file = new File(path);
		if (file.isDirectory())
		{
			mimeType = "dir";
		}
		else if (file.isFile())
		{
			String name = file.getName();
			// The extension is everything after the last dot, or the whole name when there is no
			// dot. For example, "Song.MP3" is looked up as "mp3".
			String extension = name.substring(name.lastIndexOf('.') + 1);
			mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase());
			if (mimeType == null)
				mimeType = "file";
		}
		return mimeType;
	}

	/**
	 * Adds the item to the selection with selectItem rather than toggling it, then redraws.
	 * Unloaded slots are ignored.
	 */
	public void onItemClick(int index)
	{
		MediaItem item = this.pageAdapter.getItem(index);
		if (item != null)
		{
			this.selectionManager.selectItem(item.getPath());
			this.slotView.invalidate();
		}
	}

	/**
	 * The positive "open" button gets a DownloadConfirmListener and the neutral "download" button
	 * gets a DownloadStartListener, both bound to this item. No negative button is set.
	 */
	private void showOpenOrDownloadDialog(MediaItem mediaItem)
	{
		if (mediaItem == null)
		{
			return;
		}
		String fileName = this.mActivity.getResources().getString(R.string.msview_open_or_download_info)
				+ ":\n" + mediaItem.getName();
		AlertDialog.Builder dialog = new AlertDialog.Builder((Context) this.mActivity).setTitle(
				R.string.msview_open_or_download_confirm).setMessage(fileName);

		dialog.setPositiveButton(R.string.msview_open,
				new DownloadConfirmListener(this, mediaItem));
		dialog.setNeutralButton(R.string.msview_download,
				new DownloadStartListener(this, mediaItem));

		dialog.show();
	}

	/**
	 * Switches to VideoPage, using the device's remote video path with "media-hide" or the local
	 * video set. It then sends a "video" sync broadcast through Gallery and makes both usage
	 * reports.
	 */
	final void openVideo()
	{
		Bundle bundle = new Bundle();

		if (GallerySettings.isRemote())
		{
			bundle.putString("media-path", "/remote/video/" + GallerySettings.getDeviceId()
					+ "/0");
			bundle.putBoolean("media-hide", true);
		}
		else
		{
			bundle.putString("media-path", "/local/video/0");
		}

		this.mActivity.getDetails().switchState(this, VideoPage.class, bundle);

		((Gallery) this.mActivity).sendSyncBroadcast("video");

		MagicViewReporter.getInstance().reportBrowseType(this.mActivity.getContext(), "video");
		LpsReaper.getInstance().browseType("video");
	}

	/**
	 * Opens a local path by the type from getMimeType, using the same routing as the local branch
	 * of onItemSelected. The title comes from the file name, a null type returns without doing
	 * anything, and a "dir" type falls into the final implicit ACTION_VIEW branch.
	 */
	void openFile(String filePath)
	{
		if (filePath == null)
		{
			return;
		}

		String fileName = getFileName(filePath);

		String mimeType = getMimeType(filePath);
		if (mimeType == null)
		{
			return;
		}
		if (mimeType.startsWith("video"))
		{
			ArrayList<Uri> uris = new ArrayList<Uri>();
			ArrayList<String> titles = new ArrayList<String>();
			Intent intent = new Intent((Context) this.mActivity, MovieActivity.class);
			uris.add(Uri.fromFile(new File(filePath)));
			titles.add(fileName);
			intent.setAction("com.lenovo.ms.renderserver.intent.action.LaunchPlayer");
			intent.putExtra("launchMode", "remoteview");
			intent.putParcelableArrayListExtra("android.intent.extra.STREAM", uris);
			intent.putStringArrayListExtra("title", titles);
			intent.putExtra("index", 0);
			intent.setType("video/*");
			((Context) this.mActivity).startActivity(intent);
		}
		else if ((mimeType.startsWith("audio")) || ("application/ogg".equals(mimeType))
				|| ("application/x-flac".equals(mimeType)))
		{
			ArrayList<String> contentUris = new ArrayList<String>();
			ArrayList<String> titles = new ArrayList<String>();
			ArrayList<String> thumbUris = new ArrayList<String>();
			Intent intent = new Intent((Context) this.mActivity, NowPlayingActivity.class);
			contentUris.add(filePath);
			titles.add(fileName);

			ContentResolver resolver = ((Context) this.mActivity).getContentResolver();

			// the path is passed as a selection argument, not concatenated into the query
			String whereClause = "_data=?";
			String[] projection = { "_id", "album_id", "_data" };

			try
			{
				Cursor cursor = resolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection, whereClause,
						new String[] { filePath }, null);
				if (cursor != null)
				{
					if (cursor.moveToFirst())
					{
						int albumid = cursor.getInt(1);
						String mAlbumArt = getAlbumArtPath(albumid);
						if (mAlbumArt != null && mAlbumArt.length() > 0)
						{
							Uri uri = Uri.fromFile(new File(mAlbumArt));
							thumbUris.add(uri.toString());
						}
						else
						{
							thumbUris.add("");
						}
					}

					cursor.close();
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			intent.putStringArrayListExtra("contentUri", contentUris);
			intent.putStringArrayListExtra("title", titles);
			intent.putStringArrayListExtra("thumbUri", thumbUris);
			intent.putExtra("index", 0);
			((Context) this.mActivity).startActivity(intent);
		}
		else if (mimeType.startsWith("image"))
		{
			Uri uri = Uri.parse("file://" + filePath);
			if ("image/tiff".equals(mimeType))
			{
				Log.d(LOG_TAG, "image/tiff " + mimeType);
				Toast.makeText((Context) this.mActivity, LocalPlayerResProxy.anyview_file_not_support(),
						Toast.LENGTH_SHORT).show();
				return;
			}
			Log.d(LOG_TAG, "not image/tiff " + mimeType);
			Intent intent = new Intent("android.intent.action.VIEW");
			intent.setClassName(((Context) this.mActivity).getPackageName(),
					"com.android.gallery3d.app.Gallery");
			intent.setDataAndType(uri, "image/*");
			// Unlike the grid tap, this view request carries a "single" extra, and the TIFF case
			// above returns without launching anything.
			intent.putExtra("single", true);
			((Context) this.mActivity).startActivity(intent);
		}
		else if (("application/vnd.android.package-archive".equals(mimeType))
				|| ("text/plain".equals(mimeType)))
		{
			Uri uri = Uri.fromFile(new File(filePath));
			try
			{
				Intent intent = new Intent("android.intent.action.VIEW");
				intent.setDataAndType(uri, mimeType);
				((Context) this.mActivity).startActivity(intent);
			}
			catch (ActivityNotFoundException e)
			{
				Toast.makeText((Context) this.mActivity, LocalPlayerResProxy.anyview_file_not_support(),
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
			Uri uri = Uri.fromFile(new File(filePath));
			try
			{
				Intent intent = new Intent("android.intent.action.VIEW");
				intent.setDataAndType(uri, mimeType);
				((Context) this.mActivity).startActivity(intent);
			}
			catch (ActivityNotFoundException e)
			{
				Toast.makeText((Context) this.mActivity, LocalPlayerResProxy.anyview_file_not_support(),
						Toast.LENGTH_SHORT).show();
				e.printStackTrace();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	/**
	 * Only remote items that are not directories get this dialog. Its positive button is cancel
	 * (DismissClickListener2) and its neutral button is OK (ShareClickListener); all strings are
	 * looked up by name at run time.
	 */
	public void confirmDownload(int index)
	{
		MediaItem mediaItem = this.pageAdapter.getItem(index);

		if (mediaItem == null)
		{
			return;
		}

		String mime = mediaItem.getBitmapKey();
		if (("dir".equals(mime)) || (!GallerySettings.isRemote()))
			return;

		AlertDialog.Builder builder = new AlertDialog.Builder((Context) this.mActivity).setTitle(
				getResourceId("msview_download_acknowledgement", "string")).setMessage(
				this.mActivity.getResources().getText(getResourceId("msview_download_file_message", "string"))
						.toString()
						+ ":\n" + mediaItem.getName());

		builder.setPositiveButton(getResourceId("msview_button_cancel", "string"),
				new DismissClickListener2(this));
		builder.setNeutralButton(getResourceId("msview_button_OK", "string"),
				new ShareClickListener(this, mediaItem));
		builder.show();
	}

	/**
	 * Returns the album_art column (index 2) for the album, an empty string when no row matches,
	 * or the column value itself, which getString returns as null when it is empty. Example: album
	 * 7 is queried with the selection _id='7'.
	 */
	private String getAlbumArtPath(int albumId)
	{
		ContentResolver resolver = ((Context) this.mActivity).getContentResolver();
		Uri albumsUri = MediaUriHelper.resolve(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI);
		String selection = "_id='" + albumId + "'";
		Cursor cursor = resolver.query(albumsUri, new String[] { "_id", "album",
				"album_art" }, selection, null, null);
		String albumArt = "";
		if ((cursor != null) && (cursor.moveToFirst()))
		{
			albumArt = cursor.getString(2);
			Log.d("rrr", "_____________________in FilePage getAlbumThumbFromId  mAlbumArt " + albumArt);
		}
		if (cursor != null)
		{
			cursor.close();
		}
		return albumArt;
	}

	/**
	 * Builds the same folder path that both downloadFile overloads build: the external storage
	 * root, a fixed folder name and the SettingPrefs sub-path. isDownloaded looks for files here.
	 */
	final String getDownloadDir()
	{
		SettingPrefs settingPrefs = SettingPrefs.getInstance(this.mActivity.getContext());
		return Environment.getExternalStorageDirectory() + "/MagicShare/"
				+ settingPrefs.getDownloadSavePath();
	}

	final void hideOpeningDialog()
	{
		if (this.openingDialog != null)
		{
			this.openingDialog.dismiss();
			this.openingDialog = null;
		}
	}

	/**
	 * Touches outside the dialog are ignored, so only a cancel such as the back key runs
	 * DownloadCancelListener. Repeated calls reuse the same dialog.
	 */
	final void showOpeningDialog()
	{
		if (this.openingDialog == null)
		{
			this.openingDialog = new ProgressDialog((Activity) this.mActivity);
			this.openingDialog.setTitle("");
			this.openingDialog.setMessage(this.mActivity.getResources().getString(R.string.msview_opening));
			this.openingDialog.setCanceledOnTouchOutside(false);
			this.openingDialog.setOnCancelListener(new DownloadCancelListener(this));
		}
		this.openingDialog.show();
	}

	/**
	 * The title and the message use the same string. OK runs DialogCancelClickListener, and
	 * cancelling the dialog runs EmptyCancelListener.
	 */
	final void showDownloadFailed()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder((Activity) this.mActivity)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setTitle(R.string.msview_download_failed)
				.setMessage(R.string.msview_download_failed)
				.setNegativeButton(android.R.string.ok, new DialogCancelClickListener(this))
				.setOnCancelListener(new EmptyCancelListener(this));

		builder.show();
	}

	private void hideEmptyView()
	{
		if (this.emptyView != null)
		{
			this.emptyView.hide();
		}
	}

	/**
	 * The OK and Cancel buttons get separate listeners, DismissClickListener and
	 * CancelDialogListener.
	 */
	final void showNoSpaceDialog()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder((Context) this.mActivity).setTitle(
				R.string.insuficient_sd_space).setMessage(
				R.string.insuficient_sd_space_tip);

		builder.setPositiveButton(R.string.btn_ok, new DismissClickListener(this));

		builder.setNeutralButton(R.string.btn_cancel, new CancelDialogListener(this));

		builder.show();
	}

	/**
	 * Drops pending message 10, the same message onResume removes, and hides the hint view.
	 */
	final void stopLoading()
	{
		if (this.uiHandler != null)
			this.uiHandler.removeMessages(10);
		if (this.hintView != null)
			this.hintView.hide();
	}

	/**
	 * Opens the music album list. Remote paths are scoped to the device id and flagged
	 * "media-hide", as in openVideo and openPhoto.
	 */
	final void openMusic()
	{
		Bundle bundle = new Bundle();

		if (GallerySettings.isRemote())
		{
			bundle.putString("media-path", "/music_remote/audio/albums/"
					+ GallerySettings.getDeviceId());
			bundle.putBoolean("media-hide", true);
		}
		else
		{
			bundle.putString("media-path", "/music_local/audio/albums");
		}

		this.mActivity.getDetails().switchState(this, MusicAlbumSetPage.class, bundle);

		((Gallery) this.mActivity).sendSyncBroadcast("music");

		MagicViewReporter.getInstance().reportBrowseType(this.mActivity.getContext(), "music");
		LpsReaper.getInstance().browseType("music");
	}

	final void openSettings()
	{
		((Gallery) this.mActivity).openSettings();
	}

	final void showArcPage()
	{
		((Gallery) this.mActivity).showArcPage();
	}

	/**
	 * Recreates the view if it was cleared, then shows it; the same applies in showEmptyView.
	 */
	final void showHintView()
	{
		if (this.hintView == null)
		{
			this.hintView = new HintView(this.mActivity.getContext());
			this.rootView.addComponent(this.hintView);
		}
		this.hintView.show();
	}

	final void showEmptyView()
	{
		if (this.emptyView == null)
		{
			this.emptyView = new EmptyStateView(this.mActivity.getContext(), 3, false);
			this.rootView.addComponent(this.emptyView);
		}
		this.emptyView.show();
	}

	public void openPhoto()
	{
		Bundle bundle = new Bundle();

		if (GallerySettings.isRemote())
		{
			String mediaPath = "/remote/image/" + GallerySettings.getDeviceId();

			bundle.putString("media-path", mediaPath);
			bundle.putBoolean("media-hide", true);
		}
		else
		{
			// Locally the album page opens the data manager's getTopSetPath(5) set; remotely it
			// opens the device's image set.
			String mediaPath = this.mActivity.getDataManager().getTopSetPath(5);

			bundle.putString("media-path", mediaPath);
		}

		this.mActivity.getDetails().switchState(this, AlbumPage2.class, bundle);

		((Gallery) this.mActivity).sendSyncBroadcast("photo");

		MagicViewReporter.getInstance().reportBrowseType(this.mActivity.getContext(), "photo");
		LpsReaper.getInstance().browseType("photo");
	}
}
