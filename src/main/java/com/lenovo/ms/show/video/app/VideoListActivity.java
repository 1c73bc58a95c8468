/*
 * Shows the device's videos in a grid and plays them, and loads thumbnails on a separate thread.
 * onCreate starts a load thread that fills videoList, and messages to messageHandler then drive
 * the UI. It also starts LoaderThread, which polls until the grid exists and then walks the
 * adapter's holders to load thumbnails. Scroll callbacks pause and restart that walk through
 * scrollState. Media mount and scan events and MediaStore changes trigger reloads and dialogs, and
 * onDestroy sets the flags that end both threads. Dialog ids: 0 is the loading progress dialog, 1
 * is the scan progress dialog with cancel, and 4 is the shared-storage alert.
 */
package com.lenovo.ms.show.video.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.ContentObserver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.widget.AbsListView;
import android.widget.ImageButton;
import android.widget.Toast;

import com.lenovo.leos.dc.portal.R;
import com.lenovo.ms.account.SlideAnimationUtils;
import com.lenovo.ms.player.video.MovieActivity;
import com.lenovo.ms.reaper.LpsReaper;
import com.lenovo.ms.reaper.UMengShowReaper;
import com.lenovo.ms.show.ui.DeviceListPopup;
import com.lenovo.ms.show.util.ShortCutView;
import com.lenovo.ms.show.video.media.VideoItem;
import com.lenovo.ms.show.video.media.VideoQuery;
import com.lenovo.ms.show.video.ui.GridListItemView;
import com.lenovo.ms.show.video.util.MediaMonitor;
import com.lenovo.ms.show.video.util.VideoUtils;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

