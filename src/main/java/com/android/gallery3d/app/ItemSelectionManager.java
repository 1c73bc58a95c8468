package com.android.gallery3d.app;

import com.android.gallery3d.data.MediaItem;
import com.android.gallery3d.data.MediaPath;
import com.android.gallery3d.data.MediaSet;
import com.android.gallery3d.ui.AlbumSlotView;

/**
 * The photo viewer's place in its set: the current index and item. The items around the index
 * come from the set's item window (PhotoDataCache). Without a set only the item opened is shown,
 * at index 0. The listener hears when the shown item is loaded or changes (onDataChanged), when the
 * index moves (onIndexChanged, with the item's path or null while it is not loaded) and when the
 * set has no item left (onStateChanged).
 */
class ItemSelectionManager implements AlbumSlotView.SlotViewListener {
    /** Items kept on each side of the current one. */
    private static final int WINDOW_HALF = 8;

    static interface SelectionManagerListener {
        public void onDataChanged();

        public void onIndexChanged(int currentIndex, MediaPath path);

        public void onStateChanged();
    }

    private final PhotoDataCache items;
    private final MediaItem openedItem;
    private SelectionManagerListener listener;
    private int currentIndex;
    private int size;

    ItemSelectionManager(GalleryHost host, MediaSet mediaSet, int index, MediaItem item) {
        openedItem = item;
        currentIndex = mediaSet == null ? 0 : Math.max(0, index);
        if (mediaSet != null) {
            items = new PhotoDataCache(host, mediaSet);
            items.setChangeListener(this);
        } else {
            items = null;
        }
    }

    void setListener(SelectionManagerListener listener) {
        this.listener = listener;
    }

    int getCurrentIndex() {
        return currentIndex;
    }

    int getSize() {
        return items == null ? 1 : size;
    }

    /** The item at the current index once it is loaded; before that the item opened. */
    MediaItem getCurrentItem() {
        if (items != null && items.isInWindow(currentIndex)) {
            MediaItem item = items.getItem(currentIndex);
            if (item != null) return item;
        }
        return openedItem;
    }

    /** Moves to index (clamped to the set); the listener hears the new index. */
    void moveTo(int index) {
        if (items == null) return;
        currentIndex = Math.max(0, Math.min(index, size - 1));
        updateWindow();
        MediaItem item = items.isInWindow(currentIndex) ? items.getItem(currentIndex) : null;
        if (listener != null) {
            listener.onIndexChanged(currentIndex, item == null ? null : item.getPath());
        }
    }

    private void updateWindow() {
        int start = Math.max(0, currentIndex - WINDOW_HALF);
        int end = Math.min(size, currentIndex + WINDOW_HALF + 1);
        items.setActiveRange(Math.min(start, end), end);
    }

    void resume() {
        if (items != null) items.start();
    }

    void pause() {
        if (items != null) items.stop();
    }

    @Override
    public void onSizeChanged(int size) {
        this.size = size;
        if (size == 0) {
            items.setActiveRange(0, 0);
            if (listener != null) listener.onStateChanged();
            return;
        }
        int index = Math.min(currentIndex, size - 1);
        if (index != currentIndex) {
            moveTo(index);
        } else {
            updateWindow();
        }
    }

    @Override
    public void onContentChanged(int index) {
        if (index == currentIndex && listener != null) {
            MediaItem item = items.getItem(index);
            listener.onIndexChanged(currentIndex, item == null ? null : item.getPath());
            listener.onDataChanged();
        }
    }
}
