/*
 * Binds the video list to grid cells and keeps one ItemHolder for each inflated cell, so a
 * background loader can push thumbnails into them. Cells are recycled through the view tag, and
 * holders only accumulate. snapshotHolders hands the loader a position-sorted copy of them. A
 * loaded bitmap is stored in a holder off the UI thread, then requestThumbnail hops to
 * thumbnailHandler to put it on screen. The thumbnail map and default bitmap are shared with the
 * caller, and release recycles them too.
 */
package com.lenovo.ms.show.video.app;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lenovo.leos.dc.portal.R;
import com.lenovo.ms.player.video.prefs.MiscUtils;
import com.lenovo.ms.show.video.media.VideoItem;
import com.lenovo.ms.show.video.ui.GridListItemView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Map;


public class VideoItemAdapter extends BaseAdapter implements
		GridListItemView.NormBackgroundListener {

	/**
	 * Bound by reference in setItems, so changes the caller makes to the list show up in getCount
	 * and bind.
	 */
	private List<VideoItem> items = null;
	private Bitmap defaultBitmap;
	/**
	 * Keyed by VideoItem id; a null map makes bind show the default bitmap and mark each cell
	 * pending.
	 */
	private Map<Integer, Bitmap> thumbnails = null;
	private final LayoutInflater inflater;
	/**
	 * Grows by one holder for each view inflated in getView. Recycled views reuse their holder, so
	 * the size stays near the number of visible cells.
	 */
	private List<ItemHolder> holders = null;
	private final GridListItemView.ItemListener clickListener;
	private int itemSize;
	/**
	 * -1 means no cell is selected; bind uses it to restore the selected look on recycled views.
	 */
	private int selectedPosition = -1;
	/**
	 * A no-argument Handler binds to the looper of the thread that constructs this adapter, and
	 * thumbnails are painted there.
	 */
	private final Handler thumbnailHandler = new ThumbnailHandler(this);

	@Override
	public int getCount() {
		return items == null ? 0 : items.size();
	}

	@Override
	public Object getItem(int position) {

		// Out-of-range positions yield a fresh Object rather than null or an exception.
		return items != null && position < items.size() && position >= 0 ? items
				.get(position) : new Object();
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public VideoItemAdapter(Context context,
			final GridListItemView.ItemListener clickListener) {
		this.clickListener = MiscUtils.checkNotNull(clickListener);
		this.inflater = LayoutInflater.from(context);
		items = new ArrayList<VideoItem>();
		holders = new ArrayList<ItemHolder>();
	}

	/**
	 * Changes the layout params of cells that already exist; new cells get itemSize in getView.
	 */
	private void applySize(int size) {
		int length = holders.size();
		for (int i = 0; i < length; i++) {
			ItemHolder holder = holders.get(i);
			RelativeLayout layout = holder.getRoot();
			AbsListView.LayoutParams ap = (AbsListView.LayoutParams) layout
					.getLayoutParams();
			ap.height = size;
			ap.width = size;
		}
	}

	/**
	 * Recycles every bitmap in the shared map and empties it, so the owner's cache is cleared as
	 * well.
	 */
	private void recycleThumbnails() {
		if (thumbnails != null) {
			Collection<Bitmap> values = thumbnails.values();
			for (Bitmap bmp : values) {
				bmp.recycle();
			}
			thumbnails.clear();
		}
	}

	/**
	 * Frees holder bitmaps, the default bitmap and the shared thumbnail map; the adapter is
	 * unusable for images afterwards.
	 */
	public void release() {
		if (items != null) {
			items.clear();
		}
		if (holders != null) {
			for (ItemHolder holder : holders) {
				holder.recycleThumbnail();
			}
			holders.clear();
		}
		if (defaultBitmap != null) {
			defaultBitmap.recycle();
			defaultBitmap = null;
		}
		recycleThumbnails();
	}

	@Override
	public void onItemTap(int position) {
		for (ItemHolder holder : holders) {
			GridListItemView grid = (GridListItemView) holder.getRoot();
			if (grid.getPosition() != position) {
				grid.setDefaultState();
			} else if (grid.isRimSelected()) {
				grid.setDefaultState();
				selectedPosition = -1;
				break;
			} else {
				grid.setSelectedState();
				selectedPosition = position;
			}
		}
	}

	/**
	 * Callable from a background thread; the holder is painted later by ThumbnailHandler.
	 */
	public void requestThumbnail(ItemHolder holder) {
		Message msg = new Message();
		msg.obj = holder;
		thumbnailHandler.sendMessage(msg);
	}

	public void setItems(List<VideoItem> items) {
		this.items = items;
	}

	public void setThumbnails(Map<Integer, Bitmap> thumbnails,
			Bitmap defaultBitmap) {
		this.thumbnails = thumbnails;
		this.defaultBitmap = defaultBitmap;
	}
	public void setItemSize(int size) {
		this.itemSize = size;
		applySize(size);
	}

	/**
	 * Returns a position-sorted copy, so the loader can iterate while getView adds holders.
	 * Example: holders at positions 6, 2, 4 come back as 2, 4, 6.
	 */
	public Object[] snapshotHolders() {
		if (holders == null) {
			return new Object[0];
		}

		Object[] tmpHolders = holders.toArray();
		if (tmpHolders != null) {
			Arrays.sort(tmpHolders, new PositionComparator());
		}
		return tmpHolders;
	}

	public class PositionComparator implements Comparator<Object> {

		@Override
		public int compare(Object lhs, Object rhs) {
			// Null entries compare as equal, so they stay in place relative to each other.
			if (lhs == null || rhs == null) {
				return 0;
			}
			ItemHolder lhHolder = (ItemHolder) lhs;
			ItemHolder rhHolder = (ItemHolder) rhs;
			if (lhHolder.position < rhHolder.position)
				return -1;
			if (lhHolder.position == rhHolder.position)
				return 0;
			else
				return 1;
		}
	}

	public void clearSelection() {
		selectedPosition = -1;
		for (ItemHolder holder : holders) {
			GridListItemView grid = (GridListItemView) holder.getRoot();
			grid.setDefaultState();
		}
	}

	/**
	 * Per-cell view cache. position and item change on every bind, and thumbnailPending tells the
	 * loader whether this cell still needs a bitmap.
	 */
	public final class ItemHolder {

		private final RelativeLayout root;
		private final TextView nameView;
		private final TextView durationView;
		private final ImageView thumbnailView;
		private final int placeholderColor = Color.argb(255, 85, 86, 90);
		private Bitmap thumbnail;

		private boolean thumbnailPending = false;
		private VideoItem item;
		private int position;

		public RelativeLayout getRoot() {
			return root;
		}

		public ItemHolder(View root, int position) {
			this.root = (RelativeLayout) root;
			nameView = (TextView) root.findViewById(R.id.block_name);
			durationView = (TextView) root.findViewById(R.id.block_duration);
			thumbnailView = (ImageView) root.findViewById(R.id.block_thumbnail);
		}

		/**
		 * Reads items, selectedPosition and thumbnails from the adapter, so it must run after
		 * setItems and any setThumbnails call.
		 */
		public void bind(int position) {
			this.position = position;
			item = items.get(position);
			GridListItemView grid = (GridListItemView) root;
			grid.setPosition(position);
			if (position != selectedPosition) {
				grid.setDefaultState();

			} else {
				grid.setSelectedState();
			}

			// The label prefers the display name and falls back to the title.
			String str = TextUtils.isEmpty(item.getDisplayName()) ? item
					.getTitle() : item.getDisplayName();
			nameView.setText(str);
			durationView.setText(item.getDurationText());
			if (thumbnails == null) {

				thumbnailView.setImageBitmap(defaultBitmap);
				thumbnailPending = true;
			} else {
				int id = item.getId();
				thumbnail = thumbnails.get(id);
				// A cached bitmap that was recycled counts as missing, so the cell goes back to
				// pending and shows the default.
				if (thumbnail != null && !thumbnail.isRecycled()) {
					thumbnailPending = false;
					thumbnailView.setImageBitmap(thumbnail);
				} else {
					thumbnailPending = true;
					thumbnailView.setImageBitmap(defaultBitmap);
				}
			}
		}

		public void setThumbnail(Bitmap thumbnail) {
			this.thumbnail = thumbnail;
		}

		public void setThumbnailPending(boolean pending) {
			this.thumbnailPending = pending;
		}

		public VideoItem getVideoItem() {
			return item;
		}

		public boolean isThumbnailPending() {
			return thumbnailPending;
		}

		/**
		 * Recycles the holder's current bitmap, which may be the same object held in the shared
		 * thumbnail map.
		 */
		public void recycleThumbnail() {
			if (thumbnail != null) {
				thumbnail.recycle();
				thumbnail = null;
			}
		}

		/**
		 * Does nothing when no live bitmap has been set, leaving the default image in place.
		 */
		public void refreshThumbnail() {
			if (thumbnail != null && !thumbnail.isRecycled()) {
				thumbnailView.setImageBitmap(thumbnail);
			}
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View resultView = convertView;
		ItemHolder holder;
		if (resultView == null) {
			// Each new cell is wired to the item and background listeners, sized square at
			// itemSize, and registered in holders.
			resultView = inflater.inflate(R.layout.msvideo_griditem, null);

			((GridListItemView) resultView).setListener(clickListener);
			((GridListItemView) resultView).setNormBackgroundListener(this);
			resultView.setLayoutParams(new AbsListView.LayoutParams(itemSize,
					itemSize));
			holder = new ItemHolder(resultView, position);
			holder.bind(position);
			resultView.setTag(holder);
			holders.add(holder);
		} else {
			holder = (ItemHolder) resultView.getTag();
			holder.bind(position);
		}
		return resultView;
	}

}
