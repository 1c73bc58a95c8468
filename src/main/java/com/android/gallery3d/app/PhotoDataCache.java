/*
 * Keeps a window of a MediaSet's items in a fixed ring array for the grid, loading them in batches
 * off the calling thread. setActiveRange centers a larger load range on the visible range, and
 * updateWindow clears slots that fall out and schedules LoadRequests for new parts. execute
 * reloads the set and fetches up to 64 items, then hands the request back through resultHandler.
 * applyResult then stores the items, reports size and content changes and re-queues the request
 * until its range is filled. pendingLoads counts the requests in flight, so the listener hears
 * onLoadStarted on the first and onLoadFinished when the count drops back to zero.
 */
package com.android.gallery3d.app;

import android.os.Handler;

import com.android.gallery3d.data.MediaItem;
import com.android.gallery3d.data.MediaSet;
import com.android.gallery3d.data.Refreshable;
import com.android.gallery3d.ui.AlbumSlotView;
import com.android.gallery3d.util.Utils;

import java.util.ArrayList;
import java.util.Arrays;

public class PhotoDataCache implements AlbumSlotView.SlotViewSource {
   private final MediaSet mediaSet;
   /**
    * Ring buffer in which the item for index i sits in slot i % length.
    */
   private final MediaItem[] itemCache;
   /**
    * Data version per slot, -1 for an empty slot, so an item that is loaded again unchanged causes
    * no redraw.
    */
   private final long[] itemVersions;
   /**
    * Range kept loaded; it is written under this object's lock because execute reads it on the
    * loader thread.
    */
   private int loadStart = 0;
   private int loadEnd = 0;
   /**
    * Visible range set by setActiveRange; getItem accepts only indexes inside it.
    */
   private int windowStart = 0;
   private int windowEnd = 0;
   /**
    * Starts at -1 so the first reload always counts as a change.
    */
   private long dataVersion = -1L;
   private int size = 0;
   private ReloadListener reloadObserver = new ReloadListener();
   private AlbumSlotView.SlotViewListener changeListener;
   private LoadStateListener stateListener;
   private final Handler loadHandler;
   private final Handler resultHandler;
   private int pendingLoads = 0;

   public PhotoDataCache(GalleryHost host, MediaSet mediaSet) {
      this.mediaSet = mediaSet;
      // The capacity is fixed at 1000, so setActiveRange asserts that the visible range never
      // exceeds it.
      this.itemCache = new MediaItem['\u03e8'];
      this.itemVersions = new long['\u03e8'];
      Arrays.fill(this.itemVersions, -1L);
      this.loadHandler = new BackgroundHandler2( this, host.getDataManager().getBackgroundLooper());
      this.resultHandler = new MainThreadHandler( this, host.getGLRoot());
   }

   // flags: 1 reloads size and version, 2 loads the items of [start, end)
   private void postLoad(int flags, int start, int end, long delay) {
      // -3 clears bit 2, so for example flags 3 with an empty range becomes 1, and a request with
      // no flags left is never scheduled.
      if(start >= end) {
         flags &= -3;
      }

      if(flags != 0) {
         (new LoadRequest( flags, start, end)).schedule(delay);
      }

   }

   /**
    * Example: moving from [0,1000) to [100,1100) overlaps, so slots for 0..99 are cleared, the
    * load for [100,0) is empty and dropped, and only [1000,1100) is fetched.
    */
   private void updateWindow(int start, int end) {
      if(start != this.loadStart || end != this.loadEnd) {
         int oldEnd = this.loadEnd;
         int oldStart = this.loadStart;
         // execute clamps its range against these fields under the same lock.
         synchronized(this) {
            this.loadStart = start;
            this.loadEnd = end;
         }

         MediaItem[] cache = this.itemCache;
         long[] versions = this.itemVersions;
         int length = cache.length;
         int index;
         if(start < oldEnd && oldStart < end) {
            for(index = oldStart; index < start; ++index) {
               cache[index % length] = null;
               versions[index % length] = -1L;
            }

            for(index = end; index < oldEnd; ++index) {
               cache[index % length] = null;
               versions[index % length] = -1L;
            }

            this.postLoad(2, start, oldStart, 0L);
            this.postLoad(2, oldEnd, end, 0L);
         } else {
            // Disjoint ranges share nothing, so the whole old range is cleared and the new one is
            // fetched in full.
            for(index = oldStart; index < oldEnd; ++index) {
               cache[index % length] = null;
               versions[index % length] = -1L;
            }

            this.postLoad(2, start, end, 0L);
         }
      }

   }

