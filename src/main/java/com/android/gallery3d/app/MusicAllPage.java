/*
 * Screen state that shows the tracks of one music media set, local or on a remote device, in a GL
 * tile grid with title, tab and loading bars. onCreateState snapshots the current device settings,
 * builds the views, binds a PhotoDataCache for the "media-path" argument to the grid and sets up
 * slot positions. onStateResumed then hands the snapshot back to the data manager and starts
 * loading and paging. Menu and tab choices start other music, photo, video or file states with a
 * built media path. startNowPlaying sends the loaded window to NowPlayingActivity as three
 * parallel lists.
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
import android.os.Environment;
import android.util.Log;

import com.android.gallery3d.data.LocalAudioTrack;
import com.android.gallery3d.data.MediaItem;
import com.android.gallery3d.data.MediaPath;
import com.android.gallery3d.data.RemoteAudioTrack;
import com.android.gallery3d.ui.ActionBarView;
import com.android.gallery3d.ui.TileGridView;
import com.android.gallery3d.ui.GLRootView;
import com.android.gallery3d.ui.GLView;
import com.android.gallery3d.ui.IconLabel;
import com.android.gallery3d.ui.LoadingView;
import com.android.gallery3d.ui.MediaTabBar;
import com.android.gallery3d.ui.PopupMenu;
import com.android.gallery3d.ui.RenderLock;
import com.android.gallery3d.ui.SelectionManager;
import com.android.gallery3d.ui.SelectionRenderer;
import com.android.gallery3d.ui.TiledGridView;
import com.android.gallery3d.ui.TitleBarView;
import com.android.gallery3d.util.Utils;
import com.lenovo.leos.dc.portal.R;
import com.lenovo.ms.player.music.NowPlayingActivity;
import com.lenovo.ms.reaper.LpsReaper;
import com.lenovo.ms.reaper.MagicViewReporter;

import java.io.File;
import java.util.ArrayList;
import java.util.Random;

/**
 * Acts as the listener for its own SelectionManager and for the bottom TiledGridView, both wired
 * up in initViews.
 */
public class MusicAllPage extends ActivityState implements SelectionManager.SelectionManagerListener, TiledGridView.GridViewListener{
	private SelectionManager selectionManager;
	TileGridView slotView;
	ActionBarView menuBar1;
	private com.android.gallery3d.util.BackgroundTask<?> loadTask;
	private PhotoDataCache dataAdapter;
	private com.android.gallery3d.data.MediaSet mediaSet;
	private MediaPath mediaPath;
	private int photoIndex = 0;
	private BroadcastReceiver mediaReceiver;
	private boolean getContent;
	private IntentFilter packageFilter;
	/**
	 * First of ten device settings fields, running down to online. They are filled from
	 * GallerySettings in onCreateState and again in onResume, and onStateResumed passes all ten
	 * back through setCurrentDevice.
	 */
	private String deviceId;
	private String alias;
	private String deviceType;
	private String token;
	private String serverUrl;
	private String downloadServerUrl;
	private String lenovoId;
	private boolean trusted = false;
	private boolean syncFromCloud = false;
	private boolean online = false;
	private ProgressDialog progressDialog;
	/**
	 * True from onStateResumed until onResume; ScreenLockListener reports a finished load only
	 * while it is true.
	 */
	private boolean active = false;
	SelectionRenderer slotAdapter;
	float flingThreshold;
	/**
	 * Root of this page's GL view tree: every bar, grid and the popup are added to it, and
	 * onStateResumed makes it the content pane.
	 */
	private final GLView rootView = new ScrollableLayer(this);
	private int tabIndex = 0;
	TitleBarView titleBar;
	PopupMenu popupView;
	MediaTabBar tabBar;
	LoadingView menuBar;
	com.android.gallery3d.ui.ActionBarView divider;
	TiledGridView bottomBar;
	
	/**
	 * Load listener set on the PhotoDataCache. A load start passes true to Utils.postOnUiThread,
	 * and a load end passes false, but only while active.
	 */
	private class ScreenLockListener implements LoadStateListener {
		@Override
		public void onLoadStarted() {
			com.android.gallery3d.util.Utils.postOnUiThread((Activity) mActivity, true);
		}

		@Override
		public void onLoadFinished() {
			if (active)
				com.android.gallery3d.util.Utils.postOnUiThread((Activity) mActivity, false);
		}
	}
	