public final class VideoListActivity extends Activity implements
		View.OnTouchListener, AbsListView.OnScrollListener, ShortCutView.DismissListener {

	/**
	 * Values shared by loadState and loaderState: DATA_LOADING means work is in progress and
	 * DATA_LOAD means stop.
	 */
	private static final int DATA_LOAD = 2;
	private static final int DATA_LOADING = 0;
	
	/**
	 * onDestroy sets this to DATA_LOAD, which tells MediaEventReceiver to ignore scan events. An
	 * eject triggers rescan only while it equals 1.
	 */
	int loadState = DATA_LOADING;
	
	private VideoGridView gridView;
	private int savedPosition = 0;
	private boolean ejected;
	boolean scanFinished;
	private boolean scanDialogShown = false;
	private volatile boolean destroyed;
	private List<VideoItem> videoList = null;
	private List<VideoItem> shownVideos = null;
	VideoItemAdapter adapter;
	private int screenHeight;
	private int screenWidth;
	/**
	 * Signal from the UI thread to LoaderThread: 1 means the user is scrolling, so pause, and 2
	 * means settled or rebuilt, so restart the pass. The loader resets it to 0 once it has acted.
	 */
	private volatile int scrollState;
	/**
	 * LoaderThread's own state: 0 loads visible thumbnails, 1 waits for scrolling to settle, and
	 * DATA_LOAD ends the thread.
	 */
	private int loaderState;
	private VideoQuery repository = null;
	private Bitmap defaultThumbnail;
	private Display display;
	private View emptyView;
	final Handler uiHandler = new Handler();
	final Handler messageHandler = new VideoListHandler(this);
	final Runnable rescanTask = new VideoRetryRunnable(this);

	/**
	 * Hashtable, since the loader thread writes thumbnails while the UI thread reads them; keyed
	 * by video id and handed to the adapter by reference.
	 */
	private final Map<Integer, Bitmap> thumbnailCache = new Hashtable<Integer, Bitmap>();
	DeviceListPopup devicePopup;
	ShortCutView shortCutView;
	private MediaMonitor mediaMonitor;
	private MediaObserver mediaObserver;

	private final class ItemClickListener implements GridListItemView.ItemListener {

		@Override
		public void onItemClick(View view, int position) {
			startPreview(position);
		}

		@Override
		public void onItemLongClick(View view, int position) {
			// position indexes shownVideos, the list the adapter was built from.
			Uri uri = shownVideos.get(position).getUri();
			devicePopup.showAtViewWithUri(view, uri);
		}

	}
	private final class MediaEventReceiver implements MediaMonitor.MediaListener {

		@Override
		public void onMediaEvent(String action) {
			if (!TextUtils.isEmpty(action)) {
				if (action.equals(Intent.ACTION_MEDIA_EJECT)) {
					// Acts only on the first eject until a finished scan clears ejected again.
					if (!ejected) {
						if (loadState == 1) {
							rescan();
						}
						ejected = true;
					}

				} else if (action.equals(Intent.ACTION_MEDIA_SCANNER_FINISHED)) {

					// isStorageReady may itself show a toast or the shared-storage dialog when it
					// returns false.
					if (isStorageReady() && loadState != DATA_LOAD) {
						if (loadState == DATA_LOADING) {
							// In the loading state the shared-storage alert is replaced by the
							// loading dialog. In other states both the scan and alert dialogs are
							// removed before reloading.
							removeDialog(4);
							showDialog(DATA_LOADING);
							createLoadThread().start();
						} else {
							removeDialog(1);
							removeDialog(4);
							createLoadThread().start();
						}
						ejected = false;
						scanFinished = true;
					}
				}
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.msvideo_main_grid);
		Window mWindow = getWindow();
		display = mWindow.getWindowManager().getDefaultDisplay();
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenHeight = dm.heightPixels;
		screenWidth = dm.widthPixels;

		emptyView = findViewById(R.id.no_video);
		videoList = new ArrayList<VideoItem>();
		repository = new VideoQuery();

		ImageButton ib = (ImageButton) findViewById(R.id.camera);
		ib.setOnClickListener(new CaptureClickListener(this));
		// Uses a 300 ms slide animation on the camera button; 3 is passed through to
		// SlideAnimationUtils as is.
		Animation animation = SlideAnimationUtils.createAnimation(300L, 3);
		ib.setAnimation(animation);
		animation.startNow();

		// With storage unavailable no load starts and the empty view is shown.
		if (isStorageReady()) {
			showDialog(DATA_LOADING);
			createLoadThread().start();
		} else {
			emptyView.setVisibility(View.VISIBLE);
		}

		loadState = DATA_LOADING;
		// The loader starts even when storage is missing; it sleeps until videoList and gridView
		// are both non-null.
		new LoaderThread().start();
		mediaMonitor = new MediaMonitor(this);
		mediaMonitor.setListener(new MediaEventReceiver());
		
		devicePopup = new DeviceListPopup(this, "video");
		shortCutView = (ShortCutView) findViewById(R.id.video_scview);
		devicePopup.setListener(new PopupStateListener());

		mediaObserver = new MediaObserver(new Handler());
		getContentResolver().registerContentObserver(
				MediaStore.Video.Media.EXTERNAL_CONTENT_URI, true, mediaObserver);
		initStatistics();
	}
	
	final Thread createLoadThread() {
		return new Thread(new LoadDataRunnable(this));
	}
	/**
	 * Synchronized, so overlapping load threads replace videoList one at a time; it does nothing
	 * once the activity is destroyed.
	 */
	final synchronized void loadVideos() {
		if (destroyed) {
			return;
		}
		videoList = repository.loadVideos(this, getContentResolver());
	}

	private final class MediaObserver extends ContentObserver {
		public MediaObserver(Handler handler) {
			super(handler);
		}

		@Override
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);
			// Reloads on any MediaStore video change, but only while VideoUtils.hasExternalVolume
			// reports false.
			if (!VideoUtils.hasExternalVolume(getContentResolver())) {
				createLoadThread().start();
			}
		}
	}
	private final class PopupStateListener implements DeviceListPopup.PopupListener {

		@Override
		public void onEmpty() {
			if (shortCutView != null) {
				shortCutView.hide();
			}
		}

		@Override
		public void onNonEmpty() {
			if (shortCutView != null) {
				shortCutView.show(VideoListActivity.this);
			}
		}

	}
	final void resetLoadState() {
		scrollState = 0;
		loaderState = 0;
	}

	private boolean isStorageReady() {
		boolean bReady = true;
		String sdcard = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(sdcard)) {
			bReady = true;
		} else if (Environment.MEDIA_UNMOUNTED.equals(sdcard)) {
			Toast.makeText(this, getString(R.string.sd_unmounted), 1500).show();
			bReady = false;
		} else if (Environment.MEDIA_SHARED.equals(sdcard)) {
			showDialog(4);
			bReady = false;
		} else if (Environment.MEDIA_REMOVED.equals(sdcard)) {
			Toast.makeText(this, getString(R.string.sd_removed), 1500).show();
			bReady = false;
		} else {
			Toast.makeText(this, getString(R.string.sd_noinsert), 1500).show();
			bReady = false;
		}

		return bReady;
	}

	/**
	 * The adapter must already hold its items, since getCount decides the empty view. It also
	 * decodes a fresh default thumbnail, because releasing the previous adapter recycled the old
	 * one.
	 */
	private void setupGrid() {
		if (adapter.getCount() > 0) {
			emptyView.setVisibility(View.GONE);
		} else {
			emptyView.setVisibility(View.VISIBLE);
		}

		defaultThumbnail = BitmapFactory.decodeResource(this.getResources(),
				R.drawable.msvideo_default_thumbnail);
		adapter.setThumbnails(thumbnailCache, defaultThumbnail);
		gridView = (VideoGridView) findViewById(R.id.grid);
		GridMeasureListener listener = new GridMeasureListener();
		gridView.setonMeasureListener(listener);
		updateColumns();
		gridView.setAdapter(adapter);
		gridView.setOnScrollListener(this);
		gridView.setOnTouchListener(this);
	}

	/**
	 * Releasing the old adapter recycles and clears thumbnailCache too, so every thumbnail is
	 * reloaded. shownVideos aliases videoList itself rather than a copy. Setting scrollState to 2
	 * makes the loader start a new pass.
	 */
	final void rebuildAdapter() {
		if (adapter != null)
			adapter.release();
		adapter = new VideoItemAdapter(this, new ItemClickListener());
		shownVideos = videoList;
		adapter.setItems(shownVideos);
		setupGrid();
		scrollState = 2;
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		ProgressDialog pd;
		switch (id) {
		case DATA_LOADING:
			pd = new ProgressDialog(this);
			dialog = pd;
			pd.setMessage(getString(R.string.oncreate_waiting));
			break;
		case 1:
			pd = new ProgressDialog(this);
			dialog = pd;
			pd.setMessage(getString(R.string.db_scan));
			pd.setButton(getString(R.string.button_cancel),
					new RetryDialogListener(this));
			break;
		case 4:
			AlertDialog ad = new AlertDialog.Builder(this).setPositiveButton(
					getResources().getString(R.string.button_ok),
					new ExitDialogListener(this)).create();
			ad.setMessage(getResources().getString(R.string.sd_shared));
			ad.setTitle(R.string.alarm);
			dialog = ad;
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}
	@Override
	protected void onDestroy() {
		destroyed = true;
		loadState = DATA_LOAD;

		if (adapter != null)
			adapter.release();

		if (mediaMonitor != null) {
			mediaMonitor.release();
		}

		if (devicePopup != null) {
			devicePopup.release();
		}
		getContentResolver().unregisterContentObserver(mediaObserver);

		if (shortCutView != null) {
			shortCutView.release();
		}

		if (defaultThumbnail != null) {
			defaultThumbnail.recycle();
			defaultThumbnail = null;
		}

		if (videoList != null) {
			videoList.clear();
		}

		super.onDestroy();
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Back key-up returns false without calling super, so the superclass's key-up handling is
		// skipped for back.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			return false;
		}
		return super.onKeyUp(keyCode, event);
	}
	@Override
	protected void onPause() {
		super.onPause();
		if (devicePopup != null) {
			devicePopup.isWifiConnected();
		}
		shortCutView.hide();
		if (adapter != null) {
			adapter.clearSelection();
		}

		LpsReaper.getInstance().pause(this);
		UMengShowReaper.getInstance().onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		LpsReaper.getInstance().resume(this);
		UMengShowReaper.getInstance().onResume(this);
	}
	
	

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		
	}
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		switch (scrollState) {

		// Both touch scrolling and fling pause the loader and remember the first visible cell,
		// which updateColumns restores.
		case SCROLL_STATE_FLING:
			this.scrollState = 1;
			savedPosition = gridView.getFirstVisiblePosition();
			break;

		case SCROLL_STATE_IDLE:
			this.scrollState = 2;
			break;

		case SCROLL_STATE_TOUCH_SCROLL:
			this.scrollState = 1;
			savedPosition = gridView.getFirstVisiblePosition();
			break;
		default:
			break;
		}

	}
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		// A cancel is rewritten as an up and consumed, so the grid doesn't see it; a real up posts
		// message 1 and still reaches the grid.
		case MotionEvent.ACTION_CANCEL:
			event.setAction(MotionEvent.ACTION_UP);
			return true;
		case MotionEvent.ACTION_UP:
			messageHandler.sendEmptyMessage(1);
			break;
		}
		return false;
	}

	/**
	 * index is the tapped position in shownVideos, and the intent carries the parallel lists of
	 * URIs and titles. A title falls back to the display name when empty.
	 */
	private void startPreview(int index) {

		Intent intent = new Intent(this, MovieActivity.class);

		ArrayList<Uri> images = new ArrayList<Uri>();
		ArrayList<Integer> ids = new ArrayList<Integer>();
		ArrayList<String> titles = new ArrayList<String>();

		if (shownVideos != null && shownVideos.size() > 0) {
			for (final VideoItem VideoItem : this.shownVideos) {
				images.add(VideoItem.getUri());
				ids.add(VideoItem.getId());
				String str = TextUtils.isEmpty(VideoItem.getTitle()) ? VideoItem
						.getDisplayName() : VideoItem.getTitle();
				titles.add(str);
			}
		}
		intent.setAction("com.lenovo.ms.player.intent.action.MEDIA_PREVIEW");
		intent.putExtra("index", index);

		intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, images);
		intent.putStringArrayListExtra("title", titles);
		intent.setType("video/*");
		this.startActivity(intent);
	}
	/**
	 * Clears videoList, which shownVideos shares, and rebuilds an empty adapter after showing the
	 * shared-storage alert.
	 */
	private void rescan() {
		showDialog(4);
		videoList.clear();
		rebuildAdapter();
	}
	/**
	 * The width minus the side and column gaps is split evenly. Example with density 2, portrait,
	 * w=720: 720 - 32 - 36 = 652, so 3 columns of 217. Landscape, w=1280: 1280 - 32 - 48 = 1200,
	 * so 5 columns of 240.
	 */
	private void updateColumns() {
		if (gridView != null) {
			Display display = getWindowManager().getDefaultDisplay();
			int w = display.getWidth();
			int h = display.getHeight();

			DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
			final float density = displayMetrics.density;
			float columnSpacing = density * 4.0F;
			float rowSpacing = density * 8.0F;

			if (w < h) {
				gridView.setNumColumns(3);
				int availableWidth = (int) (w - rowSpacing * 2.0F - columnSpacing * 4.5);
				int columnWidth = availableWidth / 3;
				gridView.setColumnWidth(columnWidth);
				adapter.setItemSize(columnWidth);
				gridView.setSelection(savedPosition);
			} else {
				gridView.setNumColumns(5);
				int availableWidth = (int) (w - rowSpacing * 2.0F - 6.0F * columnSpacing);
				int columnWidth = availableWidth / 5;
				gridView.setColumnWidth(columnWidth);
				adapter.setItemSize(columnWidth);
				gridView.setSelection(savedPosition);
			}
		}
	}
	/**
	 * Runs on each measure pass that VideoGridView reports, so a rotation recomputes the columns.
	 */
	private final class GridMeasureListener implements VideoGridView.MeasureListener {

		@Override
		public void onMeasured() {
			if (devicePopup != null) {
				devicePopup.isWifiConnected();
			}
			updateColumns();
		}
	}

	private void initStatistics() {
		LpsReaper.getInstance().browseVideo(System.currentTimeMillis());
		UMengShowReaper.getInstance().browseVideo(this);
	}

	private final class LoaderThread extends Thread {

		@Override
		public void run() {
			destroyed = false;
			runLoader();
		}

		/**
		 * Runs until a step returns DATA_LOAD, which happens only once destroyed is set.
		 */
		private void runLoader() {
			while (loaderState != DATA_LOAD) {
				switch (loaderState) {
				case DATA_LOADING:
					loaderState = loadVisibleItems();
					break;
				case 1:
					loaderState = waitForScan();
					break;
				}
			}
		}

		/**
		 * One pass over the holders, returning the next loaderState. It waits 150 ms while data or
		 * grid are missing or nothing is laid out, and goes to waiting when the list is empty.
		 * Example: with 9 holders and a fling at the fourth, it returns 1. waitForScan then
		 * returns 0 after the scroll settles, and the pass restarts, skipping holders no longer
		 * pending.
		 */
		private int loadVisibleItems() {
			if (destroyed) {
				return DATA_LOAD;
			}

			if (videoList == null || gridView == null) {
				VideoUtils.sleepQuietly(150L);
				return DATA_LOADING;
			}
			
			if (videoList.isEmpty()) {
				return 1;
			}
			
			if (gridView != null) {
				int pos = gridView.getLastVisiblePosition();
				if (-1 == pos) {
					VideoUtils.sleepQuietly(150L);
					return DATA_LOADING;
				}
			}

			Object[] tmpHolders = adapter.snapshotHolders();
			int tmpLen = tmpHolders.length;
			for (int i = 0; i < tmpLen; i++) {
				if (scrollState == 1) {
					return 1;
				} else if (scrollState == 2) {
					scrollState = 0;
					return 0;
				}
				VideoItemAdapter.ItemHolder holder = (VideoItemAdapter.ItemHolder) tmpHolders[i];
				loadThumbnail(holder);
				VideoUtils.sleepQuietly(50L);
			}

			VideoUtils.sleepQuietly(300L);
			// Cells inflated during the pass trigger another pass so they get thumbnails too.
			if (tmpLen < adapter.snapshotHolders().length) {
				return DATA_LOADING;
			}

			if (scrollState != 2) {
				return 1;
			} else {
				scrollState = 0;
				return DATA_LOADING;
			}
		}

		private void loadThumbnail(VideoItemAdapter.ItemHolder holder) {
			if (holder != null) {
				VideoItem item = holder.getVideoItem();
				// Only pending holders are loaded, and items whose thumbnail state is -3 are
				// skipped.
				if (holder.isThumbnailPending() && item != null
						&& -3 != item.getThumbnailState()) {
					Bitmap thumbnail = item.loadThumbnail(thumbnailCache,
							defaultThumbnail, screenHeight);
					holder.setThumbnail(thumbnail);

					// Only state 1 counts as a finished thumbnail: the holder is posted to the
					// adapter's handler for painting. Any other state leaves it pending for a
					// later pass.
					if (1 == item.getThumbnailState()) {
						adapter.requestThumbnail(holder);
						holder.setThumbnailPending(false);
					} else {
						holder.setThumbnailPending(true);
					}
				}
			}
		}

		/**
		 * Polls every 600 ms until scrollState becomes 2, and stops the loader if the activity is
		 * destroyed meanwhile.
		 */
		private int waitForScan() {
			while (!destroyed) {
				if (scrollState == 2) {
					scrollState = 0;
					return 0;
				}
				VideoUtils.sleepQuietly(600L);
			}
			return DATA_LOAD;
		}
	}

	public int getLoadState() {
		return loadState;
	}
	
	@Override
	public void onDismiss() {
		devicePopup.sendDeviceMessage();
	}

	/**
	 * Shows the scan dialog at most once per activity, and only when an external volume exists and
	 * no finished scan has been seen. The flag is set even when the dialog is not shown.
	 */
	public void showScanDialogOnce() {
		if (!scanDialogShown) {
			if (VideoUtils.hasExternalVolume(getContentResolver())
					&& !scanFinished) {
				showDialog(1);
			}
			scanDialogShown = true;
		}
	}
}