   @Override
   public MediaItem getItem(int index) {
      if(!this.isInWindow(index)) {
         throw new IllegalArgumentException(String.format("%s not in (%s, %s)", new Object[]{
        		 Integer.valueOf(index)
        		 , Integer.valueOf(this.windowStart), Integer.valueOf(this.windowEnd)}));
      } else {
         // The result can still be null while that slot's batch has not arrived.
         return this.itemCache[index % this.itemCache.length];
      }
   }

   public void start() {
      this.mediaSet.addContentListener((Refreshable)this.reloadObserver);
      // Starting with flag 1 forces a reload; only if the version changed does execute also fetch
      // items, and with an empty load range that first pass only sets the size.
      this.postLoad(1, this.loadStart, this.loadEnd, 0L);
   }

   @Override
   public void setActiveRange(int start, int end) {
      if(start != this.windowStart || end != this.windowEnd) {
         this.windowStart = start;
         this.windowEnd = end;
         // The visible range must lie within size and fit in the cache.
         Utils.assertTrue(start <= end && end - start <= this.itemCache.length && end <= this.size);
         int length = this.itemCache.length;
         this.windowStart = start;
         this.windowEnd = end;
         if(start != end) {
            // Example: size 5000 and window [2000,2020) give a center of 2010 and cacheStart 1510
            // (clamped to 0..4000), so the load range is [1510,2510).
            int cacheStart = Utils.clampInt((start + end) / 2 - length / 2, 0, Math.max(0, this.size - length));
            int cacheEnd = Math.min(length + cacheStart, this.size);
            // Small scrolls that stay covered and move the load start by at most 32 are skipped,
            // to avoid reloading.
            if(this.loadStart <= start && this.loadEnd >= end && Math.abs(cacheStart - this.loadStart) <= 32) {
               return;
            }

            this.updateWindow(cacheStart, cacheEnd);
         }

      }
   }

   public void setLoadListener(LoadStateListener listener) {
      this.stateListener = listener;
   }

   @Override
   public void setChangeListener(AlbumSlotView.SlotViewListener listener) {
      this.changeListener = listener;
   }

   public void stop() {
      // Only the content listener is removed; requests already queued still run.
      this.mediaSet.removeContentListener((Refreshable)this.reloadObserver);
   }

   public boolean isInWindow(int index) {
      return index >= this.windowStart && index < this.windowEnd;
   }

   public int getStart() {
	   return this.windowStart;
   }
	
   public int getEnd() {
	   return this.windowEnd;
   }
	
   @Override
   public int size() {
      return this.size;
   }

   private class ReloadListener implements Refreshable {
      private ReloadListener() {
      }

      @Override
      public void refresh() {
         // A content change triggers a reload after 100 ms, for the current load range.
         PhotoDataCache.this.postLoad(1, PhotoDataCache.this.loadStart, PhotoDataCache.this.loadEnd, 100L);
      }
   }

   class LoadRequest {
      private int start;
      private int end;
      private int flags;
      private ArrayList<MediaItem> items;
      private int totalSize;

      public LoadRequest(int flags, int start, int end) {
         this.start = start;
         this.end = end;
         this.flags = flags;
         // totalSize starts as the current size, so it only changes when a reload finds a new
         // version.
         this.totalSize = PhotoDataCache.this.size;
      }