	void onMenuItemSelected(IconLabel item) {
		// A null item or an unknown string id is ignored; the three menu captions map to tabs 0, 1
		// and 2 as in openTab.
		if(item != null)
		{
    		 switch (item.getId()) {	
      		case R.string.msview_titlebar_music_menu_album:
      			openTab(0);
      			break;
      		case R.string.msview_titlebar_music_menu_artist:
      			openTab(1);
      			break;
      		case R.string.msview_titlebar_music_menu_all:
      			openTab(2);
      			break;
      		}
		}
	}
	
	/**
	 * initViews must run first, because this uses selectionManager, slotView and titleBar. The
	 * "media-path" argument must resolve to an existing media set, or the assertion fails.
	 */
	private void loadMediaSet(Bundle data) {
		mediaPath = MediaPath.fromString((data.getString("media-path")) );
		
		mediaSet = mActivity.getDataManager().getMediaSet(mediaPath);
		Utils.assertTrueWithMessage(mediaSet != null, "MediaSet is null. Path = " + mediaPath);
		
		selectionManager.setSourceMediaSet(mediaSet);
		// The cache becomes the grid's data source, and its load listener stays ScreenLockListener
		// until onPause clears it.
		dataAdapter = new PhotoDataCache(mActivity, mediaSet);
		dataAdapter.setLoadListener(new ScreenLockListener());
		slotView.setDataSource(dataAdapter);
		// The title is the device alias, ">" and the music title, e.g. "Desk>Music".
		String _title = com.android.gallery3d.data.GallerySettings.getAlias() + ">" + mActivity.getAndroidContext().getString(R.string.msview_titlebar_music_title);
		titleBar.setTitle(_title);
		
	}
	
	/**
	 * Accepts null data, as onActivityResult passes for request 3; without a saved "set-center"
	 * array, RandomSlotSource gets null along with a fresh Random.
	 */
	private void restoreSlotPosition(Bundle data) {
		RenderLock renderLock = RenderLock.from(mActivity);
		
		int[] slotPosition = data == null ? null : data.getIntArray("set-center");
		Random rand = new Random();
		
		slotView.setPositionProvider(new RandomSlotSource(this, renderLock, slotPosition, rand));
	
	}
	
	/**
	 * Records the index, creates the popup on first use and reuses it afterwards, then shows it at
	 * y 108 under the matching tab's left edge; e.g. index 2 uses the music tab's left bound.
	 */
	final void showTabPopup(int index)
	{
		tabIndex = index;
  		if (popupView == null) {
  		    popupView = new PopupMenu((Context) mActivity);
  			rootView.addComponent(popupView);
  		}
	    // Indices outside 0 to 3 keep the photo tab's left edge as the x position.
	    int x = tabBar.getPhotoBounds().left;
	    switch(index) {
	    	case 0:
	    		x = tabBar.getPhotoBounds().left;
	    		break;
	    	case 1:
	    		x = tabBar.getVideoBounds().left;
	    		break;
	    	case 2:
	    		x = tabBar.getMusicBounds().left;
	    		break;
	    	case 3:
	    		x = tabBar.getFileBounds().left;
	    		break;
	    }

	    popupView.setPosition(x,108);
	    popupView.show();
	    GLRootView glRoot = (GLRootView) mActivity.getGLRoot();
		glRoot.setPopupView(popupView);
	}
	
	
	/**
	 * Tab 0 starts MusicAlbumSetPage on the albums path, 1 starts MusicPage on the artists path,
	 * and 2 starts another MusicAllPage on the all path. Remote paths end with the device id, e.g.
	 * id D1 gives "/music_remote/audio/all/D1", while local paths have none. Any other index
	 * starts nothing.
	 */
	private void openTab(int index) {
    	Bundle dataMP = new Bundle();
    	if (com.android.gallery3d.data.GallerySettings.isRemote()) {
    		switch (index) {
    		case 0:
		    	dataMP.putString("media-path", "/music_remote/audio/albums/" + com.android.gallery3d.data.GallerySettings.getDeviceId()); 
		    	mActivity.getStateManager().startState(this, MusicAlbumSetPage.class, dataMP);          	
    			break;
    		case 1:
    			dataMP.putString("media-path", "/music_remote/audio/artists/" + com.android.gallery3d.data.GallerySettings.getDeviceId()); 
    			mActivity.getStateManager().startState(this, MusicPage.class, dataMP);           	
    			break;   					
    		case 2:	
    			dataMP.putString("media-path", "/music_remote/audio/all/" + com.android.gallery3d.data.GallerySettings.getDeviceId()); 
    			mActivity.getStateManager().startState(this, MusicAllPage.class, dataMP);         	
    			break;  					
    		} 					
    	} else {
    		switch (index) {
    		case 0:
    			dataMP.putString("media-path", "/music_local/audio/albums");    		
    			mActivity.getStateManager().startState(this, MusicAlbumSetPage.class, dataMP);         	
    			break;
    		case 1:
    			dataMP.putString("media-path", "/music_local/audio/artists"); 
    			mActivity.getStateManager().startState(this, MusicPage.class, dataMP);  
    			break;
    		case 2:
    			dataMP.putString("media-path", "/music_local/audio/all");    		
    			mActivity.getStateManager().startState(this, MusicAllPage.class, dataMP);         	
    			break;	 
    		} 	
    	}
    }
	
	
	/**
	 * The SelectionManager is created before the SelectionRenderer that takes it, and each bar is
	 * added to rootView together with its listener.
	 */
	private void initViews() {
		divider = new ActionBarView((Context) mActivity);
		rootView.addComponent(divider);
		
		selectionManager = new SelectionManager(mActivity, false);
		selectionManager.setListener(this);
		
		slotAdapter = new SelectionRenderer((Context) mActivity ,selectionManager);
		slotView = new TileGridView(mActivity, 480, 50, 0, 0, 0, false);
				
		slotView.setSlotRenderer(slotAdapter);
		rootView.addComponent(slotView);
		slotView.setListener(new GestureForwarder(this));
		
		titleBar = new TitleBarView((Context) mActivity);
		rootView.addComponent(titleBar);
		titleBar.setListener(new ModeSwitchListener(this));
		
		tabBar = new MediaTabBar((Context) mActivity);
		tabBar.selectMusic();
		rootView.addComponent(tabBar);
		tabBar.setListener(new ToolbarActionListener2(this));
		
		menuBar = new LoadingView((Context) mActivity);
		rootView.addComponent(menuBar);
		menuBar.setListener(new ButtonListener2(this));
		
		
		bottomBar = new TiledGridView((Context) mActivity, 100, 2);
		bottomBar.setListener(this);
		rootView.addComponent(bottomBar);
	}
	
