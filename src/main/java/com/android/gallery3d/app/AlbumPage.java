/*
 * Shows one media set as a scrolling grid of thumbnails, with an action bar, a title bar and a
 * selection strip that follows the grid's visible range. onCreateState builds the views and
 * resolves the "media-path" argument to a MediaSet. It wraps that set in a PhotoDataCache that
 * feeds the grid, then picks start positions for the slots. onStateResumed hands the stored device
 * settings to the data manager, registers the package receiver and starts the cache and grid. A
 * click outside selection mode opens ItemPage as request 2, and its result scrolls the grid back
 * to the photo last viewed.
 */
package com.android.gallery3d.app;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.android.gallery3d.data.GallerySettings;
import com.android.gallery3d.data.MediaItem;
import com.android.gallery3d.data.MediaPath;
import com.android.gallery3d.data.MediaSet;
import com.android.gallery3d.ui.ActionBarView;
import com.android.gallery3d.ui.GLView;
import com.android.gallery3d.ui.GridView2;
import com.android.gallery3d.ui.RenderLock;
import com.android.gallery3d.ui.SelectionManager;
import com.android.gallery3d.ui.SelectionRenderer;
import com.android.gallery3d.ui.TiledGridView;
import com.android.gallery3d.ui.TitleBarView;
import com.android.gallery3d.util.BackgroundTask;
import com.android.gallery3d.util.Utils;

import com.lenovo.leos.dc.portal.R;

import java.util.Random;