      public void execute() {
         int flags = this.flags;
         if((flags & 1) != 0) {
            // reload brings the set up to date here, on the loader thread.
            long version = PhotoDataCache.this.mediaSet.reload();
            // An unchanged version drops flag 1, so applyResult leaves the size alone.
            if(version != PhotoDataCache.this.dataVersion) {
               PhotoDataCache.this.dataVersion = version;
               this.totalSize = PhotoDataCache.this.mediaSet.getMediaItemCount();
               flags |= 2;
            } else {
               flags &= -2;
            }
         }

         if((flags & 2) != 0) {
            synchronized(PhotoDataCache.this) {
               // The load range may have moved since scheduling, so the request is cut to the
               // current one.
               this.start = Math.max(PhotoDataCache.this.loadStart, this.start);
               this.end = Math.min(PhotoDataCache.this.loadEnd, this.end);
            }

            // items are fetched in batches of at most 64
            int count = Math.min(64, this.end - this.start);
            if(count > 0) {
               this.items = PhotoDataCache.this.mediaSet.getMediaItems(this.start, count);
            } else {
               // Nothing left to fetch, so flag 2 is dropped and applyResult only updates the
               // count.
               flags &= -3;
            }
         }

         this.flags = flags;
         PhotoDataCache.this.resultHandler.sendMessage(PhotoDataCache.this.resultHandler.obtainMessage(1, this));
      }

      public void schedule(long delay) {
         // Counted on the scheduling thread; only the request that raises the count to 1 reports
         // onLoadStarted.
         ++PhotoDataCache.this.pendingLoads;
         if(PhotoDataCache.this.stateListener != null && PhotoDataCache.this.pendingLoads == 1) {
            PhotoDataCache.this.stateListener.onLoadStarted();
         }

         PhotoDataCache.this.loadHandler.sendMessageDelayed(PhotoDataCache.this.loadHandler.obtainMessage(2, this), delay);
      }

      public void applyResult() {
         if((this.flags & 1) != 0) {
            if(PhotoDataCache.this.size != this.totalSize) {
               PhotoDataCache.this.size = this.totalSize;
               if(PhotoDataCache.this.changeListener != null) {
                  PhotoDataCache.this.changeListener.onSizeChanged(PhotoDataCache.this.size);
               }
            }

            // Clearing flag 1 means a re-queued request fetches items without reloading again.
            this.flags &= -2;
         }

         if((this.flags & 2) != 0) {
            // Items that fall outside the current load range are discarded; e.g. a batch for
            // 100..163 when loadStart is 120 only fills 120..163.
            int first = Math.max(this.start, PhotoDataCache.this.loadStart);
            int last = Math.min(this.start + this.items.size(), PhotoDataCache.this.loadEnd);
            MediaItem[] cache = PhotoDataCache.this.itemCache;
            int length = cache.length;
            int slot = first % length;

            for(int index = first; index < last; ++index) {
               MediaItem item = (MediaItem)this.items.get(index - this.start);
               // A new item or a changed version replaces the slot, but only indexes inside the
               // visible range trigger onContentChanged.
               if(item == null || item.getDataVersion() != PhotoDataCache.this.itemVersions[slot]) {
                  PhotoDataCache.this.itemVersions[slot] = item == null?-1L:item.getDataVersion();
                  cache[slot] = item;
                  if(PhotoDataCache.this.changeListener != null && index >= PhotoDataCache.this.windowStart && index < PhotoDataCache.this.windowEnd) {
                     PhotoDataCache.this.changeListener.onContentChanged(index);
                  }
               }

               // The slot wraps to 0 at the end of the array instead of taking a modulo each time.
               ++slot;
               if(slot == length) {
                  slot = 0;
               }
            }

            // Example: start 100, end 300 and 64 items give the next batch start 164; it is sent
            // straight to loadHandler, so pendingLoads is not raised again.
            this.start = Math.max(PhotoDataCache.this.loadStart, this.start + this.items.size());
            this.end = Math.min(PhotoDataCache.this.loadEnd, this.end);
            // a full batch means more items may follow
            if(this.start < this.end && this.items.size() == 64) {
               PhotoDataCache.this.loadHandler.sendMessage(PhotoDataCache.this.loadHandler.obtainMessage(2, this));
               return;
            }
         }

         // The count drops only once the request has nothing left to fetch.
         --PhotoDataCache.this.pendingLoads;
         if(PhotoDataCache.this.stateListener != null && PhotoDataCache.this.pendingLoads == 0) {
            PhotoDataCache.this.stateListener.onLoadFinished();
         }

      }
   }
}