	public void onIndexChanged(int index) {
		
	}

	
	/**
	 * Starts AlbumPage2 on the photo top set: remote mode uses "/remote/image/<device id>" and
	 * sets "media-hide", and local mode asks the data manager for the top set path with argument
	 * 5. It then sends a "photo" sync broadcast and reports the browse type.
	 */
	public void openPhotoSection() {
		Bundle data = new Bundle();
		String topSetPath;
		if (com.android.gallery3d.data.GallerySettings.isRemote()) {
			topSetPath = "/remote/image/" + com.android.gallery3d.data.GallerySettings.getDeviceId();
			data.putString("media-path", topSetPath);
			data.putBoolean("media-hide", true);
		} else
		{
			topSetPath = mActivity.getDataManager().getTopSetPath(5);
			data.putString("media-path", topSetPath);			
		}
				
		mActivity.getStateManager().startState(this, AlbumPage2.class, data);
		
		((Gallery)mActivity).sendSyncBroadcast("photo");		
		MagicViewReporter.getInstance().reportBrowseType(mActivity.getAndroidContext(), "photo");
		LpsReaper.getInstance().browseType("photo");
		
	}
	
	/**
	 * Same pattern for VideoPage: remote mode uses "/remote/video/<device id>/0" with
	 * "media-hide", and local mode uses "/local/video/0", followed by a "video" sync broadcast and
	 * the browse reports.
	 */
	final void openVideoSection() {
		Bundle data = new Bundle();
		String topSetPath;
		if (com.android.gallery3d.data.GallerySettings.isRemote()) {
			topSetPath = "/remote/video/" + com.android.gallery3d.data.GallerySettings.getDeviceId() + "/0";
			data.putString("media-path", topSetPath);
			data.putBoolean("media-hide", true);
		} else
		{
			topSetPath = "/local/video/0";
			data.putString("media-path", topSetPath);			
		}
				
		mActivity.getStateManager().startState(this, VideoPage.class, data);
		
		((Gallery)mActivity).sendSyncBroadcast("video");	
		MagicViewReporter.getInstance().reportBrowseType(mActivity.getAndroidContext(), "video");
		LpsReaper.getInstance().browseType("video");	
	}
	