public class AlbumPage extends ActivityState implements SelectionManager.SelectionManagerListener
      ,com.android.gallery3d.ui.TiledGridView.GridViewListener {
   /**
    * Created in createViews with this page as its listener; it needs the media set from
    * initMediaSet before selectAll or toggleSelection are used.
    */
   protected SelectionManager selectionManager;
   ActionBarView topBar;
   GridView2 albumView;
   private MediaSet mediaSet;
   private MediaPath mediaPath;
   /**
    * deviceId and the nine fields after it are copied from GallerySettings in onCreateState and
    * onResume, and are passed together to setCurrentDevice in onStateResumed.
    */
   private String deviceId;
   private String alias;
   private String deviceType;
   private boolean trusted;
   private boolean syncFromCloud;
   private boolean online;
   private String token;
   private String serverUrl;
   private String downloadServerUrl;
   private String lenovoId;
   /**
    * When true, a click outside selection mode does nothing instead of opening ItemPage.
    */
   private boolean getContent;
   private boolean selectionMode;
   private IntentFilter packageFilter;
   private BroadcastReceiver packageReceiver;
   private BackgroundTask<?> pendingLoad;
   private final int mediaTypeHint = 1;
   float fadeAmount;
   private final int initialState = 0;
   /**
    * Index of the slot last reported back by a started page; onActivityResult scrolls the grid to
    * it.
    */
   private int currentIndex = 0;
   /**
    * Stays null until onCreateState runs initMediaSet, which is why onPause checks it.
    */
   private PhotoDataCache albumDataAdapter;
   private ProgressDialog progressDialog;
   private final int pendingCountValue = 0;
   SelectionRenderer slotRenderer;
   /**
    * Final and created in the constructor, so every component added in createViews hangs off the
    * same root pane.
    */
   private final GLView rootView;
   /**
    * True only from onStateResumed until the next onResume; SystemUiListener checks it before
    * closing an empty album.
    */
   private boolean resumed = false;
   TitleBarView titleView;
   TiledGridView selectionBar;

   public AlbumPage() {
      this.rootView = new SceneLayerTop(AlbumPage.this);
   }

   private void updateSlotRenderer() {
      this.albumView.setBackground(this.slotRenderer);
   }

   /**
    * Must run after createViews, because it uses selectionManager, albumView and titleView; the
    * assertion stops the page when the path resolves to no set.
    */
   private void initMediaSet(Bundle data) {
      this.mediaPath = MediaPath.fromString(data.getString("media-path"));
      this.mediaSet = this.mActivity.getDataManager().getMediaSet(this.mediaPath);
      Utils.assertTrueWithMessage(this.mediaSet != null, "MediaSet is null. Path = " + this.mediaPath);
      this.selectionManager.setSourceMediaSet(this.mediaSet);
      this.albumDataAdapter = new PhotoDataCache(this.mActivity, this.mediaSet);
      // The load listener is attached before the grid receives the adapter, so the first load is
      // already reported.
      this.albumDataAdapter.setLoadListener(new AlbumPage.SystemUiListener());
      this.albumView.setAdapter(this.albumDataAdapter);
      // The title joins three parts with ">": the alias, the photo title string and the set name,
      // e.g. "alias>title>setName".
      String title = GallerySettings.getAlias() + ">" + this.mActivity.getContext().getString(R.string.msview_titlebar_photo_title) + ">" + this.mediaSet.getName();
      this.titleView.setTitle(title);
   }

   /**
    * Positions saved in RenderLock always win; a "set-center" array makes unsaved slots start at
    * that point, and null data (request 3) falls back to each slot's base position.
    */
   private void initSlotPositions(final Bundle data) {
      RenderLock positions = RenderLock.from(this.mActivity);
      final int[] center;
      if(data == null) {
         center = null;
      } else {
         center = data.getIntArray("set-center");
      }

      Random random = new Random();
      this.albumView.setPositionProvider(new RandomPositionProvider(this, positions, center, random));
   }

   /**
    * Components are added to rootView in this order: action bar, grid, title bar, selection strip.
    */
   private void createViews() {
      this.topBar = new ActionBarView((Context) this.mActivity);
      this.rootView.addComponent(this.topBar);
      this.selectionManager = new SelectionManager(this.mActivity, false);
      this.selectionManager.setListener(this);
      this.slotRenderer = new SelectionRenderer(
              (Context) this.mActivity, this.selectionManager);
      this.albumView = new GridView2(this.mActivity, 144, 144
              , 6, 6, 0, false, true);
      this.albumView.setBackground(this.slotRenderer);
      this.rootView.addComponent(this.albumView);
      // AlbumSlotListener turns grid clicks and scroll progress into onSlotClick and
      // onViewportChanged.
      this.albumView.setListener(new AlbumSlotListener( this));
      this.titleView = new TitleBarView((Context) this.mActivity);
      this.rootView.addComponent(this.titleView);
      this.titleView.setListener(new ButtonListener( this));
      this.selectionBar = new TiledGridView((Context) this.mActivity, 100, 2);
      this.selectionBar.setListener(this);
      this.rootView.addComponent(this.selectionBar);
   }

   final void openSettings() {
      ((Gallery)this.mActivity).openSettings();
   }

   private boolean isArcPageShown() {
      return ((Gallery)this.mActivity).isArcPageShown();
   }

   final void showArcPage() {
      ((Gallery)this.mActivity).showArcPage();
   }

   private void hideArcPage() {
      ((Gallery)this.mActivity).hideArcPage();
   }

   /**
    * Replaces the random start positions with saved ones, or the base position raised to z 128, so
    * returning slots get no random tilt.
    */
   private void resetSlotPositions() {
      RenderLock positions = RenderLock.from(this.mActivity);
      this.albumView.setPositionProvider(new DefaultPositionProvider(this, positions));
   }

   public void onSlotReleased(int slotIndex) {
   }

   /**
    * Keeps the selection strip scrolled to the same first and last slots as the grid.
    */
   public void onViewportChanged(int first, int last) {
      this.selectionBar.scrollTo(first, last);
   }

   @Override
   protected void onActivityResult(int requestCode, int resultCode, Intent data) {
      // Request 1 reports "photo-index" and request 2, started by onSlotClick, reports
      // "index-hint"; without result data the index and scroll stay as they were.
      switch(requestCode) {
      case 1:
         if(data != null) {
            this.currentIndex = data.getIntExtra("photo-index", 0);
            this.albumView.scrollToSlot(this.currentIndex);
         }
         break;
      case 2:
         if(data != null) {
            this.currentIndex = data.getIntExtra("index-hint", 0);
            this.albumView.scrollToSlot(this.currentIndex);
            this.resetSlotPositions();
         }
         break;
      case 3:
         // Passing null means no center point, so unsaved slots start from their base positions.
         this.initSlotPositions(null);
      }

   }

   @Override
   protected void onCreateState(Bundle data, Bundle restoreState) {
      // data is dereferenced below, so this state must be started with arguments.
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
      this.fadeAmount = Utils.metersToPixels(0.3F);
      // Views must exist before initMediaSet wires the adapter, selection manager and title into
      // them.
      this.createViews();
      this.initMediaSet(data);
      this.getContent = data.getBoolean("get-content", false);
      this.packageFilter = new IntentFilter("android.intent.action.PACKAGE_ADDED");
      this.packageFilter.addAction("android.intent.action.PACKAGE_REPLACED");
      // Package broadcasts carry a package: URI, and a filter without this scheme would not match
      // them.
      this.packageFilter.addDataScheme("package");
      this.packageReceiver = new IdleReceiver(this);
      this.initSlotPositions(data);
      // Selecting everything comes last, after the selection manager has its source set.
      if(data.getBoolean("auto-select-all")) {
         this.selectionManager.selectAll();
      }

   }

   @Override
   public void onPathChanged(MediaPath path, boolean selected) {
   }

   @Override
   protected void pushSelf() {
      // Back is consumed by the first case that applies; only when none applies are slot positions
      // saved and the page left.
      if(this.isArcPageShown()) {
         this.hideArcPage();
      } else if(this.selectionMode) {
         this.updateSlotRenderer();
      } else if(this.selectionManager.inSelectionMode()) {
         this.selectionManager.leaveSelectionMode();
      } else {
         // Saving positions lets a later visit restore where each slot was.
         this.albumView.savePositions(RenderLock.from(this.mActivity));
         super.pushSelf();
      }

   }

   public void onSlotClick(int slotIndex) {
      // getItem throws for an index outside the cache's active range, and returns null for a slot
      // whose item has not loaded yet.
      MediaItem item = this.albumDataAdapter.getItem(slotIndex);
      if(item == null) {
         AppLogger.d("AlbumPage", "item not ready yet, ignore the click");
      } else if(!this.selectionManager.inSelectionMode()) {
         if(!this.getContent) {
            Bundle bundle = new Bundle();
            // Positions are saved before leaving so that resetSlotPositions can reuse them when
            // ItemPage returns.
            this.albumView.savePositions(RenderLock.from(this.mActivity));
            bundle.putInt("index-hint", slotIndex);
            bundle.putString("media-set-path", this.mediaPath.toString());
            bundle.putString("media-item-path", item.getPath().toString());
            this.mActivity.getDetails().startStateForResult(ItemPage.class, 2, bundle);
         }
      } else {
         // In selection mode a click toggles the item's path and redraws the grid instead of
         // opening it.
         this.selectionManager.toggleSelection(item.getPath());
         this.albumView.invalidate();
      }

   }

   @Override
   protected void onPause() {
      if(this.albumDataAdapter != null) {
         // Detaching the listener stops load callbacks from reaching this page while it is paused.
         this.albumDataAdapter.setLoadListener(null);
      }

   }

   @Override
   public void onActionModeChanged(int action) {
      switch(action) {
         case 2:
            // Action 2 redraws the whole root pane; other actions are ignored.
            this.rootView.invalidate();
            break;
         default:
            break;
      }
   }

   @Override
   protected void onResume() {
      super.onResume();
      // Clearing the flag keeps a load that finishes late from closing the page.
      this.resumed = false;
      this.mActivity.getContext().unregisterReceiver(this.packageReceiver);
      this.albumDataAdapter.stop();
      this.albumView.pause();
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
      if(this.pendingLoad != null) {
         this.pendingLoad.cancel();
         // waitDone blocks until the cancelled load has stopped, and only then is the progress
         // dialog dismissed.
         this.pendingLoad.waitDone();
         if(this.progressDialog != null) {
            this.progressDialog.dismiss();
            this.progressDialog = null;
         }
      }

   }

   @Override
   protected void onStateResumed() {
      super.onStateResumed();
      // The data manager is pointed at the stored device before the cache starts loading from it.
      this.mActivity.getDataManager().setCurrentDevice(this.deviceId, this.alias, this.deviceType, this.trusted
              , this.syncFromCloud, this.online, this.token, this.serverUrl, this.downloadServerUrl, this.lenovoId);
      this.resumed = true;
      this.setContentPane(this.rootView);
      this.mActivity.getContext().registerReceiver(this.packageReceiver, this.packageFilter);
      this.albumDataAdapter.start();
      this.albumView.resume();
   }

   /**
    * Passes true to Utils.postOnUiThread when a load begins and false when loading ends; the end
    * is only handled while the page is resumed.
    */
   private class SystemUiListener implements LoadStateListener {
      SystemUiListener() {
      }

      @Override
      public void onLoadFinished() {
         if(AlbumPage.this.resumed) {
            Utils.postOnUiThread((Activity)AlbumPage.this.mActivity, false);
            // an album that turned out empty closes itself
            if(AlbumPage.this.albumDataAdapter.size() == 0) {
               AlbumPage.this.mActivity.getDetails().finishState(AlbumPage.this);
            }
         }

      }

      @Override
      public void onLoadStarted() {
         Utils.postOnUiThread((Activity)AlbumPage.this.mActivity, true);
      }
   }
}
