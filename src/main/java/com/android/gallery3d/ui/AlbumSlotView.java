package com.android.gallery3d.ui;

import com.android.gallery3d.data.MediaItem;

/**
 * A grid of single items. Its source hands out the items of the active range and tells the
 * listener when the count changes or an item of the range is loaded.
 */
public class AlbumSlotView {

    public static interface SlotViewSource {
        public MediaItem getItem(int index);

        public void setActiveRange(int start, int end);

        public void setChangeListener(SlotViewListener listener);

        public int size();
    }

    public static interface SlotViewListener {
        public void onSizeChanged(int size);

        public void onContentChanged(int index);
    }
}