	/**
	 * Builds a FilePage path from a device root and starts it, reporting "file" but sending no
	 * sync broadcast.
	 */
	final void openFileSection() {
		Bundle data = new Bundle();
		String topSetPath;
		if (com.android.gallery3d.data.GallerySettings.isRemote()) {
			// A device type of "pc" in any letter case roots the browse at "/", and any other or
			// null type uses "/mnt/sdcard"; e.g. id D1 on a PC gives "/file_remote/files/D1/".
			if(com.android.gallery3d.data.GallerySettings.getDeviceType() != null && "pc".equals(com.android.gallery3d.data.GallerySettings.getDeviceType().toLowerCase())) {
				topSetPath = "/";
			} else {
				topSetPath = "/mnt/sdcard";
			}
			topSetPath = "/file_remote/files/" + com.android.gallery3d.data.GallerySettings.getDeviceId() + topSetPath;
			data.putString("media-path", topSetPath);
		} else
		{
			// Local browsing starts at the external storage directory, prefixed with
			// "/file_local/files".
			topSetPath = Environment.getExternalStorageDirectory().getAbsolutePath();
			data.putString("media-path", "/file_local/files" + topSetPath);			
		}
				
		mActivity.getStateManager().startState(this, FilePage.class, data);
		MagicViewReporter.getInstance().reportBrowseType(mActivity.getAndroidContext(), "file");
		LpsReaper.getInstance().browseType("file");
	}
	
	/**
	 * This helper and the three below cast mActivity to Gallery, so each throws ClassCastException
	 * if the activity is not a Gallery.
	 */
	final void showArcPage() {
		((Gallery)mActivity).showArcPage();
	}
	
	final void openSettings() {
		((Gallery)mActivity).openSettings();
	}
	
	private boolean isArcPageShown() {
		return ((Gallery)mActivity).isArcPageShown();
	}


	private void hideArcPage() {
		((Gallery)mActivity).hideArcPage();		
	}
	
	/**
	 * Installs a plain SlotSource as the position provider, in place of the RandomSlotSource set
	 * by restoreSlotPosition.
	 */
	private void refreshSlots() {
		RenderLock renderLock = RenderLock.from(mActivity);
				
		slotView.setPositionProvider(new SlotSource(this, renderLock));
	}
	
	/**
	 * Handles one layer per call: an open arc page is hidden first, otherwise selection mode is
	 * left, and only after that are slot positions saved and control handed to super.pushSelf.
	 */
	@Override
	protected void pushSelf() {
		if (isArcPageShown()) {
			hideArcPage();
		} else if (selectionManager.inSelectionMode()) {
			selectionManager.leaveSelectionMode();
		} else {
			slotView.savePositions(RenderLock.from(mActivity));
			super.pushSelf();
		}
	}
	
	/**
	 * Writes this page's device snapshot into the data manager before dataAdapter.start, so
	 * loading uses the device the page was set up for.
	 */
	@Override
	protected void onStateResumed() {
		super.onStateResumed();
		
		mActivity.getDataManager().setCurrentDevice(deviceId, alias, deviceType, trusted, syncFromCloud, online, token, serverUrl, downloadServerUrl, lenovoId);

		active = true;
		setContentPane(rootView);
		// This registration pairs with the unregister in onResume, just as dataAdapter and
		// slotView are started here and stopped there.
		mActivity.getAndroidContext().registerReceiver(mediaReceiver, packageFilter);
		dataAdapter.start();
		slotView.startPaging();
	}
	
	
	/**
	 * Clearing the load listener stops ScreenLockListener callbacks from this cache.
	 */
	@Override
	protected void onPause() {
		if (dataAdapter != null) {
			dataAdapter.setLoadListener(null);
		}
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		active = false;
		mActivity.getAndroidContext().unregisterReceiver(mediaReceiver);
		dataAdapter.stop();
		slotView.stopPaging();
		
		// Re-snapshots the device settings that onStateResumed later writes back through
		// setCurrentDevice.
		deviceId = com.android.gallery3d.data.GallerySettings.getDeviceId();
		alias = com.android.gallery3d.data.GallerySettings.getAlias();
		deviceType = com.android.gallery3d.data.GallerySettings.getDeviceType();
		trusted = com.android.gallery3d.data.GallerySettings.isTrusted();
		syncFromCloud = com.android.gallery3d.data.GallerySettings.isSyncFromCloud();
		online = com.android.gallery3d.data.GallerySettings.isOnline();
		token = com.android.gallery3d.data.GallerySettings.getToken();
		serverUrl = com.android.gallery3d.data.GallerySettings.getServerUrl();
		downloadServerUrl = com.android.gallery3d.data.GallerySettings.getDownloadServerUrl();
		lenovoId = com.android.gallery3d.data.GallerySettings.getLenovoId();
		
		if (loadTask != null) {
			loadTask.cancel();
			loadTask.waitDone();
			if (progressDialog != null) {
				progressDialog.dismiss();
				progressDialog = null;
			}
		}
		
		super.onResume();
	}

	@Override
	protected void onCreateState(Bundle data, Bundle state) {
		super.onCreateState(data, state);
		
		// Captures the device settings current at creation; onStateResumed passes them back to the
		// data manager.
		deviceId = com.android.gallery3d.data.GallerySettings.getDeviceId();
		alias = com.android.gallery3d.data.GallerySettings.getAlias();
		deviceType = com.android.gallery3d.data.GallerySettings.getDeviceType();
		trusted = com.android.gallery3d.data.GallerySettings.isTrusted();
		syncFromCloud = com.android.gallery3d.data.GallerySettings.isSyncFromCloud();
		online = com.android.gallery3d.data.GallerySettings.isOnline();
		token = com.android.gallery3d.data.GallerySettings.getToken();
		serverUrl = com.android.gallery3d.data.GallerySettings.getServerUrl();
		downloadServerUrl = com.android.gallery3d.data.GallerySettings.getDownloadServerUrl();
		lenovoId = com.android.gallery3d.data.GallerySettings.getLenovoId();
		
		flingThreshold = Utils.metersToPixels(0.3f);
		
		initViews();  // 加载UI组件
		loadMediaSet(data);
		getContent = data.getBoolean("get-content", false);
		
		
		// Matches package added or replaced broadcasts; with the "package" data scheme, only
		// intents carrying package: URIs match.
		packageFilter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
		packageFilter.addAction(Intent.ACTION_PACKAGE_REPLACED);
		packageFilter.addDataScheme("package");
		mediaReceiver = new ScreenReceiver(this); 
		// Uses this state's own arguments, so a "set-center" array in them seeds the slot
		// positions.
		restoreSlotPosition(data);
		
		// A missing "auto-select-all" reads as false, so the selection starts empty by default.
		if (data.getBoolean("auto-select-all")) {
			selectionManager.selectAll();
		}
		
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// Request 3 resets positions with no saved center. Requests 1 and 2 scroll to the returned
		// index ("photo-index" or "index-hint", default 0), and 2 also installs a SlotSource. Null
		// data and other codes change nothing.
		switch (requestCode) {
		case 3:
			restoreSlotPosition(null);
			break;
		case 1: {
			if (data != null) {
				photoIndex = data.getIntExtra("photo-index", 0);
				slotView.makeSlotVisible(photoIndex);
			}
			break;
		}
		case 2: {
			if (data != null) {
				photoIndex = data.getIntExtra("index-hint", 0);
				slotView.makeSlotVisible(photoIndex);
				
				refreshSlots();
			}
			break;
		}
	}
	}
	
	/**
	 * Collects the cache's loaded window, slots getStart up to getEnd, into three lists for
	 * NowPlayingActivity: content URIs, file paths used as titles, and thumbnail URIs.
	 */
	public void startNowPlaying(int index) {	
		Intent nowplaying= new Intent((Context) mActivity, NowPlayingActivity.class);	
		ArrayList<String> contentlist = new ArrayList<String>();
		ArrayList<String> titlelist = new ArrayList<String>();
		ArrayList<String> thumblist = new ArrayList<String>();
		int count = dataAdapter.getStart();	
		// Counts unloaded slots before index, so the index sent to the player points at the same
		// track in the shorter lists.
		int skipped = 0;
		Log.d("MusicAllPage", "______________slotIndex__________" + index);
		if(com.android.gallery3d.data.GallerySettings.isRemote()) {
			Log.d("MusicAllPage", "________________mAlbumDataAdapter.size()____________________" + dataAdapter.size());
		for(int i = count; i< dataAdapter.getEnd(); i++) {
			Log.d("MusicAllPage", "_____________________remote___________start____" + count);
	        Log.d("MusicAllPage", "_____________________remote___________end____" + dataAdapter.getEnd());
			MediaItem item = dataAdapter.getItem(i);
    		// Each non-null item adds exactly one entry to each list, keeping the three aligned;
    		// in remote mode each item must be a RemoteAudioTrack for the cast to succeed.
    		if(item != null) {        
    			contentlist.add(item.getLocalFileUri().toString());
    			titlelist.add(item.getFilePath());  
    			RemoteAudioTrack audiorow = (RemoteAudioTrack)item;
    			String path = audiorow.getSourceUrl();
    			if(path != null) {        				
    				// An http source URL is kept as it stands, any other path becomes a file URI,
    				// and a missing one becomes an empty string placeholder.
    				if(path.startsWith("http")) {
    					thumblist.add(path);
    					Log.d("MusicAllPage", "_______________http_____________________" + path);
    				} else {
    					Uri thumuri = Uri.fromFile(new File(path));
        				Log.d("MusicAllPage", "________________/mnt___________________path_" + path + "  uri =  " + thumuri);
        				thumblist.add(thumuri.toString());
    				}				
    			} else {
        			thumblist.add("");        				            			
        		} 

    		} else if(i < index) {
    			// E.g. with start 20, index 25 and slot 22 unloaded, the lists hold slots 20, 21,
    			// 23, 24 and 25, skipped is 1, and the sent index is 25-20-1 = 4.
    			skipped++;
    		}
		}
		} else {
			Log.d("MusicAllPage", "_____________________local___________start____" + count);
	    	Log.d("MusicAllPage", "_____________________local___________end____" + dataAdapter.getEnd());
			for(int i = count; i < dataAdapter.getEnd(); i++) {	        		
        		MediaItem item = dataAdapter.getItem(i);            		
        		if(item != null) {        
        			// Local tracks send the content URI instead of the local file URI, and each
        			// item must be a LocalAudioTrack.
        			contentlist.add(item.getContentUri().toString());
        			titlelist.add(item.getFilePath());        			
        			LocalAudioTrack audiorow = (LocalAudioTrack)item;       			 
        			if(audiorow.getSourceUrl() != null) {
            			Uri thumuri = Uri.fromFile(new File(audiorow.getSourceUrl()));
            			thumblist.add(thumuri.toString());            			
        			} else {
            			thumblist.add("");        				
        			}         			     			            			
        		} else if(i < index) {
        			skipped++;
        		}
        	}   
			
		}

        	Log.d("eeee", "********************in MusicAllPage contentlist.size" + contentlist.size());
        	Log.d("eeee", "********************in MusicAllPage titlelist.size" + titlelist.size());
        	Log.d("eeee", "********************in MusicAllPage thumblist.size" + thumblist.size());
    		Log.d("eeee", "********************slotIndex-j" + (index-count));
    		
       	nowplaying.putStringArrayListExtra("contentUri", contentlist);
    	nowplaying.putStringArrayListExtra("title", titlelist);
    	nowplaying.putStringArrayListExtra("thumbUri", thumblist);
       	// The index is relative to the sent lists, e.g. slot 25 with start 20 and none unloaded gives 5.
       	nowplaying.putExtra("index", index-count-skipped);
    	((Context) mActivity).startActivity(nowplaying);
      	
	}
	
	

	/**
	 * Clears the whole selection whatever the index, then redraws the grid.
	 */
	public void onSelectionCleared(int index) {
		selectionManager.clearSelection();
		slotView.invalidate();
		
	}
	
	/**
	 * Selects the item's path only if the slot is loaded; a null item is ignored.
	 */
	public void onItemRefresh(int index) {
		MediaItem item = dataAdapter.getItem(index);
		if (item != null) {
			selectionManager.selectItem(item.getPath());
			slotView.invalidate();
		}
	}

	public void onScrollChanged(int x, int y) {
		bottomBar.scrollTo(x, y);
	}

	@Override
	public void onPathChanged(com.android.gallery3d.data.MediaPath path, boolean isLocal) {
	}

	/**
	 * Fills the menu with the album, artist and all captions and marks index 2 as selected, the
	 * entry that openTab(2) maps to this page type.
	 */
	public void setupPopupMenu(PopupMenu menu) {
		final int[] captions = {
				R.string.msview_titlebar_music_menu_album, 
				R.string.msview_titlebar_music_menu_artist,
				R.string.msview_titlebar_music_menu_all
		};
		menu.clear();
		for (int i = 0; i < 3; i++) {
			menu.addItem(captions[i]);
			menu.setListener(new DataChangeListener(this));
		}
		menu.setSelectedIndex(2);
	}

	@Override
	public void onActionModeChanged(int flags) {
		// Only flag value 2 redraws the whole view tree; other values are ignored.
		switch (flags) {
		case 2:
			rootView.invalidate();
			break;
		}
	}

}
